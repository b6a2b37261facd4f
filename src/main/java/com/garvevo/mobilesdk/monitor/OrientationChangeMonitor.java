/*
 * Tracks screen rotation by listening for configuration-change broadcasts. When the display
 * rotation differs from the last one seen, it passes the new rotation in degrees to every
 * registered listener. Registering the first listener starts the receiver lazily. stopMonitor
 * unregisters the receiver, drops all listeners and marks the object destroyed so it cannot be
 * restarted. Start and stop are synchronized on the instance, and the copy-on-write listener set
 * lets listeners be added or removed while onReceive iterates over it.
 */
package com.garvevo.mobilesdk.monitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.garvevo.mobilesdk.log.GarvevoLogger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class OrientationChangeMonitor extends BroadcastReceiver {
  private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(OrientationChangeMonitor.class);
  
  private Context context;
  private WindowManager mWindowManager;
  private Set<OrientationChangedListener> listeners = new CopyOnWriteArraySet<OrientationChangeMonitor.OrientationChangedListener>();

  /**
   * Last reported rotation in degrees. It starts at 0, so if the first broadcast reads rotation 0,
   * listeners are not called.
   */
  private int mLastOrientation;
  private boolean isRegistered = false;
  private boolean isDestroyed = false;

  OrientationChangeMonitor(Context context) {
    this.context = context;
    DisplayMetrics metrics = new DisplayMetrics();
    mWindowManager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
    mWindowManager.getDefaultDisplay().getMetrics(metrics);
  }

  public synchronized void startMonitor() {
    try {
      if (!isRegistered && !isDestroyed) {
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        isRegistered = true;
        LOGGER.d("OrientationChangeMonitor started.");
      }
    } catch (IllegalStateException e) {
      LOGGER.w("Exception in OrientationChangeMonitor.", e);
    } catch (Exception e) {
      LOGGER.w("Exception in OrientationChangeMonitor.", e);
    }
  }

  public synchronized void stopMonitor() {
    try {
      // Set before the registered check, so stopping a monitor that was never started still blocks
      // any later start.
      isDestroyed = true;
      if (isRegistered) {
        isRegistered = false;
        listeners.clear();
        context.unregisterReceiver(this);
        LOGGER.d("OrientationChangeMonitor stopped.");
      }
    } catch (IllegalStateException e) {
      LOGGER.w("Exception in OrientationChangeMonitor.", e);
    } catch (Exception e) {
      LOGGER.w("Exception in OrientationChangeMonitor.", e);
    }
  }

  public void registerListener(OrientationChangedListener listener) {
    if (!isDestroyed) {
      // Called before adding so the receiver is registered for this listener; startMonitor does
      // nothing if it is already registered.
      startMonitor();
      listeners.add(listener);
    }
  }

  public void removeListener(OrientationChangedListener listener) {
    listeners.remove(listener);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
      int orientation = getOrientation();
      // Only real rotation changes are forwarded. Other configuration changes, such as a locale
      // switch, read the same rotation and stop here.
      if (orientation != mLastOrientation) {
        mLastOrientation = orientation;
        for (OrientationChangedListener listener : listeners) {
          listener.onOrientationChanged(mLastOrientation);
        }
      }
    }
  }

  private int getOrientation() {
    // Maps the Surface.ROTATION_* constants to degrees, so ROTATION_90 gives 90. Any other value
    // returns -1.
    int orientation = mWindowManager.getDefaultDisplay().getOrientation();
    int ret = -1;
    switch (orientation) {
    case Surface.ROTATION_0:
      ret = 0;
      break;
    case Surface.ROTATION_90:
      ret = 90;
      break;
    case Surface.ROTATION_180:
      ret = 180;
      break;
    case Surface.ROTATION_270:
      ret = 270;
      break;
    default:
      break;
    }
    LOGGER.d("getOrientation: " + ret);
    return ret;
  }
  
  public interface OrientationChangedListener {
    void onOrientationChanged(int orientation);
  }
}
