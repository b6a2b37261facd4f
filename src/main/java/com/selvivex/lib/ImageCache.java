package com.selvivex.lib;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageCache extends LruCache<String, Bitmap>{

	/**
	 * Size is counted in entries unless sizeOf is overridden, so 8388608 here is an entry limit.
	 */
	public ImageCache() {
		//Cache size: 8MB
		super(1024 * 1024 * 8);
	}
	
	@Override
	protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
			Bitmap newValue) {
	}

}
