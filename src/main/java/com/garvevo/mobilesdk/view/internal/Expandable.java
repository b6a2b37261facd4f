/*
 * Collapses an expanded view, returning layout parameters, and handles orientation changes, which
 * may throw ResizeException.
 */
package com.garvevo.mobilesdk.view.internal;

import android.view.ViewGroup;

public interface Expandable {

	public ViewGroup.LayoutParams closeExpand();
	public void onOrientationChanged(int orientationFromMRAID) throws ResizeException;
}
