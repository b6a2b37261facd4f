/*
 * Extends UmgebungFragment to fill its injected fields, bind its views and clicks, and dispatch
 * its menu items. init_ sets locationManager and app before super.onCreate. After inflation,
 * afterSetContentView_ looks up the views, attaches the click handlers and calls afterViews last.
 * updateMap and updateData are posted to a Handler instead of running directly, and a
 * RuntimeException thrown inside them is logged rather than thrown to the caller.
 */
package com.selvivex.kroneimmo.fragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.selvivex.kroneimmo.KroneImmoApp;
import com.selvivex.kroneimmo.R;
import com.selvivex.kroneimmo.model.Immos;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;

public final class UmgebungFragment_ extends UmgebungFragment {

	private View contentView_;

	/**
	 * Bound to the looper of the thread that constructs the fragment; every posted call runs
	 * there.
	 */
	private Handler handler_ = new Handler();

	private void init_(Bundle savedInstanceState) {
		locationManager = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
		app = ((KroneImmoApp) getActivity().getApplication());
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	/**
	 * The view fields must be set before afterViews, which uses list, mapContainer and banner.
	 */
	private void afterSetContentView_() {
		banner = ((LinearLayout) findViewById(R.id.garvevo_banner));
		list = ((ListView) findViewById(R.id.list));
		mapContainer = ((FrameLayout) findViewById(R.id.mapContainer));
		content = findViewById(R.id.fragment_umgebung);
		top = findViewById(R.id.top);
		{
			View view = findViewById(R.id.change);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						onChangeView();
					}

				}
				);
			}
		}
		{
			AdapterView<?> view = ((AdapterView<?> ) findViewById(R.id.list));
			if (view != null) {
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The clicked adapter item is cast to Immos before it is handed to click.
						click(((Immos) parent.getAdapter().getItem(position)));
					}

				}
				);
			}
		}
		afterViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If the superclass gives no view, the layout is inflated here, and findViewById then
		// searches it.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_umgebung, container, false);
		}
		afterSetContentView_();
		return contentView_;
	}

	public View findViewById(int id) {
		// Before onCreateView there is no view to search, so null is returned.
		if (contentView_ == null) {
			return null;
		}
		return (contentView_.findViewById(id));
	}

	public static UmgebungFragment_.FragmentBuilder_ builder() {
		return new UmgebungFragment_.FragmentBuilder_();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_umgebung, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		// The superclass gets the item first; only then are refresh and filter checked, and
		// unknown ids return false.
		boolean handled = super.onOptionsItemSelected(item);
		if (handled) {
			return result;
		}
		final int itemId_ = item.getItemId();
		if (itemId_ == R.id.menu_refresh) {
			refresh();
		} else {
			if (itemId_ == R.id.menu_filter) {
				onFilter();
			} else {
				result = false;
			}
		}
		
		return result;
	}

	@Override
	public void updateMap() {
		// Posted, so the redraw runs later on the handler's thread, and a caller sees no change
		// when this returns.
		handler_.post(new Runnable() {
			public void run() {
				try {
					UmgebungFragment_.super.updateMap();
				} catch (RuntimeException e) {
					Log.e("UmgebungFragment_", "A runtime exception was thrown while executing code in a runnable", e);
				}
				
			}

		}
		);
	}

	@Override
	public void updateData(final Location location) {
		// The location is captured as final for the posted runnable, which stores it and reloads
		// later on the handler's thread.
		handler_.post(new Runnable() {
			public void run() {
				try {
					UmgebungFragment_.super.updateData(location);
				} catch (RuntimeException e) {
					Log.e("UmgebungFragment_", "A runtime exception was thrown while executing code in a runnable", e);
				}
				
			}

		}
		);
	}

	public static class FragmentBuilder_ {

		private Bundle args_ = new Bundle();

		private FragmentBuilder_() {
		}

		public UmgebungFragment build() {
			// Each build makes a new fragment that gets this builder's arguments bundle, which is
			// empty.
			UmgebungFragment_ fragment_ = new UmgebungFragment_();
			fragment_.setArguments(args_);
			return fragment_;
		}

	}

}
