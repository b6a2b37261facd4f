package com.selvivex.lib;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageCache extends LruCache<String, Bitmap>{

	/**
	 * Size is counted in bytes by sizeOf.
	 */
	public ImageCache() {
		//Cache size: 8MB
		super(1024 * 1024 * 8);
	}
	
	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getRowBytes() * value.getHeight();
	}
	
	@Override
	protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
			Bitmap newValue) {
	}

}
