/*
 * Gives DetailActivity the listing from the intent before the base onCreate runs. onCreate calls
 * init_ first, then the base onCreate, then setContentView. The setContentView override then looks
 * up the fragment in the newly inflated layout and calls setup.
 */
package com.selvivex.kroneimmo;

import android.content.Intent;
import android.os.Bundle;

import com.selvivex.kroneimmo.model.Immos;

/**
 * Subclass of DetailActivity that reads the listing extra, sets the layout (which holds the
 * DetailFragment_), binds the fragment and runs setup.
 */
public final class DetailActivity_ extends DetailActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so immo is already set when the base creation code runs.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
	}

	private void init_(Bundle savedInstanceState) {
		injectExtras_();
	}

	private void afterSetContentView_() {
		// The fragment only exists once super.setContentView has inflated the layout, which is why
		// this runs from the override.
		fragment = ((DetailFragment) getSupportFragmentManager().findFragmentById(R.id.activity_detail_fragment));
		setup();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		afterSetContentView_();
	}

	private void injectExtras_() {
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null && extras_.containsKey(EXTRA_DATA)) {
			// When the key is absent, immo keeps its previous value.
			immo = ((Immos) extras_.getSerializable(EXTRA_DATA));
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Reads the extras again, so a replaced intent also updates immo.
		injectExtras_();
	}
}
