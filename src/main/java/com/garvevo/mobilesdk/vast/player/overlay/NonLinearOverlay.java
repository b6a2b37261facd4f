/*
 * Displays a non-linear ad as an image overlay whose life is timed by a countdown clock and a
 * NonLinearCloseButton, both built from the creative's NonLinearConfiguration. The constructor
 * starts the image download at once, so the callback has to be set before the load finishes. The
 * pause, resume and stop flags are checked by show and by the load's result, so calls made before
 * the image arrives still take effect. Clicks, closing, failure and tracking go out through
 * NonLinearOverlayCallback.
 */
package com.garvevo.mobilesdk.vast.player.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.bridge.controllers.Controller;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.vast.NonLinearConfiguration;
import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinear;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.vast.model.creatives.resources.StaticResource;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;

import org.apache.http.HttpResponse;

import java.io.InputStream;

/**
 * Shows the StaticResource image of an ad's first NonLinear at the bottom of the player, scaled
 * down to fit the player, with a countdown close button at its top right. The image is loaded off
 * the UI thread; the overlay closes itself after the configured duration.
 */
public class NonLinearOverlay extends RelativeLayout {

	private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(NonLinearOverlay.class);

	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private final Ad ad;

	private final Controller.Dimensions dimensions;

	private final NonLinear nonLinear;

	private final ImageView imageView;

	private final NonLinearCloseButton closeButton;

	private final NonLinearOverlayClock durationClock;

	private NonLinearOverlayCallback callback;

	private boolean shown;

	private boolean paused;

	private boolean stopped;

	public NonLinearOverlay(Context context, Ad ad, Controller.Dimensions dimensions) {
		super(context);
		this.ad = ad;
		this.dimensions = dimensions;

		// Requires the InLine's first creative to be a NonLinearAds with at least one NonLinear
		// whose resource is a StaticResource. Otherwise the cast or get throws.
		NonLinearAds nonLinearAds = (NonLinearAds) ad.getInLine().getCreatives().get(0);
		nonLinear = nonLinearAds.getNonLinears().get(0);
		NonLinearConfiguration config = nonLinearAds.getNonLinearConfig();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		setLayoutParams(params);

		imageView = new ImageView(context);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay only reports the click; opening the browser is left to the callback.
				callback.onExternalBrowserLaunched(NonLinearOverlay.this);
			}
		});

		closeButton = new NonLinearCloseButton(context, config);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stop();
				// Only a user close sends the close tracking event; the timed end below does not.
				callback.onTrackingEvent(TrackingEventType.close, NonLinearOverlay.this);
				callback.onClose(NonLinearOverlay.this);
			}
		});

		// The configured duration is in seconds: for example, 15 becomes 15000 ms. Per-second
		// ticks are unused; only the finish matters.
		durationClock = new NonLinearOverlayClock(config.getDuration() * 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// Stopping first ends the clock and the button, and blocks show, before onClose
				// runs.
				stop();
				callback.onClose(NonLinearOverlay.this);
			}
		};

		loadImage(((StaticResource) nonLinear.getResource()).getUri());
	}

	private void loadImage(final String uri) {
		new Thread(new SafeRunnable() {
			@Override
			public void safeRun() {
				Bitmap bitmap = null;
				try {
					HttpResponse response = new HttpRequester().performGet(getContext(), uri, null);
					// Any status other than 200 leaves the bitmap null, which is reported as a
					// failure.
					if (response.getStatusLine().getStatusCode() == 200) {
						InputStream in = response.getEntity().getContent();
						try {
							// decodeStream returns null for data it cannot decode, which is also
							// treated as a failure.
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
					}
				} catch (Exception e) {
					LOGGER.w("Failed to load the overlay image " + uri, e);
				}
				final Bitmap image = bitmap;
				// Results are handed back to the main looper because views may only be touched
				// there.
				uiHandler.post(new SafeRunnable() {
					@Override
					public void safeRun() {
						// Failure is not reported once stopped; show checks stopped itself.
						if (image != null) {
							show(image);
						} else if (!stopped) {
							callback.onFailed(NonLinearOverlay.this);
						}
					}
				});
			}
		}).start();
	}

	private void show(Bitmap image) {
		if (stopped) {
			return;
		}
		// The creative's own width and height win; a value of 0 or less falls back to the bitmap's
		// size.
		int width = nonLinear.getWidth() > 0 ? nonLinear.getWidth() : image.getWidth();
		int height = nonLinear.getHeight() > 0 ? nonLinear.getHeight() : image.getHeight();
		// For a 600x100 creative in a 300x250 player, scale = min(1, 0.5, 2.5) = 0.5, giving a
		// 300x50 image; the cap at 1 means the image is never enlarged.
		float scale = Math.min(1f, Math.min((float) dimensions.width / width, (float) dimensions.height / height));

		imageView.setImageBitmap(image);
		addView(imageView, new RelativeLayout.LayoutParams((int) (width * scale), (int) (height * scale)));

		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(closeButton, closeParams);

		shown = true;
		// If pause came before the image arrived, the clock is not started and the button is
		// paused; resume later starts both.
		if (paused) {
			closeButton.pause();
		} else {
			durationClock.start();
		}
		// creativeView is sent only once the image is actually on screen.
		callback.onTrackingEvent(TrackingEventType.creativeView, this);
	}

	public void setNonLinearOverlayCallback(NonLinearOverlayCallback callback) {
		this.callback = callback;
	}

	public Ad getAd() {
		return ad;
	}

	public void pause() {
		paused = true;
		durationClock.pause();
		closeButton.pause();
	}

	public void resume() {
		paused = false;
		// Before show, or after stop, resume only clears the flag; show starts the clock later if
		// needed.
		if (shown && !stopped) {
			durationClock.start();
			closeButton.resume();
		}
	}

	/**
	 * Final: stopped blocks any later show and resume, and the clock cannot be restarted after its
	 * stop.
	 */
	public void stop() {
		stopped = true;
		durationClock.stop();
		closeButton.stop();
	}
}
