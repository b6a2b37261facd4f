/*
 * Forwards screen-on and screen-off broadcasts to registered listeners through a private receiver.
 * The first registerListener call registers that receiver. stopMonitor unregisters it, clears the
 * listeners and marks the monitor destroyed, so later start and register calls do nothing. Errors
 * from registration, dispatch and listener callbacks are logged rather than thrown to the caller.
 */
package com.garvevo.mobilesdk.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garvevo.mobilesdk.log.GarvevoLogger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ScreenEventsMonitor {
  private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(ScreenEventsMonitor.class);

  private Context context;
  private boolean isRegistered = false;
  private boolean isDestroyed = false;
  private Set<ScreenEventListener> listeners = new CopyOnWriteArraySet<ScreenEventsMonitor.ScreenEventListener>();

  public ScreenEventsMonitor(Context context) {
    this.context = context;
  }

  public synchronized void startMonitor() {
    try {
      if (!isRegistered && !isDestroyed) {
        // The same receiver is registered twice, once for each action. The single
        // unregisterReceiver call in stopMonitor removes both registrations.
        context.registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        context.registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        isRegistered = true;
        LOGGER.d("ScreenEventsMonitor started.");
      }
    } catch (IllegalStateException e) {
      LOGGER.w("Exception in ScreenEventsMonitor.", e);
    } catch (Exception e) {
      LOGGER.w("Exception in ScreenEventsMonitor.", e);
    }
  }

  public synchronized void stopMonitor() {
    try {
      // Set first, so a monitor stopped before it ever started cannot be started afterwards.
      isDestroyed = true;
      if (isRegistered) {
        listeners.clear();
        isRegistered = false;
        context.unregisterReceiver(broadcastReceiver);
        LOGGER.d("ScreenEventsMonitor stopped.");
      }
    } catch (IllegalStateException e) {
      LOGGER.w("Exception in ScreenEventsMonitor.", e);
    } catch (Exception e) {
      LOGGER.w("Exception in ScreenEventsMonitor.", e);
    }
  }

  public void registerListener(ScreenEventListener listener) {
    if (!isDestroyed) {
      try {
        startMonitor();
        listeners.add(listener);
      } catch (Exception e) {
        LOGGER.w("Exception in ScreenEventsMonitor.", e);
      }
    }
  }

  public void removeListener(ScreenEventListener listener) {
    try {
      listeners.remove(listener);
    } catch (Exception e) {
      LOGGER.w("Exception in ScreenEventsMonitor.", e);
    }
  }
  
  public interface ScreenEventListener {
    void onScreenOn();
    void onScreenOff();
  }
  
  /**
   * Kept private so only this class registers and unregisters it. Outside code sees events only
   * through the ScreenEventListener callbacks.
   */
  private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      try {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
          // If a listener throws, this loop ends and the listeners after it miss this event; the
          // exception is logged below.
          for (ScreenEventListener listener : listeners) {
            listener.onScreenOff();
          }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
          for (ScreenEventListener listener : listeners) {
            listener.onScreenOn();
          }
        }
      } catch (Exception e) {
        LOGGER.w("Exception in ScreenEventsMonitor.", e);
      }
    }
  };
}
