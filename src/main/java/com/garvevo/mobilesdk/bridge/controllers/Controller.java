package com.garvevo.mobilesdk.bridge.controllers;

import android.content.Context;

import com.garvevo.mobilesdk.bridge.JSBridgeInjectionBuilderFactory;

/**
 * Base of the bridge controllers: each serves one part of the page's API and injects its changes
 * through builders from the bridge's injection builder factory.
 */
public abstract class Controller {

	/**
	 * A position and size, in pixels unless said otherwise.
	 */
	public static class Dimensions {
		/**
		 * Public fields that the controllers fill and read directly.
		 */
		public int x, y, width, height;
	}

	protected Context mContext;
	/**
	 * Null until the bridge sets it, so subclasses must not build injections before then.
	 */
	protected JSBridgeInjectionBuilderFactory jsBridgeInjectionBuilderFactory;

	public Controller(Context context) {
		this.mContext = context;
	}

	/**
	 * Set from the bridge once it is created, so injections use the bridge's size unit.
	 */
	public void setJSBridgeInjectionBuilderFactory(JSBridgeInjectionBuilderFactory factory) {
		this.jsBridgeInjectionBuilderFactory = factory;
	}

	/**
	 * Stops every listener the controller has started.
	 */
	public abstract void stopAllListeners();
}
