/*
 * Base fragment that handles every ad banner callback with an empty method, so subclasses override
 * only the events they need, and offers track for reporting a screen view to analytics.
 */
package com.selvivex.kroneimmo.fragment;

import android.view.ViewGroup;

import com.garvevo.mobilesdk.view.GarvevoBannerViewCallback;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import org.holoeverywhere.app.Fragment;

public class AbstractFragment extends Fragment implements
		GarvevoBannerViewCallback 
{

	public static final String ARGS_DATA = "args_data";
	
	public AbstractFragment() {
		super();
	}

	@Override
	public void onAdLeave() {
		
	}

	@Override
	public void onAdResize(ViewGroup.LayoutParams layoutParams) {
		
	}

	@Override
	public void onAdResume() {
		
	}

	@Override
	public void onAdSuspend() {
		
	}

	@Override
	public void onAdDefault() {
		
	}

	@Override
	public void onAdFailure() {
		
	}

	@Override
	public void onAdSuccess() {
		
	}

	@Override
	public void onCustomMediation() {
		
	}
	
	public void track(String screenName) {
		Tracker easyTracker = EasyTracker.getInstance(getActivity());
		// The name is set on the tracker before the app-view hit is built and sent, so that hit
		// carries it.
		easyTracker.set("&cd", screenName);
		easyTracker.send(MapBuilder.createAppView().build());
	}

}
