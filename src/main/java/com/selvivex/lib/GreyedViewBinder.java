/*
 * Binds list rows whose FrameLayout shows whether an item exists: a false value lays a grey
 * foreground over the frame and a true value clears it. Every other view is handed to
 * DownloadViewBinder.
 */
package com.selvivex.lib;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.util.List;
import java.util.Map;

public class GreyedViewBinder extends DownloadViewBinder {
	private List<Map<String, Object>> data;
	public static final String EXISTS = "exists";
	public GreyedViewBinder(Activity ctx, List<Map<String, Object>> data,
			File downloadDir,ImageLoader imageLoader,int progressResourceId) {
		super(ctx, downloadDir,imageLoader,progressResourceId);
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		if (view instanceof FrameLayout) {
			  // For a FrameLayout the bound value must be a Boolean; a null or any other type
			  // throws here.
			  boolean exists = ((Boolean) data).booleanValue();
			  FrameLayout parent = (FrameLayout) view;
			  if(!exists)
				  Utils.setGreyForgroundFrameLayout(parent);
			  else
				  parent.setForeground(null);
			  // Returning true marks the view as bound, so it is not passed on to the parent
			  // binder.
			  return true;
       }
		return super.setViewValue(view, data, textRepresentation);
	}
}
