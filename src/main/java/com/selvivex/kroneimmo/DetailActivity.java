/*
 * Shows one listing: the Immos passed as an intent extra is handed to the detail fragment declared
 * in the layout, and the action bar gets an up button that AbstractActivity turns into finish.
 */
package com.selvivex.kroneimmo;

import android.content.Context;
import android.content.Intent;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.FragmentById;
import com.selvivex.kroneimmo.model.Immos;

@EActivity(R.layout.activity_detail)
public class DetailActivity extends AbstractActivity {

	@FragmentById(R.id.activity_detail_fragment)
	DetailFragment fragment;

	@Extra(EXTRA_DATA)
	Immos immo;

	/**
	 * Runs after the layout is set, so the fragment found by id exists when it receives the data.
	 */
	@AfterViews
	public void setup() {
		fragment.setData(immo);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public static void start(Context ctx, Immos immo) {
		Intent i = new Intent(ctx, DetailActivity_.class);
		// This putExtra call compiles only because Immos is Parcelable or Serializable.
		i.putExtra(EXTRA_DATA, immo);
		ctx.startActivity(i);
	}
}
