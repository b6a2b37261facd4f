/*
 * Passes device location events to the ad's JavaScript. Once startLocationListener registers the
 * anonymous listener with the shared LocationMonitor, each better location is injected as a
 * location-update script, and each failed fix fires an error event for getLocation. Provider
 * on/off changes are tracked per provider, and an error event is fired when a change leaves both
 * GPS and network disabled.
 */
package com.garvevo.mobilesdk.bridge.controllers;

import android.content.Context;
import android.location.Location;

import com.garvevo.mobilesdk.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.monitor.LocationMonitor;
import com.garvevo.mobilesdk.view.internal.MRAIDViewCallback;

/**
 * 
 * Implementation class for the bridge with the location service
 */
public class LocationController extends Controller {

  /**
   * Source for location data
   */
  public enum LocationProvider {
    GPS, NETWORK
  };

  private static final GarvevoLogger log = GarvevoLogger.getInstance(LocationController.class);

  private LocationMonitor locationMonitor;

  private MRAIDViewCallback mraidViewCallback;

  private boolean allowLocationServices = false;

  /**
   * Forwards each monitor callback to the matching public method of this controller, so the same
   * listener object must be passed to both registerListener and removeListener.
   */
  private LocationMonitor.LocationMonitorListener listener = new LocationMonitor.LocationMonitorListener() {

    public void onProviderStateChanged(LocationProvider provider, boolean enabled) {
      providerUpdate(provider, enabled);
    }

    public void onLocationReceived(Location newBetterLocation) {
      success(newBetterLocation);
    }

    public void onLocationFailed() {
      fail();
    }

  };

  /**
   * Both providers start as disabled until the monitor reports otherwise.
   */
  private boolean gpsEnabled = false;
  private boolean networkEnabled = false;

  public LocationController(MRAIDViewCallback mraidViewCallback, Context ctx, DeviceMonitors monitors) {
    super(ctx);
    this.mraidViewCallback = mraidViewCallback;

    locationMonitor = monitors.getLocationMonitor();
  }

  private static String formatLocation(Location loc) {
    return "{ lat: " + loc.getLatitude() +
        ", lon: " + loc.getLongitude() +
        ", acc: " + loc.getAccuracy() + "}";
  }
  
  public void startLocationListener() {
    locationMonitor.registerListener(listener);
  }

  public void stopLocationListener() {
    locationMonitor.removeListener(listener);
  }

  public void success(Location loc) {
    JSBridgeInjectionBuilder injectionBuilder =
        jsBridgeInjectionBuilderFactory.createJsBridgeInjectionBuilder();
    String runtimeJS = injectionBuilder.appendLocation(loc).buildInjectionString();
    
    mraidViewCallback.injectJavaScript(runtimeJS);
  }
  
  public void fail() {
    log.w("Location can't be determined");
    mraidViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Location cannot be identified", "getLocation"));
  }
  
  public void providerUpdate(LocationProvider locationProvider, boolean enabled) {
    boolean fail = false;
    switch (locationProvider) {
    case GPS:
      // A change is flagged only when the reported state differs from the stored one, so repeated
      // reports of the same state never trigger an error.
      if (gpsEnabled != enabled) {
        fail = true;
      }
      gpsEnabled = enabled;
      break;
    case NETWORK:
      if (networkEnabled != enabled) {
        fail = true;
      }
      networkEnabled = enabled;
      break;
    }
    // Example: GPS on and network off, then GPS reports disabled, so the change is flagged and
    // both are off, which fires the error; a second disabled report for GPS changes nothing and
    // stays silent.
    if(fail && !networkEnabled && !gpsEnabled){
      fail();
    }
  }

  @Override
  public void stopAllListeners() {
    stopLocationListener();
  }

}
