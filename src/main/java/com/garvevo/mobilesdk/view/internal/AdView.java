/*
 * Contract for ad views held by the container. The container calls canStop to decide whether
 * load() and stop() may proceed, and reports its position and size through
 * onContainerPositionChanged; addAdView casts each implementation to View.
 */
package com.garvevo.mobilesdk.view.internal;

import android.view.ViewGroup;

import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdStatus;
import com.garvevo.mobilesdk.model.internal.AdType;

public interface AdView {

	public void loadContent(int containerHashcode);
	public void setAdViewCallback(AdViewCallback callback);
	public AdViewCallback getAdViewCallback();
	public void setExpandingEnabled(boolean enabled);
	public void setClickingEnabled(boolean enabled);
	public void setViewable(boolean viewable);
	public boolean isViewable();
	public void onContainerPositionChanged(int left, int top, int width, int height);
	/**
	 * Returning false makes the container skip both load() and stop().
	 */
	public boolean canStop();
	public AdType getAdType();
	public AdAnimation getAdAnimation();
	public Ad getMediationConfig();
	public void refresh(Ad mediationConfig);
	public AdStatus getAdStatus();
	public Integer getRefreshInterval();
	public void onAddedToParent(ViewGroup parent);
	public void onRemovedFromAdContainer();
}
