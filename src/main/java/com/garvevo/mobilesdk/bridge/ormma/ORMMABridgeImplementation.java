/*
 * Carries out ORMMA calls from ad script by handing each one to a controller held by
 * JSBridgeImplementation. Creating calendar events goes to the utility controller, while resizing,
 * audio playback and expansion go to the display controller. Expansion is passed along tagged as
 * an ORMMA ad. The injection builder factory this bridge returns is fixed to pixel units.
 */
package com.garvevo.mobilesdk.bridge.ormma;

import android.webkit.JavascriptInterface;

import com.garvevo.mobilesdk.bridge.JSBridgeImplementation;
import com.garvevo.mobilesdk.bridge.JSBridgeInjectionBuilderFactory;
import com.garvevo.mobilesdk.bridge.controllers.DisplayController;
import com.garvevo.mobilesdk.bridge.controllers.UtilityController;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.model.internal.AdType;

public class ORMMABridgeImplementation extends JSBridgeImplementation implements ORMMABridge {

	/**
	 * Built once per bridge with PIXEL units; getJSBridgeInjectionBuilderFactory returns this same
	 * instance on every call.
	 */
	private JSBridgeInjectionBuilderFactory jsBridgeInjectionBuilderFactory = new JSBridgeInjectionBuilderFactory(SizeUnitType.PIXEL);
	
	public ORMMABridgeImplementation(UtilityController utilityController,
			DisplayController displayController) {
		super(utilityController, displayController);
	}
	
	@JavascriptInterface
	@Override
	public void createEvent(String date, String title, String body) {
		// The date, title and body strings are passed through exactly as the script sent them,
		// with no parsing here.
		getUtilityController().createEvent(date, title, body);
	}
	
	@JavascriptInterface
	@Override
	public void resize(int width, int height) {
		getDisplayController().resize(width, height);
	}
	
	@JavascriptInterface
	@Override
	public void playAudio(String url, boolean autoPlay, boolean controls, boolean loop, boolean inline,
			String startStyle, String stopStyle) {
		getDisplayController().playAudio(url, autoPlay, controls, loop, inline, startStyle, stopStyle);
	}
	
	@Override
	public JSBridgeInjectionBuilderFactory getJSBridgeInjectionBuilderFactory() {
		return jsBridgeInjectionBuilderFactory;
	}
	
	@JavascriptInterface
	@Override
	public void expandORMMA(String URL, String properties) {
		// The URL and the properties string are forwarded unchanged, and the ad type is always
		// ORMMA for this bridge.
		getDisplayController().expand(URL, properties, AdType.ORMMA);
	}
}
