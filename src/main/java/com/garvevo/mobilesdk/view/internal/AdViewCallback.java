/*
 * Events an ad view reports to its host: load, close, video start and end, expand, resize, failed
 * load, hide and show, leaving, and interstitial dismissal, plus requests to add or remove views
 * in a dummy layout.
 */
package com.garvevo.mobilesdk.view.internal;

import android.view.View;

	public interface AdViewCallback {

	public void adViewDidLoad(AdView adView);
	
	public void adViewDidClose(View adView);
	
	public void adViewStartedVideoPlayback(View view);
	public void adViewFinishedVideoPlayback(View view);
	
	public void adViewDidExpand(View adView);
	
	public void adViewDidResize(View adView, int width, int height, boolean isSticky);
	
	public void adViewDidFailLoading(View adView, Exception e);
	
	public void adViewDidHide(View adView);
	
	public void adViewDidShow(View adView);
	
	public void addViewToDummyLayout(View view);

	public void removeViewFromDummyLayout(View view);
	
	public void onLeave();
	
	public void onInterstitialDismiss(View view);
}
