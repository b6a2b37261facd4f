/*
 * Tracks network connectivity through the connectivity-change broadcast and tells registered
 * listeners when availability flips between connected and not connected. Availability is cached in
 * networkAvailable and recomputed by updateInternetAvailability on start and on each broadcast. A
 * coarse type string is recomputed alongside it and read through getNetworkType. Once
 * stopListeningNetworkState runs, the instance stays destroyed: starting and registering become
 * no-ops, and a new instance is needed.
 */
package com.garvevo.mobilesdk.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garvevo.mobilesdk.log.GarvevoLogger;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkMonitor extends BroadcastReceiver {
    private static GarvevoLogger LOGGER = GarvevoLogger.getInstance(NetworkMonitor.class);

    /**
     * Listener notified whenever the network availability changes.
     */
    public interface NetworkMonitorListener {
	void onNetworkStateChanged(boolean isNetworkAvailable);
    }

    private String networkType;
    private ConnectivityManager mConnectivityManager;
    private AtomicBoolean networkAvailable = new AtomicBoolean();
    /**
     * Makes the first availability check report a change. startListeningNetworkState performs that
     * first check, so later broadcasts notify listeners only on a real flip.
     */
    private boolean firstCall = true;
    private CopyOnWriteArraySet<NetworkMonitorListener> networkMonitorListeners = new CopyOnWriteArraySet<NetworkMonitorListener>();
    private boolean isRegistered = false;
    private boolean isDestroyed = false;
    private Context context;

    NetworkMonitor(Context context) {
	this.context = context;
	mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void registerNetworkMonitorListener(NetworkMonitorListener networkMonitorListener) {
	// We are not throwing exceptions right now. Will check if the
	// devices is not destroyed. If it is then initialize monitor else
	// skip.
	if (!this.isDestroyed) {
	    startListeningNetworkState();
	    networkMonitorListeners.add(networkMonitorListener);
	}
    }

    public void removeNetworkMonitorListener(NetworkMonitorListener networkMonitorListener) {
	networkMonitorListeners.remove(networkMonitorListener);
    }

    public String getNetworkType() {
	// Computed lazily when no broadcast has set it yet.
	if (this.networkType == null) {
	    updateNetworkType();
	}

	if (this.networkType == null) {
	    this.networkType = "wifi";
	}
	return this.networkType;
    }

    private void updateNetworkType() {
	NetworkInfo ni = mConnectivityManager.getActiveNetworkInfo();
	// Produces "offline", "unknown", "cell" or "wifi". A connected network of another type, such
	// as Ethernet, stays "unknown".
	networkType = "unknown";

	if (ni == null) {
	    networkType = "offline";
	} else {
	    switch (ni.getState()) {
	    case UNKNOWN:
		networkType = "unknown";
		break;
	    case DISCONNECTED:
		networkType = "offline";
		break;
	    // Every other state, including CONNECTING and SUSPENDED, is classified by transport type,
	    // so a connecting Wi-Fi network gives "wifi".
	    default:
		int type = ni.getType();
		if (type == ConnectivityManager.TYPE_MOBILE) {
		    networkType = "cell";
		} else if (type == ConnectivityManager.TYPE_WIFI) {
		    networkType = "wifi";
		}
		break;
	    }

	}
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	try {
	    // Returns true only when availability differs from the previous value. For example, going
	    // from connected to no active network flips it to false, and each listener is notified
	    // with false.
	    final boolean stateChanged = updateInternetAvailability();
	    LOGGER.d("Connectivity changed. Network available: " + networkAvailable.get());
	    updateNetworkType();
	    // The else branch also runs when there are no listeners, not only when the state is
	    // unchanged.
	    if (!networkMonitorListeners.isEmpty() && stateChanged) {
		LOGGER.d("Notifying listeners.");
		for (NetworkMonitorListener networkMonitorListener : networkMonitorListeners) {
		    networkMonitorListener.onNetworkStateChanged(networkAvailable.get());
		}
	    } else {
		LOGGER.d("Skipping listeners notification, connectivity has the same state.");
	    }
	} catch (Exception e) {
	    LOGGER.w("Exception in NetworkMonitor.", e);
	}
    }

    public synchronized void startListeningNetworkState() {
	try {
	    // We are not throwing exceptions right now. Will check if the
	    // devices is not destroyed. If it is then initialize monitor else
	    // skip.
	    if (!this.isRegistered && !this.isDestroyed) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(this, filter);
		// This first read consumes firstCall and seeds networkAvailable, giving onReceive a
		// baseline to compare against.
		updateInternetAvailability();
		this.isRegistered = true;
		LOGGER.d("NetworkMonitor started.");
	    }
	} catch (IllegalArgumentException e) {
	    LOGGER.w("Exception in NetworkMonitor.", e);
	} catch (Exception e) {
	    LOGGER.w("Exception in NetworkMonitor.", e);
	}
    }

    public synchronized void stopListeningNetworkState() {
	try {
	    // The monitor is marked destroyed before unregistering, so even one that never registered
	    // can no longer be started.
	    this.isDestroyed = true;
	    if (this.isRegistered) {
		context.unregisterReceiver(this);
		this.isRegistered = false;
		LOGGER.d("NetworkMonitor stopped.");
	    }
	} catch (IllegalArgumentException e) {
	    LOGGER.w("Exception in NetworkMonitor.", e);
	} catch (Exception e) {
	    LOGGER.w("Exception in NetworkMonitor.", e);
	}
    }

    /**
     * Queries the active network directly each time, without touching the cached state or
     * notifying listeners. Any exception yields false.
     */
    public boolean isDeviceConnected() {
	boolean isDeviceConnected = false;
	try {
	    NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
	    isDeviceConnected = netInfo != null && netInfo.isConnected();

	} catch (Exception e) {
	    LOGGER.w("Exception in NetworkMonitor.", e);
	}
	return isDeviceConnected;
    }

    private boolean updateInternetAvailability() {
	boolean stateChanged = false;
	try {
	    boolean oldValue = networkAvailable.get();
	    NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
		networkAvailable.set(true);

	    } else {
		networkAvailable.set(false);
	    }
	    // Example: the old value is false and the device is now connected, so true is stored and
	    // stateChanged is true. A repeat broadcast with the same connection then gives false.
	    stateChanged = firstCall || oldValue != networkAvailable.get();
	    if (firstCall) {
		firstCall = false;
	    }
	} catch (Exception e) {
	    LOGGER.w("Exception in NetworkMonitor.", e);
	}
	return stateChanged;
    }
}
