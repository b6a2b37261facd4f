/*
 * Callback fired when an image is touched.
 */
package com.selvivex.lib.widget;

public interface OnImageTouchedListener {
	void onImageTouched();
}
