/*
 * Wraps the platform LocationManager for the GPS and network providers and fans every provider
 * event out to a set of LocationMonitorListener objects. The constructor checks the fine-location
 * permission and creates one LocListener per provider present on the device. registerListener
 * starts location updates and adds the listener, and each LocListener callback goes through proxy
 * to every registered listener. stopMonitor removes the updates and marks the monitor destroyed
 * for good, after which registerListener does nothing.
 */
package com.garvevo.mobilesdk.monitor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.garvevo.mobilesdk.bridge.controllers.LocationController;
import com.garvevo.mobilesdk.log.GarvevoLogger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LocationMonitor {

    final int INTERVAL = 1000;
    private LocationManager locationManager; // GPS and NETWORK
    private LocListener gpsLocationProvider;
    private LocListener networkLocationProvider;
    private boolean allowLocationServices = false;
    private boolean isRegistered = false;
    private boolean isDestroyed = false;
    private boolean hasPermission = false;
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(LocationMonitor.class);
    /**
     * Copy-on-write set: dispatch iterates a snapshot, so listeners may add or remove themselves
     * during a callback. Adding the same listener twice keeps one entry.
     */
    private Set<LocationMonitorListener> listeners = new CopyOnWriteArraySet<LocationMonitor.LocationMonitorListener>();

    /**
     * Listener notified whenever the NETWORK or GPS location provider updates
     * the location. If there are both NETWORK and GPS providers then the
     * listener will be notified regardless of which provider notified this
     * monitor.
     */
    public interface LocationMonitorListener {

	void onLocationFailed();

	/**
	 * Called when the location manager has new device coordinates.
	 */
	void onLocationReceived(Location location);

	void onProviderStateChanged(LocationController.LocationProvider provider, boolean isEnabled);
    }

    /**
     * Single fan-out point used by both provider listeners, so listeners cannot tell which
     * provider produced a fix.
     */
    private LocationMonitorListener proxy = new LocationMonitorListener() {

	@Override
	public void onLocationReceived(Location location) {
	    for (LocationMonitorListener listener : listeners) {
		listener.onLocationReceived(location);
	    }

	}

	@Override
	public void onLocationFailed() {
	    for (LocationMonitorListener listener : listeners) {
		listener.onLocationFailed();

	    }
	}

	@Override
	public void onProviderStateChanged(LocationController.LocationProvider provider, boolean isEnabled) {
	    for (LocationMonitorListener listener : listeners) {
		listener.onProviderStateChanged(provider, isEnabled);
	    }

	}
    };

    public LocationMonitor(Context context) {
	hasPermission = hasPermission(context);
	if (!isRegistered && !isDestroyed) {
	    if (hasPermission) {
		// Without the permission, locationManager and both provider listeners stay null.
		// startMonitor then finds nothing to start, and areLocationServicesAvailable reports
		// false.
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// Create listeners only for the providers present on the device.
		if (locationManager.getProvider(android.location.LocationManager.GPS_PROVIDER) != null) {
		    gpsLocationProvider = new LocListener(android.location.LocationManager.GPS_PROVIDER);
		}

		if (locationManager.getProvider(android.location.LocationManager.NETWORK_PROVIDER) != null) {
		    networkLocationProvider = new LocListener(android.location.LocationManager.NETWORK_PROVIDER);
		}
		// This is set even if the device has neither provider, in which case no updates ever
		// arrive.
		allowLocationServices = true;
	    } else {
		// No permission, we will deliver null location
		allowLocationServices = false;
		LOGGER.w("Locations can not be provided to the ad container without the ACCESS_FINE_LOCATION permission.");
	    }

	}
    }

    private boolean hasPermission(Context context) {
	String applicationPackage = context.getPackageName();
	return context.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, applicationPackage) == PackageManager.PERMISSION_GRANTED;
    }

    public void registerListener(LocationMonitorListener listener) {
	// We are not throwing exceptions right now. Will check if the
	// devices is not destroyed. If it is then initialize monitor else
	// skip.

	if (!isDestroyed) {
	    // startMonitor runs on every registration, not just the first, and requests updates again
	    // for each provider because it has no registered-state guard.
	    startMonitor();
	    listeners.add(listener);
	}
    }

    public boolean areLocationServicesAvailable() {
	return allowLocationServices;
    }

    public void removeListener(LocationMonitorListener listener) {
	listeners.remove(listener);
    }

    private class LocListener implements LocationListener {
	private String provider;

	private LocListener(String provider) {
	    this.provider = provider;

	}

	@Override
	public void onLocationChanged(Location location) {
	    proxy.onLocationReceived(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
	    // Provider names are matched by substring: "gps" reports GPS, and every other name, such
	    // as "network", reports NETWORK.
	    if (provider.contains("gps")) {
		proxy.onProviderStateChanged(LocationController.LocationProvider.GPS, false);
	    } else {
		proxy.onProviderStateChanged(LocationController.LocationProvider.NETWORK, false);
	    }
	}

	@Override
	public void onProviderEnabled(String provider) {
	    if (provider.contains("gps")) {
		proxy.onProviderStateChanged(LocationController.LocationProvider.GPS, true);
	    } else {
		proxy.onProviderStateChanged(LocationController.LocationProvider.NETWORK, true);
	    }
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	    if (status == android.location.LocationProvider.OUT_OF_SERVICE) {
		proxy.onLocationFailed();
	    }

	}

	public void start() {
	    // Zero minimum time and zero minimum distance ask for every update the provider produces.
	    // This overload delivers callbacks on the calling thread's Looper and throws if that
	    // thread has none; startMonitor catches and logs that exception.
	    locationManager.requestLocationUpdates(provider, 0L, 0.0F, LocListener.this);
	}

	public void stop() {
	    locationManager.removeUpdates(LocListener.this);
	}
    }

    public synchronized void startMonitor() {
	try {
	    if (gpsLocationProvider != null) {
		gpsLocationProvider.start();
		// isRegistered becomes true when at least one provider listener exists, and only then does
		// stopMonitor remove updates.
		isRegistered = true;
	    }
	    if (networkLocationProvider != null) {
		networkLocationProvider.start();
		isRegistered = true;
	    }

	    if (isRegistered) {
		LOGGER.d("LocationMonitor started.");
	    }
	} catch (Exception e) {
	    LOGGER.w("Exception in LocationMonitor.", e);
	}
    }

    public synchronized void stopMonitor() {
	try {
	    // This is set before the registration check, so even a monitor that never started is
	    // marked destroyed and ignores later registerListener calls.
	    this.isDestroyed = true;
	    if (isRegistered) {
		isRegistered = false;
		if (gpsLocationProvider != null) {
		    gpsLocationProvider.stop();
		}
		if (networkLocationProvider != null) {
		    networkLocationProvider.stop();
		}
		LOGGER.d("LocationMonitor stopped.");
	    }
	} catch (Exception e) {
	    LOGGER.w("Exception in LocationMonitor.", e);
	}
    }

}
