/*
 * Owns one instance of each device monitor and ties their lifetimes together: reload builds them
 * all from a Context and destroy stops them all. The isDestroyed flag starts true so that the
 * constructor's reload builds the set. Destroy sets the flag back, so a later reload builds fresh
 * instances instead of reusing stopped ones.
 */
package com.garvevo.mobilesdk.monitor;

import android.content.Context;

import com.garvevo.mobilesdk.log.GarvevoLogger;

public class DeviceMonitors {

    private LocationMonitor locationMonitor;
    private NetworkMonitor networkMonitor;
    private ExternalStorageMonitor externalStorageMonitor;
    private OrientationChangeMonitor orientationChangeMonitor;
    private SensorMonitor sensorMonitor;
    private ScreenEventsMonitor screenEventsMonitor;
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(DeviceMonitors.class);
    private boolean isDestroyed = true;

    public DeviceMonitors(Context context) {
        reload(context);
    }

    public void reload(Context context) {
        // A second reload while the monitors are alive does nothing, keeping the existing monitors
        // and their listeners.
        if (isDestroyed) {
            try {
                // The flag is cleared before construction. If any monitor's constructor throws,
                // the remaining fields keep their earlier values (null on first load), and further
                // reload calls are skipped until destroy runs.
                isDestroyed = false;
                LOGGER.d("All monitors initializing.");
                networkMonitor = new NetworkMonitor(context);
                networkMonitor.startListeningNetworkState();
                externalStorageMonitor = new ExternalStorageMonitor(context);
                externalStorageMonitor.startWatchingExternalStorage();
                orientationChangeMonitor = new OrientationChangeMonitor(context);
                orientationChangeMonitor.startMonitor();
                // The screen, sensor and location monitors are only constructed here; nothing in
                // this method starts them.
                screenEventsMonitor = new ScreenEventsMonitor(context);
                sensorMonitor = new SensorMonitor(context);
                locationMonitor = new LocationMonitor(context);
                LOGGER.d("All monitors initialized.");
            } catch (Exception e) {
                LOGGER.e("Failed to initialize monitors.", e);
            }
        }
    }

    public LocationMonitor getLocationMonitor() {
        return locationMonitor;
    }

    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    public ExternalStorageMonitor getExternalStorageMonitor() {
        return externalStorageMonitor;
    }

    public OrientationChangeMonitor getOrientationChangeMonitor() {
        return orientationChangeMonitor;
    }

    public ScreenEventsMonitor getScreenEventsMonitor() {
        return screenEventsMonitor;
    }

    public SensorMonitor getSensorMonitor() {
        return sensorMonitor;
    }

    public void destroy() {
        try {
            // This is set first so that reload can rebuild even if a stop call below throws. An
            // exception skips the stop calls that follow it.
            this.isDestroyed = true;
            LOGGER.d("All monitors stopping.");
            networkMonitor.stopListeningNetworkState();
            externalStorageMonitor.stopWatchingExternalStorage();
            orientationChangeMonitor.stopMonitor();
            screenEventsMonitor.stopMonitor();
            sensorMonitor.stopMonitors();
            locationMonitor.stopMonitor();
            LOGGER.d("All monitors stopped.");
        } catch (Exception e) {
            LOGGER.e("Failed to destroy monitors.", e);
        }
    }

}
