/*
 * Strategy that turns an image file into a Bitmap for DownloadViewBinder.
 */
package com.selvivex.lib;

import android.graphics.Bitmap;

import java.io.File;

public interface ImageLoader {

	public Bitmap loadImage(File file);
}
