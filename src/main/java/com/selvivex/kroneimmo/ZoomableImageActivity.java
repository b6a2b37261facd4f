/*
 * Shows one remote image full screen in a zoomable view on a black background. start launches it
 * with the URL as an extra. onCreate builds the view in code and asks the shared image loader for
 * the bitmap, which is set only when loading completes; until then, or if loading fails, the
 * screen stays black.
 */
package com.selvivex.kroneimmo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.Fullscreen;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.selvivex.lib.TailoredSherlockFragmentActivity;
import com.selvivex.lib.widget.ZoomableImageView;

@EActivity
@Fullscreen
public class ZoomableImageActivity extends
		TailoredSherlockFragmentActivity 
{
	@Extra
	String url;
	
	ZoomableImageView imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		imageView = new ZoomableImageView(this);
		setContentView(imageView);
		imageView.setBackgroundColor(Color.BLACK);

		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(
					String imageUri, android.view.View view, Bitmap loadedImage) 
			{
				imageView.setImageBitmap(loadedImage);
			}
		});
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	//
	// Static API
	//
	public static void start(Context ctx, String url)
	{
		final Intent i = new Intent(ctx, ZoomableImageActivity_.class);
		// The key must match the url field that the Extra annotation fills.
		i.putExtra("url", url);
		ctx.startActivity(i);
	}
}
