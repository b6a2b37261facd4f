package com.selvivex.kroneimmo;

import android.content.Intent;
import android.os.Bundle;

/**
 * Subclass of AnfrageActivity that reads the item id extra, sets the layout and runs
 * afterViews, which adds the form fragment.
 */
public final class AnfrageActivity_ extends AnfrageActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, so the base onCreate already sees data.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anfrage);
	}

	private void init_(Bundle savedInstanceState) {
		injectExtras_();
	}

	private void afterSetContentView_() {
		afterViews();
	}

	@Override
	public void setContentView(int layoutResID) {
		// afterViews runs every time a layout is set, not only once.
		super.setContentView(layoutResID);
		afterSetContentView_();
	}

	private void injectExtras_() {
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null && extras_.containsKey(EXTRA_DATA)) {
			data = extras_.getString(EXTRA_DATA);
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		injectExtras_();
	}
}
