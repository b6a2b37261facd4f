/*
 * Declares a list adapter that also accepts objects appended one at a time.
 */
package com.commonsware.cwac.endless;

import android.widget.ListAdapter;

public interface WrappingAdapter<T> extends ListAdapter {
	void append(T object);
}
