package com.garvevo.mobilesdk.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.garvevo.mobilesdk.log.GarvevoLogger;

/**
 * Tracks external storage mount state through media broadcasts. Once stopped, an instance never
 * starts again.
 */
public class ExternalStorageMonitor extends BroadcastReceiver {
    private static GarvevoLogger LOGGER = GarvevoLogger.getInstance(ExternalStorageMonitor.class);
    private boolean mExternalStorageAvailable = false;
    private boolean mExternalStorageWriteable = false;
    private StorageChangedCallback storageChangedCallback;
    private boolean isRegistered = false;
    private boolean isDestroyed = false;
    private Context context;

    ExternalStorageMonitor(Context context) {
	this.context = context;
    }

    /**
     * Mounted means readable and writable, mounted read-only means readable only, and any other
     * state means neither. The callback runs on every update, even when nothing changed.
     */
    private void updateExternalStorageState() {
	try {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
		// We can read and write the media
		mExternalStorageWriteable = true;
		mExternalStorageAvailable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		// We can only read the media
		mExternalStorageAvailable = true;
		mExternalStorageWriteable = false;
	    } else {
		mExternalStorageWriteable = false;
		mExternalStorageAvailable = false;
	    }
	    if (storageChangedCallback != null) {
		storageChangedCallback.onStorageChanged(mExternalStorageAvailable, mExternalStorageWriteable);
	    }
	} catch (Exception e) {
	    LOGGER.w("Exception in ExternalStorageMonitor.", e);
	}
    }

    /**
     * Both flags reflect the last update and are false until the monitor has started.
     */
    public boolean ismExternalStorageAvailable() {
	return mExternalStorageAvailable;
    }

    public boolean ismExternalStorageWriteable() {
	return mExternalStorageWriteable;
    }

    public synchronized void startWatchingExternalStorage() {
	try {
	    // We are not throwing exceptions right now. Will check if the
	    // devices is not destroyed. If it is then initialize monitor else
	    // skip.
	    if (!isRegistered && !isDestroyed) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media broadcasts carry the storage's file URI, which a filter without this scheme refuses.
		filter.addDataScheme("file");
		// Registering before reading the state means a mount change between the two steps still
		// reaches onReceive.
		context.registerReceiver(this, filter);
		updateExternalStorageState();
		// Set only after registration succeeds, so a failed register leaves it false and a later
		// call tries again.
		isRegistered = true;
		LOGGER.d("ExternalStorageMonitor started.");
	    }
	} catch (IllegalArgumentException e) {
	    LOGGER.w("Exception in ExternalStorageMonitor.", e);
	} catch (Exception e) {
	    LOGGER.w("Exception in ExternalStorageMonitor.", e);
	}
    }

    public synchronized void stopWatchingExternalStorage() {
	try {
	    // Set first, so later starts and setStorageChangedCallback calls are refused even if
	    // unregistering throws.
	    this.isDestroyed = true;
	    if (isRegistered) {
		context.unregisterReceiver(this);
		isRegistered = false;
		LOGGER.d("ExternalStorageMonitor stopped.");
	    }
	} catch (IllegalArgumentException e) {
	    LOGGER.w("Exception in ExternalStorageMonitor.", e);
	} catch (Exception e) {
	    LOGGER.w("Exception in ExternalStorageMonitor.", e);
	}
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	LOGGER.i("Storage: " + intent.getData());
	updateExternalStorageState();
    }

    /**
     * Ignored after stop. The callback is stored after starting, so the initial state read done by
     * the start does not reach it.
     */
    public void setStorageChangedCallback(StorageChangedCallback storageChangedCallback) {
	// We are not throwing exceptions right now. Will check if the
	// devices is not destroyed. If it is then initialize monitor else
	// skip.
	if (!this.isDestroyed) {
	    startWatchingExternalStorage();
	    this.storageChangedCallback = storageChangedCallback;
	}
    }

    public interface StorageChangedCallback {
	void onStorageChanged(boolean isExternalStorageAvailable, boolean isExternalStorageWriteable);
    }
}
