/*
 * Prepares SearchFragment in two stages. onCreate sets the app and inflater fields and turns on
 * the options menu before the base onCreate runs; it uses getActivity, so the fragment must
 * already be attached. onCreateView takes the base view or inflates the search layout and keeps it
 * in contentView_. It binds the banner, spinners, buttons and seek bar container, and wires the
 * two buttons to onBezirkSelection and onSearch. setup is called last, so it sees every bound
 * view.
 */
package com.selvivex.kroneimmo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.selvivex.kroneimmo.KroneImmoApp;
import com.selvivex.kroneimmo.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.Spinner;

/**
 * Subclass of SearchFragment that injects the app and the inflater, binds the form's views and
 * clicks, then runs setup.
 */
public final class SearchFragment_ extends SearchFragment {

	private View contentView_;

	private void init_(Bundle savedInstanceState) {
		// The cast fails if the application class is not KroneImmoApp.
		app = ((KroneImmoApp) getActivity().getApplication());
		// The system inflater stored in the field, separate from the inflater passed to
		// onCreateView.
		inflater = ((android.view.LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// Without this flag, the fragment's onCreateOptionsMenu is never called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	private void afterSetContentView_() {
		banner = ((LinearLayout) findViewById(R.id.garvevo_banner));
		contentView = findViewById(R.id.content_view);
		bundeslandSpinner = ((Spinner) findViewById(R.id.bundeslandSpinner));
		bezirkSpinner = ((Spinner) findViewById(R.id.bezirkSpinner));
		artSpinner = ((Spinner) findViewById(R.id.artSpinner));
		multiBezirkSelection = ((Button) findViewById(R.id.multiBezirkSelection));
		search = ((Button) findViewById(R.id.search));
		seekBarContainer = ((LinearLayout) findViewById(R.id.seekbarContainer));
		{
			View view = findViewById(R.id.multiBezirkSelection);
			// If the layout has no such button, the listener is skipped instead of failing.
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onBezirkSelection();
					}
				});
			}
		}
		{
			View view = findViewById(R.id.search);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onSearch();
					}
				});
			}
		}
		setup();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with attachToRoot false, because the fragment framework adds the view to the
		// container itself.
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.search, container, false);
		}
		afterSetContentView_();
		return contentView_;
	}

	public View findViewById(int id) {
		// Null before onCreateView, so every binding above has to run after it.
		if (contentView_ == null) {
			return null;
		}
		return contentView_.findViewById(id);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds this fragment's items to the host menu before the base class sees it.
		inflater.inflate(R.menu.fragment_search, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
}
