package com.selvivex.kroneimmo;

/**
 * Runs init_ before the application's own startup in onCreate.
 */
public final class KroneImmoApp_ extends KroneImmoApp {

	private void init_() {
	}

	@Override
	public void onCreate() {
		init_();
		super.onCreate();
	}
}
