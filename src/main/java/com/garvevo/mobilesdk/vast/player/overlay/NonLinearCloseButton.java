/*
 * Shows a close control for a non-linear overlay ad as a text view whose background switches among
 * three scaled bitmaps by pressed and enabled state. At construction it picks a bitmap size from
 * the screen dimensions, loads the images through AssetsUtils, and starts disabled with the text
 * "0". Once attached to a window it may start a countdown clock that shows the remaining seconds
 * and enables the button when it finishes. Clock callbacks post their text and enable changes back
 * onto the view, and pause, resume and stop act on that clock.
 */
package com.garvevo.mobilesdk.vast.player.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.utils.AssetsUtils;
import com.garvevo.mobilesdk.vast.NonLinearConfiguration;
import com.garvevo.mobilesdk.view.internal.ScreenSize;

import java.io.IOException;
import java.text.MessageFormat;

public class NonLinearCloseButton extends TextView {

	private static final GarvevoLogger LOGGER = GarvevoLogger
			.getInstance(NonLinearCloseButton.class);

	/**
	 * Screen thresholds, listed largest first, that initButton compares the current size against
	 * to choose a bitmap size.
	 */
	private static final ScreenSize XLARGE = new ScreenSize(960, 720);
	private static final ScreenSize LARGE = new ScreenSize(640, 480);
	private static final ScreenSize NORMAL = new ScreenSize(470, 320);
	private static final ScreenSize SMALL = new ScreenSize(426, 320);

	private NonLinearConfiguration nonLinearConfig;

	private Drawable btnNormal;

	private Drawable btnActive;

	private Drawable btnEmpty;

	private NonLinearOverlayClock timerClock;

	private DisplayMetrics metrics = new DisplayMetrics();

	/**
	 * Field initializers run after super(context), so getContext() already returns the context
	 * here.
	 */
	private WindowManager windowManager = (WindowManager) getContext()
			.getSystemService(Context.WINDOW_SERVICE);
	private AssetsUtils assetsUtils;

	/**
	 * Each constant is a button size in dp; SIZE_33 yields
	 * "garvevo_bitmaps/nonlinear_close_33x33.png", and each alias is the same path with a leading
	 * slash.
	 */
	private enum BackgroundResource {
		SIZE_25(25), SIZE_50(50), SIZE_33(33);

		private int size;

		BackgroundResource(final int size) {
			this.size = size;
		}

		private static final String NON_LINEAR_ACTIVE_SOURCE = "garvevo_bitmaps/nonlinear_close_{0}x{1}_active.png";

		private static final String NON_LINEAR_NORMAL_SOURCE = "garvevo_bitmaps/nonlinear_close_{0}x{1}.png";

		private static final String NON_LINEAR_EMPTY_SOURCE = "garvevo_bitmaps/nonlinear_close_{0}x{1}_empty.png";

		private static final String NON_LINEAR_ACTIVE_ALIAS = "/garvevo_bitmaps/nonlinear_close_{0}x{1}_active.png";

		private static final String NON_LINEAR_NORMAL_ALIAS = "/garvevo_bitmaps/nonlinear_close_{0}x{1}.png";

		private static final String NON_LINEAR_EMPTY_ALIAS = "/garvevo_bitmaps/nonlinear_close_{0}x{1}_empty.png";

		public String getActiveSource() {
			return MessageFormat.format(NON_LINEAR_ACTIVE_SOURCE,
					new Object[] { size, size });
		}

		public String getNormalSource() {
			return MessageFormat.format(NON_LINEAR_NORMAL_SOURCE,
					new Object[] { size, size });

		}

		public String getEmptySource() {
			return MessageFormat.format(NON_LINEAR_EMPTY_SOURCE, new Object[] {
					size, size });
		}

		public String getActiveAlias() {
			return MessageFormat.format(NON_LINEAR_ACTIVE_ALIAS, new Object[] {
					size, size });

		}

		public String getNormalAlias() {
			return MessageFormat.format(NON_LINEAR_NORMAL_ALIAS, new Object[] {
					size, size });
		}

		public String getEmptyAlias() {
			return MessageFormat.format(NON_LINEAR_EMPTY_ALIAS, new Object[] {
					size, size });

		}
	}

	public NonLinearCloseButton(Context context, NonLinearConfiguration config) {
		super(context);
		// Metrics must be filled before initButton, because getDrawableResource scales by
		// metrics.density.
		windowManager.getDefaultDisplay().getMetrics(metrics);
		assetsUtils = new AssetsUtils(context);
		nonLinearConfig = config;
		initButton();
	}

	private void initButton() {
		try {
			ScreenSize currentScreenSize = getCurrentScreenSize();

			BackgroundResource backgroundResource;
			// At or above XLARGE picks 50 dp, at or above LARGE picks 33 dp, and anything smaller
			// picks 25 dp.
			if (currentScreenSize.compareTo(XLARGE) >= 0) {
				backgroundResource = BackgroundResource.SIZE_50;
			} else if (currentScreenSize.compareTo(LARGE) >= 0) {
				backgroundResource = BackgroundResource.SIZE_33;
			} else {
				backgroundResource = BackgroundResource.SIZE_25;
			}

			LOGGER.d("Button size: " + backgroundResource.size);

			btnNormal = getDrawableResource(backgroundResource.getNormalAlias(), backgroundResource.getNormalSource(), backgroundResource.size);

			btnActive = getDrawableResource(
					backgroundResource.getActiveAlias(),
					backgroundResource.getActiveSource(), backgroundResource.size);

			btnEmpty = getDrawableResource(backgroundResource.getEmptyAlias(), backgroundResource.getEmptySource(),backgroundResource.size);

			StateListDrawable closeBtnSelector = new StateListDrawable();

			// StateListDrawable uses the first matching state set, so pressed-and-enabled must be
			// added before plain enabled; disabled shows the empty bitmap.
			closeBtnSelector.addState(ImageButton.PRESSED_ENABLED_STATE_SET,
					btnActive);
			closeBtnSelector.addState(ImageButton.ENABLED_STATE_SET, btnNormal);
			closeBtnSelector.addState(
					new int[] { -android.R.attr.state_enabled }, btnEmpty);

			this.setBackgroundDrawable(closeBtnSelector);

			// The button stays disabled, and so unclickable in look, until the countdown ends.
			this.setEnabled(false);
			this.setText("0");
			this.setTextColor(Color.WHITE);
			this.setGravity(Gravity.CENTER);
		} catch (Exception e) {
			LOGGER.e("Failed to load close btn.", e);
			// Any load or decode failure hides the button while it still takes up its layout
			// space.
			setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The null check keeps a re-attach from starting a second clock; stop() clears it so a
		// later attach builds a fresh one.
		if (timerClock == null) {
			int secondsUntilDissmissible = nonLinearConfig.getSecondsUntilDismissible();
			int adDuration = nonLinearConfig.getDuration();

			// A delay at or beyond the ad length becomes -10 and then half the duration: duration
			// 30 with delay 45 gives 15 seconds. Values below -1 are also halved, while exactly -1
			// matches neither branch and leaves the button disabled showing "0".
			if (secondsUntilDissmissible >= adDuration) {
				secondsUntilDissmissible = -10;
			}
			
			if (secondsUntilDissmissible == -10) {
				secondsUntilDissmissible = adDuration / 2;
			} else if (secondsUntilDissmissible < -1) {
				secondsUntilDissmissible = adDuration / 2;
			} 

			// A positive delay runs a countdown in milliseconds; zero enables the button at once.
			if (secondsUntilDissmissible > 0) {
				setText(secondsUntilDissmissible + "");
				timerClock = new NonLinearOverlayClock(
						secondsUntilDissmissible * 1000) {
					@Override
					public void onTick(final long millisUntilFinished) {
						NonLinearCloseButton.this.post(new Runnable() {
							@Override
							public void run() {
								// Integer division truncates, so 4500 ms left shows "4".
								NonLinearCloseButton.this
										.setText((int) (millisUntilFinished / 1000)
												+ "");
							}
						});

					}

					@Override
					public void onFinish() {
						NonLinearCloseButton.this.post(new Runnable() {
							@Override
							public void run() {
								NonLinearCloseButton.this.enableButton();
							}
						});
					}
				};
				timerClock.start();
			} else if (secondsUntilDissmissible == 0) {
				enableButton();
			}
		}
	}

	private void enableButton() {
		// Clearing the text leaves only the enabled bitmap visible.
		this.setText("");
		this.setEnabled(true);
	}

	public void pause() {
		if (timerClock != null)
			timerClock.pause();
	}

	public void resume() {
		// Resuming calls start() again on the existing clock instead of building a new one.
		if (timerClock != null)
			timerClock.start();
	}

	public void stop() {
		if (timerClock != null) {
			timerClock.stop();
			timerClock = null;
		}
	}

	private Drawable getDrawableResource(String alias, String source, int size) throws IOException {
		// The bitmap is copied out to a file path and decoded from there; a null decode makes
		// createScaledBitmap throw, which initButton catches.
		String bitmapAssetPath = assetsUtils.copyTextFromJarIntoAssetDir(alias, source);
		Bitmap bmp = BitmapFactory.decodeFile(bitmapAssetPath);
		// Converts dp to pixels: 33 dp at density 2.0 gives a 66x66 bitmap.
		Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, (int) (size * metrics.density), (int) (size * metrics.density), true);
		BitmapDrawable bmpDrawable = new BitmapDrawable(scaledBmp);
		Log.d("CLOSE","bmp: " + scaledBmp.getWidth() + "x" + scaledBmp.getHeight());
		return bmpDrawable;
	}
	
	private ScreenSize getCurrentScreenSize() {
		int height = windowManager.getDefaultDisplay().getHeight();
		int width = windowManager.getDefaultDisplay().getWidth();

		LOGGER.d(height + "x" + width + ", dpi: " + metrics.densityDpi);

		// Height is passed first, matching the (height, width) order the thresholds are compared
		// in.
		return new ScreenSize(height, width);
	}
}
