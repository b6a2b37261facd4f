/*
 * Drives the banner's refresh cycle and relays ad lifecycle events to the app's banner listener.
 * Each display or keep restarts a single refresh timer, and its expiry feeds an event into the
 * state machine inherited from AdController. Pause, resume and destroy act on that same timer
 * under the object lock. Every notify method and onLeave goes through post, which snapshots the
 * listener and runs the call on the main thread. Expand and video-start become onAdSuspend, and
 * close and video-finish become onAdResume, each after the base class has handled the event.
 */
package com.garvevo.mobilesdk.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.view.GarvevoBannerViewCallback;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;

/**
 * Controller of the banner: after each display (or keep) a refresh timer of the ad's refresh
 * interval raises the next LOAD, or AUTO_HIDE when the configuration hides the banner after the
 * interval. Listener calls are posted to the UI thread.
 */
public class BannerAdController extends AdController {
	private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(BannerAdController.class);

	/**
	 * Bound to the main looper, so listener calls reach the UI thread whichever thread raised the
	 * event.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private GarvevoBannerViewCallback viewCallback;
	/**
	 * Holds at most one live timer. It is replaced on each restart and set to null on destroy, and
	 * every method that touches it holds this object's lock.
	 */
	private AdTimer refreshTimer;

	public BannerAdController(Context context, BaseAdConfiguration adConfiguration, DeviceMonitors monitors) {
		super(context, adConfiguration, monitors);
	}

	/**
	 * Can be set at any time. Events raised while no listener is set are dropped, not queued.
	 */
	public void setAdViewCallback(GarvevoBannerViewCallback viewCallback) {
		this.viewCallback = viewCallback;
	}

	/**
	 * The old timer is cancelled first so two countdowns never overlap. With a 30000 interval a 30
	 * s timer starts. With 0, refreshTimer stays null, so pause and resume have nothing to act on
	 * until the next display.
	 */
	private synchronized void startRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		// The interval comes from currentAd as it stands at the moment of the restart, so a new ad
		// can change the next interval.
		long millis = getRefreshInterval(currentAd);
		// 0 means no refresh
		if (millis == 0) {
			return;
		}
		LOGGER.d("Next refresh in " + millis + " ms.");
		refreshTimer = new AdTimer(millis, new AdTimer.OnTimeUpListener() {
			@Override
			public void onTimeUp() {
				// The hide flag is read when the timer expires, not when it starts, so a change
				// made mid-interval applies at this expiry.
				if (adConfiguration.isHideAfterRefreshIntervalEnabled()) {
					adFSM.processEvent(AdFSM.AdEvent.AUTO_HIDE);
				} else {
					adFSM.processEvent(AdFSM.AdEvent.LOAD);
				}
			}
		});
		refreshTimer.run();
	}

	@Override
	protected void keep() {
		startRefreshTimer();
	}

	@Override
	protected void onAdSuccessfullyDisplayed() {
		startRefreshTimer();
	}

	@Override
	protected synchronized void pause() {
		if (refreshTimer != null) {
			refreshTimer.pause();
		}
	}

	@Override
	protected synchronized void resume() {
		if (refreshTimer != null) {
			refreshTimer.resume();
		}
	}

	@Override
	protected synchronized void destroyController() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	@Override
	protected boolean hasViewCallback() {
		return viewCallback != null;
	}

	/**
	 * viewCallback is read once on the calling thread, and the posted call uses that snapshot even
	 * if the listener is replaced before it runs. SafeRunnable wraps the call that runs on the UI
	 * thread.
	 */
	private void post(final CallbackCall call) {
		final GarvevoBannerViewCallback callback = viewCallback;
		if (callback != null) {
			uiHandler.post(new SafeRunnable() {
				@Override
				public void safeRun() {
					call.on(callback);
				}
			});
		}
	}

	/**
	 * One listener call per implementation, so each notify method names only the call it wants.
	 */
	private interface CallbackCall {
		void on(GarvevoBannerViewCallback callback);
	}

	@Override
	protected void notifyFailure() {
		post(new CallbackCall() {
			public void on(GarvevoBannerViewCallback callback) {
				callback.onAdFailure();
			}
		});
	}

	@Override
	protected void notifySuccess() {
		post(new CallbackCall() {
			public void on(GarvevoBannerViewCallback callback) {
				callback.onAdSuccess();
			}
		});
	}

	@Override
	protected void notifyDefault() {
		post(new CallbackCall() {
			public void on(GarvevoBannerViewCallback callback) {
				callback.onAdDefault();
			}
		});
	}

	@Override
	protected void notifyAdResize(final ViewGroup.LayoutParams size) {
		post(new CallbackCall() {
			public void on(GarvevoBannerViewCallback callback) {
				callback.onAdResize(size);
			}
		});
	}

	@Override
	protected void notifyCustomUserEvent(String event) {
		post(new CallbackCall() {
			public void on(GarvevoBannerViewCallback callback) {
				callback.onCustomMediation();
			}
		});
	}

	@Override
	protected void notifyAdSuspend() {
		post(new CallbackCall() {
			public void on(GarvevoBannerViewCallback callback) {
				callback.onAdSuspend();
			}
		});
	}

	@Override
	protected void notifyAdResume() {
		post(new CallbackCall() {
			public void on(GarvevoBannerViewCallback callback) {
				callback.onAdResume();
			}
		});
	}

	/**
	 * An expanded ad or a playing video takes over the screen: the app hears onAdSuspend, and
	 * onAdResume when it is closed.
	 */
	@Override
	public void adViewDidExpand(View adView) {
		// super runs first, so the base class handles the expansion before the app is told to
		// suspend.
		super.adViewDidExpand(adView);
		notifyAdSuspend();
	}

	@Override
	public void adViewStartedVideoPlayback(View view) {
		super.adViewStartedVideoPlayback(view);
		notifyAdSuspend();
	}

	@Override
	public void adViewDidClose(View adView) {
		super.adViewDidClose(adView);
		notifyAdResume();
	}

	@Override
	public void adViewFinishedVideoPlayback(View view) {
		super.adViewFinishedVideoPlayback(view);
		notifyAdResume();
	}

	@Override
	public void onLeave() {
		post(new CallbackCall() {
			public void on(GarvevoBannerViewCallback callback) {
				callback.onAdLeave();
			}
		});
	}

	@Override
	public void onInterstitialDismiss(View adView) {
		// banners are not dismissed
	}
}
