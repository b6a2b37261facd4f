package com.selvivex.kroneimmo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Builds the pager adapter from a Context and fills its layout inflater from that context's system
 * service. Instances are only created through getInstance_, and rebind swaps the context and
 * fetches the inflater again.
 */
public final class GalleryPagerAdater_ extends GalleryPagerAdater {

	private Context context_;

	private GalleryPagerAdater_(Context context) {
		context_ = context;
		init_();
	}

	public void afterSetContentView_() {
		if (!(context_ instanceof Activity)) {
		}
	}

	public View findViewById(int id) {
		Activity activity_ = (Activity) context_;
		return activity_.findViewById(id);
	}

	private void init_() {
		if ((context_ instanceof Activity)) {
			Activity activity_ = (Activity) context_;
		}
		inflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}

	public static GalleryPagerAdater_ getInstance_(Context context) {
		return new GalleryPagerAdater_(context);
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}
}
