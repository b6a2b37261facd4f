/*
 * Supplies pages for a view pager, one inflated image page per URL. setUrls replaces the list and
 * refreshes the pager; instantiateItem loads each image and tags the frame with its position. A
 * tap on a page passes that position to the OpenImage callback, which must be set before any page
 * is tapped.
 */
package com.selvivex.kroneimmo;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.SystemService;
import com.nostra13.universalimageloader.core.ImageLoader;

@EBean
public class GalleryPagerAdater extends PagerAdapter {

	@SystemService
	LayoutInflater inflater;

	private OpenImage openImage;

	String[] urls;

	public void setOpenImage(OpenImage openImage) {
		this.openImage = openImage;
	}

	public void setUrls(String[] urls) {
		this.urls = urls;
		notifyDataSetChanged();
	}

	public String getUrl(int pos) {
		return urls[pos];
	}

	@Override
	public int getCount() {
		// A null array means no pages have been set yet, so the count is zero.
		return urls == null ? 0 : urls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so plain identity is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String url = urls[position];
		View view = inflater.inflate(R.layout.gallery_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.gallery_item_image);
		FrameLayout frame = (FrameLayout) view.findViewById(R.id.gallery_item_frame);
		// Storing the position on the frame lets the click listener know which page was tapped,
		// e.g. 3 for the fourth URL.
		frame.setTag(position);
		frame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Integer pos = (Integer) v.getTag();
				// The position is passed unchanged to the callback, which can read the URL back
				// through getUrl.
				openImage.openImage(pos);
			}
		});
		ImageLoader.getInstance().displayImage(url, iv);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
	}

	/**
	 * Callback that receives the index of the tapped page.
	 */
	public interface OpenImage {
		void openImage(int pos);
	}

}
