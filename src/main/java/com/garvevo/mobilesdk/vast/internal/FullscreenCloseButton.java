/*
 * An ImageButton that serves as the close control for fullscreen video. Each init reads the
 * display size and density. With the indicator on, it picks a bitmap size tier from the screen
 * dimensions and copies the normal and pressed images from the jar into the asset directory. It
 * then builds a pressed/enabled selector and places a 50dp button at the parent's top right. With
 * the indicator off, it becomes a transparent 50dp touch area aligned to the parent's left. Both
 * paths set RelativeLayout params. If an image fails to load, the button goes invisible.
 */
package com.garvevo.mobilesdk.vast.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.utils.AssetsUtils;
import com.garvevo.mobilesdk.view.internal.ScreenSize;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * Extension of the ImageButton used in order
 * to display an indicator of the fullscreen close
 * operation.
 *
 */
public class FullscreenCloseButton extends ImageButton {

	private static final GarvevoLogger log = GarvevoLogger.getInstance(FullscreenCloseButton.class);

	/**
	 * Stays false for the two XML constructors, so they produce the transparent area with no
	 * image.
	 */
	private boolean showIndicator;

	public FullscreenCloseButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public FullscreenCloseButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public FullscreenCloseButton(Context context, boolean showIndicator) {
		super(context);
		this.showIndicator = showIndicator;

		init();
	}

	public void setCloseIndicatorVisible(boolean visible) {
		showIndicator = visible;

		// Runs init again, which rereads the display metrics and replaces both the drawable and
		// the layout params.
		init();
	}


	private void init() {


		try {

			// The metric fields and assetsUtils are filled in here. showArea and showIndicator
			// read them, so they must run after init.
			assetsUtils = new AssetsUtils(getContext());
			// fetches the screen density dpi from the device
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
			// These are the pixel dimensions of the default display, gathered in height, width
			// order for the ScreenSize built in showIndicator.
			displayHeightInPixels = windowManager.getDefaultDisplay().getHeight();
			displayWidthInPixels = windowManager.getDefaultDisplay().getWidth();
			displayDensity = metrics.density;

			log.d(displayHeightInPixels + "x" + displayWidthInPixels + ", dpi: " + metrics.densityDpi);
			if (showIndicator) {
				showIndicator();
			} else {
				showArea();
			}
		} catch (IOException e) {
			log.e("Failed to load close btn.", e);
			// Set the button visibility to INVISIBLE. This preserves the layout.
			this.setVisibility(INVISIBLE);
		}

	}

	private void showArea() {
		setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));

		// Truncating cast: a density of 2.0 gives 100 px, and a density of 1.33 gives 66.5, which
		// becomes 66.
		int buttonSize = (int) (50*displayDensity);
		RelativeLayout.LayoutParams closeBtnLP = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		closeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		this.setLayoutParams(closeBtnLP);
	}

	private void showIndicator() throws IOException {
		// Transforms the X close button into drawable.
		ScreenSize currentScreen = new ScreenSize(displayHeightInPixels, displayWidthInPixels);


		ButtonResource resources; 
		// Tiers are checked from the largest down, and the first threshold the screen compares at
		// or above wins. NORMAL and SMALL both give SIZE_25. A screen below SMALL gives SIZE_18.
		if(currentScreen.compareTo(XLARGE) >= 0) {
			resources = ButtonResource.SIZE_100;
		} else if(currentScreen.compareTo(LARGE) >= 0) {
			resources = ButtonResource.SIZE_50;
		} else if(currentScreen.compareTo(NORMAL) >= 0) {
			resources = ButtonResource.SIZE_25;
		} else if(currentScreen.compareTo(SMALL) >= 0) {
			resources = ButtonResource.SIZE_25;
		} else {
			resources = ButtonResource.SIZE_18;
		}

		log.d("Button size: " + resources.size);

		// The alias and source strings for the chosen size go to the copy call. The path it
		// returns is decoded from disk into a Bitmap.
		String closeBtnPath = assetsUtils.copyTextFromJarIntoAssetDir(resources.getSimpleResourceAlias(), resources.getSimpleResourceSource());
		Bitmap closeBtnBitmap = BitmapFactory.decodeFile(closeBtnPath);
		BitmapDrawable closeDrawable = new BitmapDrawable(closeBtnBitmap);

		String closeBtnPressedPath = assetsUtils.copyTextFromJarIntoAssetDir(resources.getPressedResourceAlias(), resources.getPressedResourceSource());
		Bitmap closeBtnPressedBitmap = BitmapFactory.decodeFile(closeBtnPressedPath);
		BitmapDrawable closePressedDrawable = new BitmapDrawable(closeBtnPressedBitmap);

		// Creates a selector and adds the normal and pressed states.
		StateListDrawable closeBtnSelector = new StateListDrawable();
		// StateListDrawable uses the first state set that matches. The pressed entry must come
		// before the plain enabled one, or the enabled entry would also match while the button is
		// pressed.
		closeBtnSelector.addState(PRESSED_ENABLED_STATE_SET, closePressedDrawable);
		closeBtnSelector.addState(ENABLED_STATE_SET, closeDrawable);


		// Makes the background of this button transparent
		setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
		setImageDrawable(closeBtnSelector);

		// Calculates the exact number of pixels based on the screen density.
		float density = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds rather than truncates: a density of 1.33 gives 66.5 +
		// 0.5, which becomes 67 px. Density is read again from resources here instead of from
		// displayDensity.
		int buttonSize = (int)((50*density)+0.5f);

		RelativeLayout.LayoutParams closeBtnLP = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		closeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeBtnLP.topMargin = 5; // Top margin is not dependent on the screen density.
		closeBtnLP.rightMargin = 5; // Right margin is not dependent on the screen density.
		this.setLayoutParams(closeBtnLP);	
	}

	private enum ButtonResource {

		SIZE_18(18),
		SIZE_25(25),
		SIZE_33(33),
		SIZE_50(50),
		SIZE_100(100);

		/**
		 * Fills both placeholders of every pattern below, so each image name is square.
		 */
		private int size;

		private ButtonResource(int size) {
			this.size = size;
		}


		/**
		 * Both placeholders receive size, e.g. SIZE_25 gives
		 * "garvevo_bitmaps/fullscreen_exit_25x25.png". MessageFormat groups digits from 1000 up, so
		 * sizes must stay below that.
		 */
		private static final String MRAID_CLOSE_IMG_SOURCE = "garvevo_bitmaps/fullscreen_exit_{0}x{1}.png";

		/**
		 * Same relative path as the source pattern, but with a leading slash.
		 */
		private static final String MRAID_CLOSE_IMG_ALIAS = "/garvevo_bitmaps/fullscreen_exit_{0}x{1}.png";

		private static final String MRAID_CLOSE_IMG_SOURCE_PRESSED = "garvevo_bitmaps/fullscreen_exit_{0}x{1}.png";

		private static final String MRAID_CLOSE_IMG_ALIAS_PRESSED = "/garvevo_bitmaps/fullscreen_exit_{0}x{1}.png";

		public String getSimpleResourceSource() {
			return MessageFormat.format(MRAID_CLOSE_IMG_SOURCE, size, size);
		}

		public String getSimpleResourceAlias() {
			return MessageFormat.format(MRAID_CLOSE_IMG_ALIAS, size, size);
		}

		public String getPressedResourceSource() {
			return MessageFormat.format(MRAID_CLOSE_IMG_SOURCE_PRESSED, size, size);
		}

		public String getPressedResourceAlias() {
			return MessageFormat.format(MRAID_CLOSE_IMG_ALIAS_PRESSED, size, size);
		}
	}

	private AssetsUtils assetsUtils;
	private int displayWidthInPixels;
	private int displayHeightInPixels;
	private float displayDensity;

	/**
	 * Tier thresholds, given in the same argument order as the screen built in showIndicator,
	 * height before width. Their ordering comes entirely from ScreenSize.compareTo.
	 */
	private static final ScreenSize XLARGE = new ScreenSize(960, 720);

	private static final ScreenSize LARGE = new ScreenSize(640, 480);

	private static final ScreenSize NORMAL = new ScreenSize(470, 320);

	private static final ScreenSize SMALL = new ScreenSize(426, 320);
}
