/*
 * Builds SearchResultListActivity around a single search adapter. init_ reads the search
 * parameters and creates the adapter before the base onCreate, so both exist when it runs. After
 * the layout is inflated, the override binds the list, banner and empty text, sends list taps to
 * onDetail and lets the adapter bind its own views. Only then does it call setup. Menu items reach
 * the home and sort actions only after the base class declines them.
 */
package com.selvivex.kroneimmo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.selvivex.kroneimmo.model.Immos;

/**
 * Subclass of SearchResultListActivity that reads the "extra_param" extra and makes the adapter
 * before the base onCreate, binds views, the list click and the menu, then runs setup.
 */
public final class SearchResultListActivity_ extends SearchResultListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
	}

	private void init_(Bundle savedInstanceState) {
		injectExtras_();
		// Created here so the adapter exists before the base onCreate and before its
		// afterSetContentView_ is called from the view binding.
		adapter = SearchAdapter_.getInstance_(this);
	}

	private void afterSetContentView_() {
		list = ((ListView) findViewById(R.id.list));
		banner = ((LinearLayout) findViewById(R.id.garvevo_banner));
		emptyView = ((TextView) findViewById(R.id.empty_list_view_text));
		{
			AdapterView<?> view = ((AdapterView<?>) findViewById(R.id.list));
			if (view != null) {
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Takes the item by position from the list's own adapter; the cast needs
						// that adapter to hold Immos objects.
						onDetail(((Immos) parent.getAdapter().getItem(position)));
					}
				});
			}
		}
		((SearchAdapter_) adapter).afterSetContentView_();
		// Runs last, so setup sees every bound view and the adapter's own views in place.
		setup();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		afterSetContentView_();
	}

	private void injectExtras_() {
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null && extras_.containsKey(EXTRA_PARAM)) {
			// Without the extra, param keeps its previous value.
			param = ((SearchDetailParam) extras_.getSerializable(EXTRA_PARAM));
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		injectExtras_();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.activity_search_result_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base class gets the first chance; home and sort are handled here only if it returns
		// false.
		if (super.onOptionsItemSelected(item)) {
			return true;
		}
		int itemId_ = item.getItemId();
		if (itemId_ == android.R.id.home) {
			goHome();
			return true;
		}
		if (itemId_ == R.id.action_sort) {
			changeSortOrder();
			return true;
		}
		// Items that nobody handles return false, leaving them to the system.
		return false;
	}
}
