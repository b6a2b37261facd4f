package com.selvivex.kroneimmo;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Subclass of MainActivity that sets its layout, binds its views and menu, then runs setup.
 */
public final class MainActivity_ extends MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	private void init_(Bundle savedInstanceState) {
	}

	private void afterSetContentView_() {
		// android.R.id.content is the framework frame that holds the inflated layout.
		content = ((FrameLayout) findViewById(android.R.id.content));
		// setup runs after content is bound.
		setup();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		afterSetContentView_();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		// The menu is inflated before super, so the base class can still change or add items.
		menuInflater.inflate(R.menu.activity_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass gets the first chance at the item, as AndroidAnnotations 2.x does.
		if (super.onOptionsItemSelected(item)) {
			return true;
		}
		// Only menu_impressum is handled here. Other items return false.
		if (item.getItemId() == R.id.menu_impressum) {
			impressum();
			return true;
		}
		return false;
	}
}
