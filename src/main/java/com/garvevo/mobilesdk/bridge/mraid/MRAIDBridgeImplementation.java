package com.garvevo.mobilesdk.bridge.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.webkit.JavascriptInterface;

import com.garvevo.mobilesdk.bridge.JSBridgeImplementation;
import com.garvevo.mobilesdk.bridge.JSBridgeInjectionBuilderFactory;
import com.garvevo.mobilesdk.bridge.controllers.DisplayController;
import com.garvevo.mobilesdk.bridge.controllers.UtilityController;
import com.garvevo.mobilesdk.bridge.json.ObjectMapper;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.view.internal.MRAIDViewCallback;

import org.json.JSONObject;

/**
 * The MRAID 2 bridge: the common calls plus expand, resize, createCalendarEvent and the
 * orientation properties. Sizes are injected in DIP, as MRAID defines them.
 */
public class MRAIDBridgeImplementation extends JSBridgeImplementation {
	private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(MRAIDBridgeImplementation.class);

	/**
	 * The DIP factory makes sizes reach the page in density-independent pixels.
	 */
	private final JSBridgeInjectionBuilderFactory jsBridgeInjectionBuilderFactory = new JSBridgeInjectionBuilderFactory(SizeUnitType.DIP);
	private final MRAIDViewCallback callback;
	private final Context context;

	public MRAIDBridgeImplementation(UtilityController utilityController, DisplayController displayController,
			MRAIDViewCallback callback, Context context) {
		super(utilityController, displayController);
		this.callback = callback;
		this.context = context;
	}

	@Override
	public JSBridgeInjectionBuilderFactory getJSBridgeInjectionBuilderFactory() {
		return jsBridgeInjectionBuilderFactory;
	}

	/**
	 * @param url        the page to show expanded, or null/empty to expand the ad itself
	 * @param properties the expand properties as JSON
	 */
	@JavascriptInterface
	public void expand(String url, String properties) {
		// Hands the call to the display controller, tagged as an MRAID ad.
		getDisplayController().expand(url, properties, AdType.MRAID);
	}

	/**
	 * @param properties the resize properties as JSON (width, height, offsetX, offsetY ...)
	 */
	@JavascriptInterface
	public void resize(String properties) {
		// Any failure, malformed JSON included, goes back to the page through onError instead of
		// being thrown into the JavaScript bridge thread.
		try {
			callback.resizeMRAID2(ObjectMapper.mapResizeProperties(properties));
		} catch (Exception e) {
			callback.onError("Error in resize: " + e.getMessage());
		}
	}

	/**
	 * @param event the W3C calendar event as JSON
	 */
	@JavascriptInterface
	public void createCalendarEvent(String event) {
		try {
			getUtilityController().createCalendarEvent(ObjectMapper.mapCalendarEvent(event));
		} catch (Exception e) {
			// The raw JSON is logged so a rejected event can be diagnosed.
			LOGGER.e("Invalid calendar event: " + event, e);
			callback.onError("Error in createCalendarEvent: " + e.getMessage());
		}
	}

	/**
	 * allowOrientationChange false locks the current orientation; forceOrientation portrait or
	 * landscape sets it.
	 */
	@JavascriptInterface
	public void setOrientationProperties(String properties) {
		// Orientation can only be requested through an Activity; with any other Context the call
		// does nothing.
		if (!(context instanceof Activity)) {
			return;
		}
		try {
			JSONObject object = new JSONObject(properties);
			// The match is case-sensitive, so "Portrait" counts as none. forceOrientation wins
			// over allowOrientationChange:
			// {"forceOrientation":"landscape","allowOrientationChange":true} still fixes
			// landscape.
			String force = object.optString("forceOrientation", "none");
			final int orientation;
			if ("portrait".equals(force)) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else if ("landscape".equals(force)) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else if (!object.optBoolean("allowOrientationChange", true)) {
				// LOCKED keeps whatever orientation is current.
				orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
			} else {
				// UNSPECIFIED hands the choice back to the system.
				orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			}
			final Activity activity = (Activity) context;
			// setRequestedOrientation is posted to the UI thread because bridge calls do not
			// arrive on it.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.setRequestedOrientation(orientation);
				}
			});
		} catch (Exception e) {
			callback.onError("Error in setOrientationProperties: " + e.getMessage());
		}
	}
}
