package com.selvivex.kroneimmo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_anfrage)
public class AnfrageActivity extends AbstractActivity {

	@Extra(EXTRA_DATA)
	String data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	public void afterViews() {
		// Runs after the layout is set, so the fragment receives the extra injected into data. A
		// restored activity keeps the fragment it had, with the form as the user left it.
		if (getSupportFragmentManager().findFragmentByTag("ANFRAGE") == null)
			setFragment(AnfrageFragment.create(data), "ANFRAGE");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public static void start(Context ctx, String itemId) {
		Intent i = new Intent(ctx, AnfrageActivity_.class);
		i.putExtra(EXTRA_DATA, itemId);
		ctx.startActivity(i);
	}

}
