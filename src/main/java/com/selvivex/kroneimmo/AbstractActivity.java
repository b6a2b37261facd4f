/*
 * Base activity for the app's screens: it closes the screen when the action bar's home button is
 * pressed, swaps a fragment into the window content and sends screen views to Google Analytics. It
 * also implements the banner ad callback interface with empty bodies, so subclasses receive ad
 * events without having to handle them.
 */
package com.selvivex.kroneimmo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.actionbarsherlock.view.MenuItem;
import com.garvevo.mobilesdk.view.GarvevoBannerViewCallback;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import org.holoeverywhere.app.Activity;

public class AbstractActivity extends Activity implements GarvevoBannerViewCallback {

	public static final String EXTRA_DATA = "extra_data";

	/**
	 * Home (up) finishes this activity instead of navigating to a parent; every other item goes to
	 * the superclass, whose answer is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Replaces whatever fragments sit in the content view, so one fragment added this way shows at
	 * a time; the tag lets callers find it again after recreation.
	 */
	protected void setFragment(Fragment fragment, String tag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(android.R.id.content, fragment, tag);
		ft.commit();
	}

	@Override
	public void onAdDefault() {
	}

	@Override
	public void onAdFailure() {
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
	public void onAdSuccess() {
	}

	@Override
	public void onAdSuspend() {
	}

	@Override
	public void onCustomMediation() {
	}

	/**
	 * The screen name stays set on the shared tracker, so this app view and later hits from it
	 * carry that name.
	 */
	public void track(String screenName) {

		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", screenName); // set screen name
		easyTracker.send(MapBuilder.createAppView().build());
	}
}
