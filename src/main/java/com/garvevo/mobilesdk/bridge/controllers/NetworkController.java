/*
 * Gives the ad the current network type and sends it updates when connectivity changes. The
 * ACCESS_NETWORK_STATE permission is checked once, in the constructor, and that result gates all
 * three paths: getNetwork fires an error event and returns null without it, and starting or
 * stopping the listener does nothing without it. Each change reported by the NetworkMonitor
 * re-reads the type through getNetwork and injects it through the view callback.
 */
package com.garvevo.mobilesdk.bridge.controllers;

import android.content.Context;
import android.content.pm.PackageManager;

import com.garvevo.mobilesdk.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.view.internal.MRAIDViewCallback;

/**
 * 
 * Implementation class for the NetworkController bridge
 * 
 */
public class NetworkController extends Controller {
  private static final GarvevoLogger log = GarvevoLogger.getInstance(NetworkController.class);
  
  //monitors
  private DeviceMonitors monitors;
  
  //callback for js injections
  private MRAIDViewCallback mraidViewCallback;
  
  //flag for permission
  private boolean hasPermission;
  
  public NetworkController(MRAIDViewCallback mraidViewCallback, Context ctx, DeviceMonitors monitors) {
    super(ctx);
    this.monitors = monitors;
    // The permission is read only here, so a change to it later is not seen by this instance.
    this.hasPermission = hasPermission(ctx);
    this.mraidViewCallback = mraidViewCallback;
  }
  
  /**
   * Reports to the ad that the network can't be determined
   */
  public void fail() {
    log.w("Network can't be determined");
    mraidViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Network cannot be identified", "getNetwork"));
  }
  
  /**
   * Check for permission
   * @param ctx
   * @return true if the network state permission is granted
   */
  private boolean hasPermission(Context ctx) {
    String packageName = ctx.getPackageName();

    int res = ctx.getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE", packageName);
    return res == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Network detection given Android API
   * @return The network type
   */
  public String getNetwork() {
    String toReturn = null;
    if (!hasPermission) {
      // Fires the getNetwork error event and leaves the result null.
      fail();  
    } else {
      toReturn = monitors.getNetworkMonitor().getNetworkType();
      
      log.d("getNetwork: " + toReturn);
    }
    
    return toReturn;
  }
  
  private NetworkMonitor.NetworkMonitorListener listener = new NetworkMonitor.NetworkMonitorListener() {
    
    // The connected flag is not used; the type is read again from the monitor instead.
    @Override
    public void onNetworkStateChanged(boolean connected) {
      onConnectionChanged();
    }
  };
  
  /**
   * Enable network listening
   */
  public void startNetworkListener() {
    // Without the permission no listener is registered, so the ad gets no change updates.
    if (hasPermission) {
      monitors.getNetworkMonitor().registerNetworkMonitorListener(listener);
      
      log.d("MRAIDNetworkController started");
    }
  }

  
  public void stopNetworkListener() {
    if (hasPermission) {
      monitors.getNetworkMonitor().removeNetworkMonitorListener(listener);
    }
  }
  
  public void onConnectionChanged() {
    JSBridgeInjectionBuilder injectionBuilder =
        jsBridgeInjectionBuilderFactory.createJsBridgeInjectionBuilder();
    // If called without the permission, getNetwork fires its error event first and null is passed
    // to appendNetwork.
    String runtimeJS = injectionBuilder.appendNetwork(getNetwork()).buildInjectionString();

    mraidViewCallback.injectJavaScript(runtimeJS);
  }


  @Override
  public void stopAllListeners() {
    stopNetworkListener();
  }

}
