package com.selvivex.kroneimmo;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Subclass of ZoomableImageActivity that goes full screen and reads the "url" extra before the
 * base onCreate, which uses it.
 */
public final class ZoomableImageActivity_ extends ZoomableImageActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	private void init_(Bundle savedInstanceState) {
		// Set before super.onCreate, so the window is already full screen when the base class
		// builds its content.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		injectExtras_();
	}

	private void injectExtras_() {
		Bundle extras_ = getIntent().getExtras();
		// The base onCreate uses url. Without the extra it stays unset.
		if (extras_ != null && extras_.containsKey("url")) {
			url = extras_.getString("url");
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		injectExtras_();
	}
}
