/*
 * Close control for an ad, placed at the top right of a RelativeLayout parent. Every constructor
 * and setCloseIndicatorVisible rerun init, which reads the display size and density. It then
 * either lays out a transparent tappable area or, when the indicator is on, loads a normal and a
 * pressed image sized to the screen and shows them through a state selector. The two XML
 * constructors leave showIndicator false, so they always get the plain area. If an image cannot be
 * copied, the button is made invisible.
 */
package com.garvevo.mobilesdk.view.internal;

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

import java.io.IOException;
import java.text.MessageFormat;

public class DefaultCloseArea extends ImageButton {

	private enum ButtonResource {
		SIZE_18(18),
		SIZE_25(25),
		SIZE_33(33),
		SIZE_50(50),
		SIZE_100(100);

		private int size;

		ButtonResource(int size) {
			this.size = size;
		}

		/**
		 * Both placeholders take the same size, so SIZE_25 gives
		 * "garvevo_bitmaps/25x25_inactive.png". The alias adds a leading slash. All sizes stay
		 * below 1000, so MessageFormat inserts no grouping separator.
		 */
		private static final String MRAID_CLOSE_IMG_SOURCE = "garvevo_bitmaps/{0}x{1}_inactive.png";
		private static final String MRAID_CLOSE_IMG_ALIAS = "/garvevo_bitmaps/{0}x{1}_inactive.png";

		private static final String MRAID_CLOSE_IMG_SOURCE_PRESSED = "garvevo_bitmaps/{0}x{1}_active.png";
		private static final String MRAID_CLOSE_IMG_ALIAS_PRESSED = "/garvevo_bitmaps/{0}x{1}_active.png";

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


	private static final GarvevoLogger log = GarvevoLogger.getInstance(DefaultCloseArea.class);
	private float displayDensity;
	private AssetsUtils assetsUtils;
	private int displayHeightInPixels;
	private int displayWidthInPixels;

	private boolean showIndicator;

	/**
	 * showIndicator checks these screen tiers from largest to smallest; how they are ordered comes
	 * from ScreenSize.compareTo.
	 */
	private static final ScreenSize XLARGE = new ScreenSize(960, 720);
	private static final ScreenSize LARGE = new ScreenSize(640, 480);
	private static final ScreenSize NORMAL = new ScreenSize(470, 320);
	private static final ScreenSize SMALL = new ScreenSize(426, 320);

	public DefaultCloseArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DefaultCloseArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Only this constructor can turn the indicator on at creation; the flag is set before init so
	 * that init picks the indicator layout.
	 */
	public DefaultCloseArea(Context context, boolean showIndicator) {
		super(context);
		this.showIndicator = showIndicator;
		init();
	}
	
	/**
	 * Rebuilds from scratch: a new AssetsUtils, fresh display metrics and new layout params
	 * replace the old ones.
	 */
	public void setCloseIndicatorVisible(boolean visible) {
		showIndicator = visible;
		init();
	}

	private void showArea() {
		
		setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        // Truncates rather than rounds, unlike showIndicator: at density 1.33 this gives 66
        // pixels, where showIndicator gives 67.
        int buttonSize = (int) (50 * displayDensity);
        
		RelativeLayout.LayoutParams closeBtnLP = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		// Aligns to the parent's right edge with no margins; the rule only takes effect inside a
		// RelativeLayout.
		closeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

		setLayoutParams(closeBtnLP);
	}

	/**
	 * Adapt close button image to screen
	 *
	 * @throws IOException if a button image can't be copied
	 */
	private void showIndicator() throws IOException {
		// Button size is depending on screen size
		ButtonResource resources;
		// Built from the pixel height and then the width, the same order in which init logs them.
		final ScreenSize currentScreen = new ScreenSize(displayHeightInPixels, displayWidthInPixels);
		if (currentScreen.compareTo(XLARGE) >= 0) {
			resources = ButtonResource.SIZE_100;
		} else if (currentScreen.compareTo(LARGE) >= 0) {
			resources = ButtonResource.SIZE_50;
		} else if (currentScreen.compareTo(NORMAL) >= 0) {
			// The NORMAL and SMALL tiers both use SIZE_25, so only screens below SMALL get
			// SIZE_18.
			resources = ButtonResource.SIZE_25;
		} else if (currentScreen.compareTo(SMALL) >= 0) {
			resources = ButtonResource.SIZE_25;
		} else {
			resources = ButtonResource.SIZE_18;
		}
		log.d("Button size: " + resources.size);

		// Images for standard state

		final String closeBtnPath = assetsUtils.copyTextFromJarIntoAssetDir(resources.getSimpleResourceAlias(), resources.getSimpleResourceSource());
		final Bitmap closeBtnBitmap = BitmapFactory.decodeFile(closeBtnPath);
		final BitmapDrawable closeDrawable = new BitmapDrawable(closeBtnBitmap);


		// Images for pressed state
		final String closeBtnPressedPath = assetsUtils.copyTextFromJarIntoAssetDir(resources.getPressedResourceAlias(), resources.getPressedResourceSource());
		final Bitmap closeBtnPressedBitmap = BitmapFactory.decodeFile(closeBtnPressedPath);
		final BitmapDrawable closePressedDrawable = new BitmapDrawable(closeBtnPressedBitmap);

		// Create selector
		final StateListDrawable closeBtnSelector = new StateListDrawable();
		// Order matters: a StateListDrawable uses the first set that matches, and a pressed button
		// also matches ENABLED_STATE_SET, so the pressed image has to be added first.
		closeBtnSelector.addState(ImageButton.PRESSED_ENABLED_STATE_SET, closePressedDrawable);
		closeBtnSelector.addState(ImageButton.ENABLED_STATE_SET, closeDrawable);

		setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
		setImageDrawable(closeBtnSelector);

		final float scale = getContext().getResources().getDisplayMetrics().density;
		// The button box is 50 dp whichever image tier was chosen.
		final int buttonSize = (int) (50 * scale + 0.5f);

		final RelativeLayout.LayoutParams closeBtnLP = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		closeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// These margins are raw pixels, not scaled by density.
		closeBtnLP.topMargin = 5;
		closeBtnLP.rightMargin = 5;
		
		setLayoutParams(closeBtnLP);
	}

	/**
	 * Reads the display metrics, then lays out either the close indicator or the plain close area.
	 */
	private void init() {
		try {
			assetsUtils = new AssetsUtils(getContext());
			final DisplayMetrics metrics = new DisplayMetrics();
			final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
			// Height and width are taken from the default display, in pixels.
			displayHeightInPixels = windowManager.getDefaultDisplay().getHeight();
			displayWidthInPixels = windowManager.getDefaultDisplay().getWidth();
			displayDensity = metrics.density;
			log.d(displayHeightInPixels + "x" + displayWidthInPixels + ", dpi: " + metrics.densityDpi);
			if(showIndicator) {
				showIndicator();
			}
			else {
				showArea();
			}
		} catch (IOException e) {
			log.e("Failed to load close btn.", e);
			setVisibility(INVISIBLE);
		}
	}
}
