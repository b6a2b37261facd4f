/*
 * Hosts three action-bar tabs, each showing one fragment in the content frame, and keeps the
 * selected tab across recreation. setup runs once the views are bound: it creates the map view,
 * adds the tabs unselected and selects the first tab only on a fresh start. On recreation the
 * saved index is applied in onRestoreInstanceState instead. Each tab's listener keeps its fragment
 * and hands it to showFragment, which reuses it, looks it up by tag or creates it.
 */
package com.selvivex.kroneimmo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.maps.MapView;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.OptionsItem;
import com.googlecode.androidannotations.annotations.OptionsMenu;
import com.googlecode.androidannotations.annotations.ViewById;
import com.selvivex.kroneimmo.fragment.MeineFragment_;
import com.selvivex.kroneimmo.fragment.SearchFragment_;
import com.selvivex.kroneimmo.fragment.UmgebungFragment_;
import com.selvivex.lib.Log;

@EActivity(R.layout.activity_main)
@OptionsMenu(R.menu.activity_main)
public class MainActivity extends AbstractActivity {

	@ViewById(android.R.id.content)
	FrameLayout content;

	/**
	 * Bundle key for the index of the selected tab.
	 */
	private static final String TAB_IDX = "TAB_IDX";

	/**
	 * Request code that makes onActivityResult run setup again when no tabs exist yet.
	 */
	public static final int REQUEST_CODE_GOOGLE_MAPS_READY = 124;

	TextView tabText;
	TextView tabCenter;
	/**
	 * Kept from onCreate because setup runs later and needs to know whether the activity is being
	 * recreated.
	 */
	Bundle savedInstanceState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	public void setup() {
		String googleKey = getString(R.string.google_maps_key_release);
		// The map view is stored in Exchanger's static field, not added to this layout here.
		Exchanger.mMapView = new MapView(this, googleKey);

		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tabs are added with selected set to false in addTab, so no fragment is shown until a tab
		// is selected below or by onRestoreInstanceState.
		addTab(bar, R.string.tab_umkreis, "umkreis", UmgebungFragment_.class);
		addTab(bar, R.string.tab_suche, "suche", SearchFragment_.class);
		addTab(bar, R.string.tab_meine, "meine", MeineFragment_.class);
		if (savedInstanceState == null) {
			getSupportActionBar().setSelectedNavigationItem(0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		// Saves the selected index so onRestoreInstanceState can select the same tab again, e.g.
		// index 2 for the third tab.
		if (state != null) {
			int idx = getSupportActionBar().getSelectedNavigationIndex();
			state.putInt(TAB_IDX, idx);
		}
		super.onSaveInstanceState(state);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// getInt returns 0 when the key is missing, so the first tab is chosen then.
			int idx = savedInstanceState.getInt(TAB_IDX);
			getSupportActionBar().setSelectedNavigationItem(idx);
		} else {
			getSupportActionBar().setSelectedNavigationItem(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_GOOGLE_MAPS_READY && getSupportActionBar().getTabCount() == 0) {
			// Runs setup once maps are ready, unless it has already added the tabs and the map view.
			setup();
		}
	}

	/**
	 * The false argument adds the tab without selecting it, so no listener runs during setup.
	 */
	private void addTab(ActionBar bar, int textRes, String tag, Class clazz) {
		bar.addTab(bar.newTab().setText(getString(textRes)).setTabListener(new FragmentTabListener(clazz, tag)),
				false);
	}

	/**
	 * One listener per tab; it keeps the fragment it showed so a later selection shows the same
	 * instance.
	 */
	private final class FragmentTabListener implements ActionBar.TabListener {
		private Fragment fragmentInstance;

		private Class<Fragment> fragment;
		private String tag;

		public FragmentTabListener(Class<Fragment> fragment, String tag) {
			this.fragment = fragment;
			this.tag = tag;
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// The transaction passed in is not used; showFragment begins and commits its own.
			fragmentInstance = showFragment(fragment, fragmentInstance, tag);
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}

	/**
	 * Looks the fragment up in order: the passed instance, then the fragment manager by tag, then
	 * a new instance by class name. Returns null when this fails, so the next selection tries
	 * again.
	 */
	private Fragment showFragment(Class<Fragment> fragmentIn, Fragment oldFragment, String tag) {
		Fragment f = null;

		if (fragmentIn == null) {
			// nothing to do
		} else {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			try {
				f = oldFragment;
				if (f == null) {
					f = fm.findFragmentByTag(tag);
				}

				if (f == null) {
					f = Fragment.instantiate(this, fragmentIn.getName());
				}

				// A fragment restored with the activity is shown already; replacing it by itself would
				// remove it.
				if (!f.isAdded())
					ft.replace(android.R.id.content, f, tag);
				// Committed even when the fragment was already added, which only leaves an empty
				// transaction.
				ft.commit();
			} catch (Exception e) {
				Log.w("Cannot create fragment", e);
				// Returning null clears the listener's stored fragment.
				f = null;
			}
		}
		return f;
	}

	@OptionsItem(R.id.menu_impressum)
	public void impressum() {
		WebViewActivity.start(this, getString(R.string.url_impressum), getString(R.string.impressum));
	}

}
