/*
 * Carries out the page's device requests, such as alerts, dialing, mail, SMS, saving pictures and
 * calendar entries, and switches on or off the change listeners the page names by event. It builds
 * and owns the display, network, location and keyboard controllers, hands them the injection
 * builder factory, and stops them in stopAllListeners. Results and errors go back to the page as
 * JavaScript injected through the MRAID view callback. Dialogs, toasts and some listeners are
 * started through a main-Looper handler, while intents and sensor registration run on the calling
 * thread.
 */
package com.garvevo.mobilesdk.bridge.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.Toast;

import com.garvevo.mobilesdk.bridge.JSBridgeInjectionBuilderFactory;
import com.garvevo.mobilesdk.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.bridge.mraid.w3ccalendar.CalendarUtils;
import com.garvevo.mobilesdk.bridge.mraid.w3ccalendar.W3CCalendarEvent;
import com.garvevo.mobilesdk.locale.LocalizedTextsProvider;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.utils.AssetsUtils;
import com.garvevo.mobilesdk.view.internal.MRAIDViewCallback;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;

import java.io.IOException;

/**
 * The page's device services: dialogs, phone, mail, SMS, pictures, calendar and the listeners the
 * page activates (network, location, keyboard, orientation, tilt, shake, heading). Owns the other
 * controllers of one ad view. Bridge calls arrive on the WebView's bridge thread; everything that
 * touches the UI or a Looper is posted to the main thread.
 */
public class UtilityController extends Controller {
	private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(UtilityController.class);

	/**
	 * About 14.7 m/s², one and a half times standard gravity, so a device at rest, whose readings
	 * total near 9.8, is not taken as shaken.
	 */
	private static final float SHAKE_THRESHOLD = 1.5f * SensorManager.GRAVITY_EARTH;

	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final LocalizedTextsProvider texts = new LocalizedTextsProvider();
	private final MRAIDViewCallback mraidViewCallback;
	private final DeviceMonitors monitors;

	/**
	 * Created in the constructor with the same callback, context and monitors, and never replaced.
	 */
	private final DisplayController displayController;
	private final NetworkController networkController;
	private final LocationController locationController;
	private final KeyboardController keyboardController;
	private OnImageSizeCallback onImageSizeCallback;

	private SensorEventListener tiltListener;
	private SensorEventListener shakeListener;
	private SensorEventListener headingListener;

	public UtilityController(AdType adType, MRAIDViewCallback mraidViewCallback, Context context, DeviceMonitors monitors) {
		super(context);
		this.mraidViewCallback = mraidViewCallback;
		this.monitors = monitors;
		displayController = new DisplayController(mraidViewCallback, context, monitors);
		networkController = new NetworkController(mraidViewCallback, context, monitors);
		locationController = new LocationController(mraidViewCallback, context, monitors);
		keyboardController = new KeyboardController(mraidViewCallback, context);
	}

	public DisplayController getDisplayController() {
		return displayController;
	}

	@Override
	public void setJSBridgeInjectionBuilderFactory(JSBridgeInjectionBuilderFactory factory) {
		// The sub-controllers get the same factory, so all injections of this ad view come from
		// one builder source.
		super.setJSBridgeInjectionBuilderFactory(factory);
		displayController.setJSBridgeInjectionBuilderFactory(factory);
		networkController.setJSBridgeInjectionBuilderFactory(factory);
		locationController.setJSBridgeInjectionBuilderFactory(factory);
		keyboardController.setJSBridgeInjectionBuilderFactory(factory);
	}

	public void setOnImageSizeCallback(OnImageSizeCallback onImageSizeCallback) {
		this.onImageSizeCallback = onImageSizeCallback;
	}

	/**
	 * Posts to the main thread; the work is wrapped in a SafeRunnable whose safeRun calls it.
	 */
	private void onUiThread(final Runnable runnable) {
		uiHandler.post(new SafeRunnable() {
			@Override
			public void safeRun() {
				runnable.run();
			}
		});
	}

	private String text(LocalizedTextsProvider.TextResources resource) {
		return texts.getText(mContext, resource);
	}

	/**
	 * Asks the user; onConfirm runs on the UI thread after OK, a refusal reports an error for action.
	 */
	private void confirm(final String message, final String action, final Runnable onConfirm) {
		onUiThread(new Runnable() {
			public void run() {
				// Not cancelable, so the dialog closes only through a button: the positive one
				// runs onConfirm, the negative one sends the page an error event naming action.
				new AlertDialog.Builder(mContext)
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(text(LocalizedTextsProvider.TextResources.TXT_CONFIRM), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onConfirm.run();
						}
					})
					.setNegativeButton(text(LocalizedTextsProvider.TextResources.TXT_DONT_ALLOW), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mraidViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Cancelled by user.", action));
						}
					})
					.show();
			}
		});
	}

	private void startActivity(Intent intent) {
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; Android
		// refuses the call otherwise.
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}

	private void startActivity(Intent intent, String action) {
		// Any failure, for example no app handling the intent, is logged and reported to the page
		// as a Not supported error for action.
		try {
			startActivity(intent);
		} catch (Exception e) {
			LOGGER.e("Could not start " + intent, e);
			mraidViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Not supported.", action));
		}
	}

	public void showAlert(final String message) {
		onUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(mContext)
					.setMessage(message)
					.setPositiveButton(text(LocalizedTextsProvider.TextResources.TXT_CONFIRM), null)
					.show();
			}
		});
	}

	public void makeCall(String number) {
		// Prefixes the scheme only when missing: 12345 becomes tel:12345, while tel:12345 is kept;
		// ACTION_DIAL opens the dialer without placing the call.
		String uri = number.startsWith("tel:") ? number : "tel:" + number;
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)), "makeCall");
	}

	public void sendMail(String recipient, String subject, String body) {
		// The recipient goes both into the encoded mailto URI and into EXTRA_EMAIL.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(recipient)));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		startActivity(intent, "sendMail");
	}

	public void sendSMS(String recipient, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + Uri.encode(recipient)));
		intent.putExtra("sms_body", body);
		startActivity(intent, "sendSMS");
	}

	/**
	 * A screenshot, a camera photo or a picture from the web, after the user agrees (PictureSaver).
	 */
	public void storePicture(final String url) {
		onUiThread(new Runnable() {
			public void run() {
				// Only web URLs need the network; when offline the user sees a toast and the page
				// an error event, while other sources, null included, go straight to PictureSaver.
				if (url != null && url.startsWith("http") && !monitors.getNetworkMonitor().isDeviceConnected()) {
					Toast.makeText(mContext, text(LocalizedTextsProvider.TextResources.TXT_NO_NETWORK), Toast.LENGTH_LONG).show();
					mraidViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("No network.", "storePicture"));
					return;
				}
				try {
					// A fresh PictureSaver per request; its failure becomes an error event for the
					// page rather than an exception.
					new PictureSaver(mraidViewCallback).storePicture(url, mContext);
				} catch (PictureSaver.CannotSavePictureException e) {
					LOGGER.e("Cannot store picture.", e);
					mraidViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Error occurred.", "storePicture"));
				}
			}
		});
	}

	public void onImageSize(int width, int height) {
		// Sizes arriving before a callback is set are dropped.
		if (onImageSizeCallback != null) {
			onImageSizeCallback.onImageSize(width, height);
		}
	}

	/**
	 * ORMMA createEvent: date is an ISO 8601 date-time.
	 */
	public void createEvent(String date, String title, String body) {
		// A bad date and any other exception here are both reported as an invalid date;
		// createCalendarEvent only posts a dialog, so intent failures are handled there instead.
		try {
			W3CCalendarEvent event = new W3CCalendarEvent();
			event.setStart(CalendarUtils.fromISO8601(date));
			event.setSummary(title);
			event.setDescription(body);
			createCalendarEvent(event);
		} catch (Exception e) {
			LOGGER.e("Cannot create event.", e);
			mraidViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Invalid date: " + date, "createEvent"));
		}
	}

	/**
	 * Opens the calendar's new-event screen filled with the event, after the user agrees.
	 */
	public void createCalendarEvent(final W3CCalendarEvent event) {
		confirm(text(LocalizedTextsProvider.TextResources.TXT_CREATE_CALENDAR_EVENT_ALERT), "createCalendarEvent", new Runnable() {
			public void run() {
				// Only fields the event carries are added; begin and end are passed as millisecond
				// times.
				Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
				if (event.getStart() != null) {
					intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStart().getTimeInMillis());
				}
				if (event.getEnd() != null) {
					intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEnd().getTimeInMillis());
				}
				intent.putExtra(CalendarContract.Events.TITLE, event.getSummary());
				intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());
				intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
				if (event.getRecurrence() != null) {
					intent.putExtra(CalendarContract.Events.RRULE, event.getRecurrence().toRFC5545());
				}
				if (event.getTransparency() != null) {
					// The first constant of the transparency enum maps to free, every other one to
					// busy.
					intent.putExtra(CalendarContract.Events.AVAILABILITY, event.getTransparency().ordinal() == 0
							? CalendarContract.Events.AVAILABILITY_FREE : CalendarContract.Events.AVAILABILITY_BUSY);
				}
				startActivity(intent, "createCalendarEvent");
			}
		});
	}

	/**
	 * IO failures while copying from the jar into the asset directory are rethrown as
	 * AssetControllerException; the returned string comes from AssetsUtils unchanged.
	 */
	public String copyTextFromJarIntoAssetDir(String alias, String source) throws AssetControllerException {
		try {
			return new AssetsUtils(mContext).copyTextFromJarIntoAssetDir(alias, source);
		} catch (IOException e) {
			throw new AssetControllerException("Cannot copy " + source, e);
		}
	}

	/**
	 * Event names not matched below are ignored, as are repeated activations of a sensor event.
	 */
	public void activate(final String event) {
		LOGGER.d("activate: " + event);
		if ("networkChange".equals(event)) {
			// The listener starts, then onConnectionChanged runs immediately, before any real
			// change arrives.
			networkController.startNetworkListener();
			networkController.onConnectionChanged();
		} else if ("locationChange".equals(event)) {
			// Location tracking starts only after the user confirms; a refusal sends an error
			// event for locationChange.
			confirm(text(LocalizedTextsProvider.TextResources.TXT_LOCATION_PERMISSION_PROMPT), "locationChange", new Runnable() {
				public void run() {
					locationController.startLocationListener();
				}
			});
		} else if ("keyboardChange".equals(event)) {
			// The keyboard listener is started on the main thread, unlike the display and sensor
			// listeners beside it.
			onUiThread(new Runnable() {
				public void run() {
					keyboardController.startKeyboardListener();
				}
			});
		} else if ("orientationChange".equals(event) || "screenChange".equals(event)) {
			displayController.startConfigurationListener();
		} else if ("tiltChange".equals(event)) {
			// Tilt sends the raw accelerometer x, y and z values on each reading.
			tiltListener = startSensor(tiltListener, Sensor.TYPE_ACCELEROMETER, new SensorEventListener() {
				public void onSensorChanged(SensorEvent e) {
					inject(jsBridgeInjectionBuilderFactory.createJsBridgeInjectionBuilder()
							.appendTilt(e.values[0], e.values[1], e.values[2]).buildInjectionString());
				}

				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			});
		} else if ("shake".equals(event)) {
			shakeListener = startSensor(shakeListener, Sensor.TYPE_ACCELEROMETER, new SensorEventListener() {
				public void onSensorChanged(SensorEvent e) {
					// Magnitude of the acceleration vector: readings 0, 0, 9.8 give 9.8, below the
					// threshold; 10, 10, 5 give 15, above it; every reading above fires another
					// shake event.
					double force = Math.sqrt(e.values[0] * e.values[0] + e.values[1] * e.values[1] + e.values[2] * e.values[2]);
					if (force > SHAKE_THRESHOLD) {
						inject(JavaScriptLibrary.getFireChangeEventJS("{ shake : true }"));
					}
				}

				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			});
		} else if ("headingChange".equals(event)) {
			headingListener = startSensor(headingListener, Sensor.TYPE_MAGNETIC_FIELD, new SensorEventListener() {
				public void onSensorChanged(SensorEvent e) {
					// atan2(x, y) in degrees lies between -180 and 180; adding 360 and taking the
					// remainder maps it into 0 up to 360, then the cast truncates: x 1, y 0 gives
					// 90, and x -1, y 0 gives -90 + 360 = 270.
					int heading = (int) ((Math.toDegrees(Math.atan2(e.values[0], e.values[1])) + 360) % 360);
					inject(jsBridgeInjectionBuilderFactory.createJsBridgeInjectionBuilder().appendHeading(heading).buildInjectionString());
				}

				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			});
		}
	}

	/**
	 * Mirrors activate; location stops on the main thread, the rest on the calling thread, and
	 * unknown names do nothing.
	 */
	public void deactivate(String event) {
		LOGGER.d("deactivate: " + event);
		if ("networkChange".equals(event)) {
			networkController.stopNetworkListener();
		} else if ("locationChange".equals(event)) {
			onUiThread(new Runnable() {
				public void run() {
					locationController.stopLocationListener();
				}
			});
		} else if ("keyboardChange".equals(event)) {
			keyboardController.stopKeyboardListener();
		} else if ("orientationChange".equals(event) || "screenChange".equals(event)) {
			displayController.stopConfigurationListener();
		} else if ("tiltChange".equals(event)) {
			tiltListener = stopSensor(tiltListener, Sensor.TYPE_ACCELEROMETER);
		} else if ("shake".equals(event)) {
			shakeListener = stopSensor(shakeListener, Sensor.TYPE_ACCELEROMETER);
		} else if ("headingChange".equals(event)) {
			headingListener = stopSensor(headingListener, Sensor.TYPE_MAGNETIC_FIELD);
		}
	}

	private void inject(String js) {
		mraidViewCallback.injectJavaScript(js);
	}

	/**
	 * Returns the registered listener, keeping the current one when the event is already active so
	 * a second activate registers nothing; any type but the accelerometer goes to the magnetic
	 * field sensor.
	 */
	private SensorEventListener startSensor(SensorEventListener current, int type, SensorEventListener listener) {
		if (current != null) {
			return current;
		}
		if (type == Sensor.TYPE_ACCELEROMETER) {
			monitors.getSensorMonitor().registerAccelerometerListener(listener, SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			monitors.getSensorMonitor().registerMagneticFieldListener(listener, SensorManager.SENSOR_DELAY_NORMAL);
		}
		return listener;
	}

	/**
	 * Always returns null so the caller clears its field; a null current means nothing is
	 * registered and nothing is removed.
	 */
	private SensorEventListener stopSensor(SensorEventListener current, int type) {
		if (current != null) {
			if (type == Sensor.TYPE_ACCELEROMETER) {
				monitors.getSensorMonitor().removeAcclerometerListener(current);
			} else {
				monitors.getSensorMonitor().removeMagneticFieldListener(current);
			}
		}
		return null;
	}

	@Override
	public void stopAllListeners() {
		// One try covers all steps, so an exception from one stop skips those after it; it is only
		// logged.
		try {
			displayController.stopAllListeners();
			networkController.stopAllListeners();
			keyboardController.stopAllListeners();
			locationController.stopAllListeners();
			tiltListener = stopSensor(tiltListener, Sensor.TYPE_ACCELEROMETER);
			shakeListener = stopSensor(shakeListener, Sensor.TYPE_ACCELEROMETER);
			headingListener = stopSensor(headingListener, Sensor.TYPE_MAGNETIC_FIELD);
		} catch (Exception e) {
			LOGGER.w("Could not stop all listeners.", e);
		}
	}
}
