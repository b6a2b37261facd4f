package com.selvivex.kroneimmo;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.FragmentArg;
import com.googlecode.androidannotations.annotations.ViewById;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvivex.kroneimmo.fragment.AbstractFragment;

/**
 * Shows one image from a URL and opens a zoomable view of it when tapped. create stores the URL
 * under the "url" argument key, which fills the url field; setImage loads it once the views are
 * bound, and onClick passes the same URL on.
 */
@EFragment(R.layout.gallery_item)
public class GalleryItemFragment extends AbstractFragment {

	@FragmentArg
	String url;

	@ViewById(R.id.gallery_item_image)
	ImageView imageView;

	@ViewById(R.id.gallery_item_frame)
	FrameLayout frame;

	public static GalleryItemFragment create(String url) {
		// The subclass is instantiated because it binds the annotated argument, view fields and
		// click handler.
		GalleryItemFragment f = new GalleryItemFragment_();
		Bundle b = new Bundle();
		// The key must match the field name url so the annotated argument is filled from it.
		b.putString("url", url);
		f.setArguments(b);
		return f;
	}

	@AfterViews
	public void setImage() {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	@Click(R.id.gallery_item_frame)
	public void onClick() {
		ZoomableImageActivity.start(getSupportActivity(), url);
	}
}
