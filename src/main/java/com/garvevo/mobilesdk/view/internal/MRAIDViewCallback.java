package com.garvevo.mobilesdk.view.internal;

import android.view.View;

import com.garvevo.mobilesdk.bridge.controllers.Controller;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.ExpandProperties;
import com.garvevo.mobilesdk.model.internal.ResizeProperties;
import com.garvevo.mobilesdk.view.video.MRAIDVideoPlayer;

/**
 * What the bridge controllers ask of the view that shows the ad.
 */
public interface MRAIDViewCallback {

	/**
	 * The MRAIDView implementation moves these calls onto the UI thread, so callers may invoke
	 * them from any thread.
	 */
	void show();

	void hide();

	void close();

	void resizeORMMA(int width, int height);

	void resizeMRAID2(ResizeProperties properties);

	void playVideo(String url, MRAIDVideoPlayer.VideoPlaybackProperties videoPlaybackProperties);

	void open(String url);

	void onUseCustomCloseFired(boolean customButton);

	void onError(String errorMessage);

	boolean isMRAIDViewVisible();

	void injectJavaScript(String jsCode);

	/**
	 * @return the state as the page knows it: loading, default, expanded, hidden or resized
	 */
	String getViewState();

	View getView();

	void expand(Controller.Dimensions dimensions, String url, ExpandProperties expandProperties, AdType adType);

	/**
	 * Matches WebView.addJavascriptInterface, which MRAIDView inherits, so MRAIDView needs no
	 * override of its own.
	 */
	void addJavascriptInterface(Object obj, String interfaceName);
}
