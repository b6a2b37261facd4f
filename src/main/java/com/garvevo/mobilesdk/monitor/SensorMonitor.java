/*
 * Shares one system sensor listener between the accelerometer and the magnetic field sensor and
 * fans every event out to all registered SensorEventListeners. Each sensor is registered with the
 * SensorManager on the first matching register call, using the first sensor of that type the
 * device lists. Both sensors are unregistered once the shared listener set becomes empty. Because
 * the set is shared, a listener registered for one sensor also gets events and accuracy changes
 * from the other while it runs, so callers may need to check event.sensor. stopMonitors stops both
 * sensors for good, and register calls are ignored afterwards.
 */
package com.garvevo.mobilesdk.monitor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garvevo.mobilesdk.log.GarvevoLogger;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SensorMonitor {
  private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(SensorMonitor.class);
  
  private SensorManager sensorManager;
  /**
   * One set holds both kinds of listener. Adding the same listener twice keeps a single entry, so
   * one remove takes it out completely.
   */
  private Set<SensorEventListener> listeners = new CopyOnWriteArraySet<SensorEventListener>();
  private Sensor accelerometerSensor;
  private Sensor magneticSensor;
  private boolean isDestroyed = false;
  private boolean isAccMonitorStarted = false;
  private boolean isMagneticMonitorStarted = false;
  
  SensorMonitor(Context context) {
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
  }
  
  private synchronized void startAccelerometerMonitor(int sensorDelay) {
    // A non-null sensor means it is already running, so a later call with a different sensorDelay
    // keeps the first rate. On a device with no accelerometer the list is empty and nothing is
    // registered.
    if (accelerometerSensor == null) {
      List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
      if (list.size() > 0) {
        accelerometerSensor = list.get(0);
        sensorManager.registerListener(sensorEventListener, accelerometerSensor, sensorDelay);
        isAccMonitorStarted = true;
        LOGGER.d("SensorMonitor Accelerometer monitoring started.");
      }
    }
  }
  
  private synchronized void stopAccelerometerMonitor() {
    if (isAccMonitorStarted) {
      sensorManager.unregisterListener(sensorEventListener, accelerometerSensor);
      // Cleared so that a later start looks the sensor up and registers it again.
      accelerometerSensor = null;
      isAccMonitorStarted = false;
      LOGGER.d("SensorMonitor Accelerometer monitoring stopped.");
    }
  }
  
  private synchronized void startMagneticFieldMonitor(int sensorDelay) {
    if (magneticSensor == null) {
      List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
      if (list.size() > 0) {
        magneticSensor = list.get(0);
        sensorManager.registerListener(sensorEventListener, magneticSensor, sensorDelay);
        isMagneticMonitorStarted = true;
        LOGGER.d("SensorMonitor Magnetic field monitoring started.");
      }
    }
  }

  private synchronized void stopMagneticFieldMonitor() {
    if (isMagneticMonitorStarted) {
      sensorManager.unregisterListener(sensorEventListener, magneticSensor);
      magneticSensor = null;
      isMagneticMonitorStarted = false;
      LOGGER.d("SensorMonitor Magnetic field monitoring stopped.");
    }
  }
  
  public void registerAccelerometerListener(SensorEventListener listener, int sensorDelay) {
    if (!isDestroyed) {
      try {
        // The listener is added before the sensor starts, so it is already in the set for the very
        // first event.
        listeners.add(listener);
        startAccelerometerMonitor(sensorDelay);
      } catch (IllegalStateException e) {
        LOGGER.w("Exception in SensorMonitor.", e);
      } catch (Exception e) {
        LOGGER.w("Exception in SensorMonitor.", e);
      }
    }
  }
  
  public void removeAcclerometerListener(SensorEventListener listener) {
    try {
      listeners.remove(listener);
      // Sensors stop only when no listener of either kind remains. Removing the last accelerometer
      // listener while a magnetic one exists leaves both sensors running.
      if (listeners.isEmpty()) {
        stopAccelerometerMonitor();
        stopMagneticFieldMonitor();
      }
    } catch (IllegalStateException e) {
      LOGGER.w("Exception in SensorMonitor.", e);
    } catch (Exception e) {
      LOGGER.w("Exception in SensorMonitor.", e);
    }
  }
  
  public void registerMagneticFieldListener(SensorEventListener listener, int sensorDelay) {
    if (!isDestroyed) {
      try {
        listeners.add(listener);
        startMagneticFieldMonitor(sensorDelay);
      } catch (IllegalStateException e) {
        LOGGER.w("Exception in SensorMonitor.", e);
      } catch (Exception e) {
        LOGGER.w("Exception in SensorMonitor.", e);
      }
    }
  }
  
  public void removeMagneticFieldListener(SensorEventListener listener) {
    try {
      listeners.remove(listener);
      if (listeners.isEmpty()) {
        stopMagneticFieldMonitor();
        stopAccelerometerMonitor();
      }
    } catch (IllegalStateException e) {
      LOGGER.w("Exception in SensorMonitor.", e);
    } catch (Exception e) {
      LOGGER.w("Exception in SensorMonitor.", e);
    }
  }
  
  /**
   * Synchronized on the same instance as the start and stop helpers, so it cannot interleave with
   * a sensor being registered.
   */
  public synchronized void stopMonitors() {
    if (!isDestroyed) {
      isDestroyed = true;
      stopAccelerometerMonitor();
      stopMagneticFieldMonitor();
    }
  }

  private SensorEventListener sensorEventListener = new SensorEventListener() {

    @Override
    public void onSensorChanged(SensorEvent event) {
      for (SensorEventListener listener : listeners) {
        listener.onSensorChanged(event);
      }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
      for (SensorEventListener listener : listeners) {
        listener.onAccuracyChanged(sensor, accuracy);
      }
    }
  };
}
