/*
 * Relays interstitial lifecycle events to the app's interstitial listener and switches the
 * visibility of the inherited container. A successful display makes the container visible, and a
 * dismissal hides it. Both changes go through container.post, so they run on the view's UI thread.
 * The listener hears onAdDismiss through the same post helper the notify methods use, which
 * snapshots the listener and runs the call on the main thread. The keep, pause, resume, destroy,
 * resize and suspend hooks do nothing here.
 */
package com.garvevo.mobilesdk.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.view.GarvevoInterstitialViewCallback;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;

/**
 * Controller of the interstitial: it shows one ad per load() and no refresh. Closing the ad
 * dismisses it: the container is hidden and the listener hears onAdDismiss. Listener calls are
 * posted to the UI thread.
 */
public class InterstitialAdController extends AdController {

	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private GarvevoInterstitialViewCallback viewCallback;

	public InterstitialAdController(Context context, BaseAdConfiguration adConfiguration, DeviceMonitors monitors) {
		super(context, adConfiguration, monitors);
	}

	/**
	 * Events raised while no listener is set are dropped.
	 */
	public void setAdViewInterstitialCallback(GarvevoInterstitialViewCallback viewCallback) {
		this.viewCallback = viewCallback;
	}

	@Override
	protected void keep() {
	}

	@Override
	protected void onAdSuccessfullyDisplayed() {
		// Skipped when no container is set. Posting to the view runs the visibility change on the
		// thread that owns it.
		if (container != null) {
			container.post(new SafeRunnable() {
				@Override
				public void safeRun() {
					container.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	protected void pause() {
	}

	@Override
	protected void resume() {
	}

	@Override
	protected void destroyController() {
	}

	@Override
	protected boolean hasViewCallback() {
		return viewCallback != null;
	}

	/**
	 * Snapshots viewCallback before posting, so the call reaches the listener that was set when
	 * the event was raised.
	 */
	private void post(final CallbackCall call) {
		final GarvevoInterstitialViewCallback callback = viewCallback;
		if (callback != null) {
			uiHandler.post(new SafeRunnable() {
				@Override
				public void safeRun() {
					call.on(callback);
				}
			});
		}
	}

	private interface CallbackCall {
		void on(GarvevoInterstitialViewCallback callback);
	}

	@Override
	protected void notifyFailure() {
		post(new CallbackCall() {
			public void on(GarvevoInterstitialViewCallback callback) {
				callback.onAdFailure();
			}
		});
	}

	@Override
	protected void notifySuccess() {
		post(new CallbackCall() {
			public void on(GarvevoInterstitialViewCallback callback) {
				callback.onAdSuccess();
			}
		});
	}

	@Override
	protected void notifyDefault() {
		post(new CallbackCall() {
			public void on(GarvevoInterstitialViewCallback callback) {
				callback.onAdDefault();
			}
		});
	}

	@Override
	protected void notifyCustomUserEvent(String event) {
		post(new CallbackCall() {
			public void on(GarvevoInterstitialViewCallback callback) {
				callback.onCustomMediation();
			}
		});
	}

	@Override
	protected void notifyAdResize(ViewGroup.LayoutParams size) {
	}

	@Override
	protected void notifyAdSuspend() {
	}

	@Override
	protected void notifyAdResume() {
	}

	@Override
	public void onLeave() {
		post(new CallbackCall() {
			public void on(GarvevoInterstitialViewCallback callback) {
				callback.onAdLeave();
			}
		});
	}

	@Override
	public void onInterstitialDismiss(View adView) {
		// Hiding the container and telling the listener are independent steps. The listener still
		// hears onAdDismiss when there is no container.
		if (container != null) {
			container.post(new SafeRunnable() {
				@Override
				public void safeRun() {
					container.setVisibility(View.GONE);
				}
			});
		}
		post(new CallbackCall() {
			public void on(GarvevoInterstitialViewCallback callback) {
				callback.onAdDismiss();
			}
		});
	}
}
