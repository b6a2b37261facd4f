/*
 * Base for list adapters that adds a static text-filling helper.
 */
package com.selvivex.lib.list;

import android.view.View;
import android.widget.TextView;

public abstract class BaseAdapter extends android.widget.BaseAdapter {

	/**
	 * Quietly does nothing when the view has no TextView with that id.
	 */
	public static void t(View view, int res, String text) {
		TextView tv = (TextView) view.findViewById(res);
		if (tv != null) tv.setText(text);
	}
}
