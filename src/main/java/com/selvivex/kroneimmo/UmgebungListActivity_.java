package com.selvivex.kroneimmo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvivex.kroneimmo.model.Immos;

import java.util.ArrayList;

/**
 * Subclass of UmgebungListActivity: the adapter and the listings extra are injected, then
 * afterInject runs, all before the base onCreate; after the layout is set the list and its click
 * are bound and afterViews runs.
 */
public final class UmgebungListActivity_ extends UmgebungListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list_layout);
	}

	private void init_(Bundle savedInstanceState) {
		injectExtras_();
		adapter = SearchAdapter_.getInstance_(this);
		// afterInject sees the extra and the adapter, but no views. It runs before super.onCreate
		// and before any layout.
		afterInject();
	}

	private void afterSetContentView_() {
		list = ((ListView) findViewById(R.id.list));
		{
			AdapterView<?> view = ((AdapterView<?>) findViewById(R.id.list));
			if (view != null) {
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						onDetailView(((Immos) parent.getAdapter().getItem(position)));
					}
				});
			}
		}
		((SearchAdapter_) adapter).afterSetContentView_();
		// Runs after the list, its click and the adapter's views are bound.
		afterViews();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		afterSetContentView_();
	}

	@SuppressWarnings("unchecked")
	private void injectExtras_() {
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null && extras_.containsKey("extra_data")) {
			// The extra must hold an ArrayList of Immos. The cast is unchecked, so a wrong element
			// type only shows when an element is used.
			immos = ((ArrayList<Immos>) extras_.getSerializable("extra_data"));
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		injectExtras_();
	}
}
