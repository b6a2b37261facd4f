/*
 * Sets up DetailMapActivity in a fixed order. init_ reads the listing extra before the base
 * onCreate runs. setContentView then inflates the layout, and its override binds the map fragment
 * and calls setup. The nested builder writes the listing under the same literal key that
 * injectExtras_ reads, so the two strings must stay equal.
 */
package com.selvivex.kroneimmo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selvivex.kroneimmo.fragment.DetailMapFragment;
import com.selvivex.kroneimmo.model.Immos;

/**
 * Subclass of DetailMapActivity that reads the listing extra, sets the layout (which holds the
 * DetailMapFragment_), binds the fragment and runs setup. Start it through intent(context).
 */
public final class DetailMapActivity_ extends DetailMapActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_map);
	}

	private void init_(Bundle savedInstanceState) {
		injectExtras_();
	}

	private void afterSetContentView_() {
		// findFragmentById can only see the fragment after the layout is inflated, so this runs
		// after super.setContentView.
		fragment = ((DetailMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_detail_map_fragment));
		setup();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		afterSetContentView_();
	}

	private void injectExtras_() {
		Bundle extras_ = getIntent().getExtras();
		// A missing key leaves immo at its previous value.
		if (extras_ != null && extras_.containsKey("extra_data")) {
			immo = ((Immos) extras_.getSerializable("extra_data"));
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		injectExtras_();
	}

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	public static class IntentBuilder_ {

		private final Context context_;
		private final Intent intent_;

		public IntentBuilder_(Context context) {
			context_ = context;
			// The intent targets this subclass, so the extra injection above runs when the
			// activity starts.
			intent_ = new Intent(context, DetailMapActivity_.class);
		}

		/**
		 * Returns the builder for chaining, as in intent(ctx).immo(x).start().
		 */
		public IntentBuilder_ immo(Immos immo) {
			intent_.putExtra("extra_data", immo);
			return this;
		}

		public void start() {
			// If immo was never called, the activity starts without the extra and immo keeps its
			// default.
			context_.startActivity(intent_);
		}
	}
}
