/*
 * Hosts tagged dialog fragments and an ad banner whose kind comes from default shared preferences,
 * and tears the banner's web views down on destroy. Every updateAdView overload ends in the
 * TailoredAdView one, which remembers the view so onDestroy can walk it, so calling updateAdView
 * is what arms that cleanup. The home action bar item finishes the activity.
 */
package com.selvivex.lib;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdView;
import com.selvivex.lib.ad.AdConfig;
import com.selvivex.lib.widget.TailoredAdView;

public class TailoredSherlockFragmentActivity extends SherlockFragmentActivity {

	TailoredAdView adViewLayout;

	public void showDialog(String tag, DialogFragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		// Removing an old dialog with the same tag and showing the new one in one transaction
		// keeps one dialog per tag; the back stack entry lets Back dismiss it.
		FragmentTransaction ft = fm.beginTransaction();
		Fragment prev = fm.findFragmentByTag(tag);
		if (prev != null) {
            ft.remove(prev);
        }
		ft.addToBackStack(null);
		fragment.show(ft, tag);
	}

	public void updateAdView(){
		updateAdView(R.id.adView);
	}

	public void updateAdView(int adViewRes){
		updateAdView((TailoredAdView)findViewById(adViewRes));
	}

	public void updateAdView(View layoutView){
		updateAdView((TailoredAdView)layoutView.findViewById(R.id.adView));
	}

	public void updateAdView(TailoredAdView tailoredAdView){
		// Stored even when null, so a later call with a missing view also drops the reference
		// onDestroy would use.
		adViewLayout = tailoredAdView;
		if(adViewLayout!=null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
	        // With no saved type the default TYPE_NONE falls through to hiding the banner.
	        String type = prefs.getString(AdConfig.PREF_TYPE, AdConfig.TYPE_NONE);
	        String value = prefs.getString(AdConfig.PREF_VALUE, "");
	        if(AdConfig.TYPE_AD_MOB.equals(type)){
	        	adViewLayout.showAdMob(this, value);
	        }else if(AdConfig.TYPE_TAILORED_ADS.equals(type)){
	        	adViewLayout.showTailoredAd(this, value);
			}else if(AdConfig.TYPE_URL.equals(type)){
				adViewLayout.showAdUrl(this, value);
	        }else{
	        	adViewLayout.setVisibility(View.GONE);
	        }
		}
	}

	/**
	 * Ad web views are destroyed before super.onDestroy().
	 */
	@Override
	protected void onDestroy() {
		// WebView als erstes löschen, vor super.onDestroy()
		if(adViewLayout!=null)
			destroyChildrenWebViews(adViewLayout);
		super.onDestroy();

	}
	public void destroyChildrenWebViews(View view) {
		// WebView and AdView are tested before ViewGroup so such views are destroyed rather than
		// walked into.
		if(view instanceof WebView)
			((WebView)view).destroy();
		else if(view instanceof AdView)
			((AdView)view).destroy();
		else if (view instanceof ViewGroup) {
			// The child count is read once, and removeAllViews runs only after the loop, so
			// indices stay valid during recursion.
			for (int i = 0, count = ((ViewGroup) view).getChildCount(); i < count; ++i)
				destroyChildrenWebViews(((ViewGroup)view).getChildAt(i));
			((ViewGroup)view).removeAllViews();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			res = true;
			break;
		default:
			res = super.onOptionsItemSelected(item);
		}

		return res;
	}
}
