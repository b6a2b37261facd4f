/*
 * Sets up GalleryItemFragment. onCreate reads the url argument before the base onCreate runs.
 * onCreateView takes the base view, or inflates one, and stores it in contentView_. It then binds
 * the image and frame and calls setImage. findViewById searches only inside contentView_, so every
 * lookup in afterSetContentView_ depends on that field being assigned first.
 */
package com.selvivex.kroneimmo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.holoeverywhere.LayoutInflater;

/**
 * Subclass of GalleryItemFragment that reads the "url" argument, inflates its layout, binds the
 * image, the frame and its click, then runs setImage.
 */
public final class GalleryItemFragment_ extends GalleryItemFragment {

	/**
	 * Root of this fragment's views; null until onCreateView runs.
	 */
	private View contentView_;

	private void init_(Bundle savedInstanceState) {
		injectFragmentArguments_();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	private void injectFragmentArguments_() {
		Bundle args_ = getArguments();
		// With no arguments, or without this key, url keeps its previous value.
		if (args_ != null && args_.containsKey("url")) {
			url = args_.getString("url");
		}
	}

	private void afterSetContentView_() {
		imageView = ((ImageView) findViewById(R.id.gallery_item_image));
		frame = ((FrameLayout) findViewById(R.id.gallery_item_frame));
		{
			// A tap on the frame calls the base onClick; if the layout has no such view, the
			// listener is skipped instead of failing.
			View view = findViewById(R.id.gallery_item_frame);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						GalleryItemFragment_.this.onClick();
					}
				});
			}
		}
		setImage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		// A view from the base class is used as is; otherwise gallery_item is inflated without
		// attaching, because the fragment framework adds it to the container.
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.gallery_item, container, false);
		}
		afterSetContentView_();
		return contentView_;
	}

	public View findViewById(int id) {
		if (contentView_ == null) {
			// Returns null before onCreateView, so lookups made earlier in the lifecycle find
			// nothing.
			return null;
		}
		return contentView_.findViewById(id);
	}
}
