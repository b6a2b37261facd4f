/*
 * Declares the ORMMA calls that ad script can make beyond JSBridge; @JavascriptInterface marks
 * each method so that a WebView exposes it to page JavaScript.
 */
package com.garvevo.mobilesdk.bridge.ormma;

import android.webkit.JavascriptInterface;

import com.garvevo.mobilesdk.bridge.JSBridge;

public interface ORMMABridge extends JSBridge {
	// ORMMA
	
	@JavascriptInterface
	void createEvent(String date, String title, String body);
	
	@JavascriptInterface
	void resize(int width, int height);
	
	@JavascriptInterface
	void playAudio(String url, boolean autoPlay, boolean controls, boolean loop, boolean inline,
			String startStyle, String stopStyle);
	
	@JavascriptInterface
	void expandORMMA(String URL, String properties);
}
