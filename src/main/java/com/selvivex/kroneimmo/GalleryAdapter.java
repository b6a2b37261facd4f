package com.selvivex.kroneimmo;

import android.view.LayoutInflater;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.SystemService;

/**
 * Bean behind GalleryAdapter_; nothing in the app uses it (the detail gallery is
 * GalleryPagerAdater).
 */
@EBean
public class GalleryAdapter {

	@SystemService
	LayoutInflater li;
}
