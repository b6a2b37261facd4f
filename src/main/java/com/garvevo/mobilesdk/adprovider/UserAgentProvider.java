package com.garvevo.mobilesdk.adprovider;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.garvevo.mobilesdk.log.GarvevoLogger;

import java.util.concurrent.CountDownLatch;

/*
 * Singleton that provides the user-agent string of the device.
 * The user-agent string is fetched by creating a WebView instance on the
 * UI thread and reading its settings.
 * 
 * For that reason this solution might be a performance or memory killer in certain cases.
 */
public class UserAgentProvider {

	private static GarvevoLogger LOGGER = GarvevoLogger
			.getInstance(UserAgentProvider.class);
	private static String userAgent;
	private static UserAgentProvider INSTANCE;
	private static WebView settingsWebView;
	private static CountDownLatch createLatch;	
	private static int retries = 3;
	
	private static Context staticContext;

	/**
	 * The context must be an Activity, since it is cast to one. This must run before getUserAgent,
	 * which waits on the latch created here.
	 */
	public static void init(Context context) {
		staticContext = context;
		createWebView();
	}

	private static void createWebView() {
		createLatch = new CountDownLatch(1);
		Activity a = (Activity) staticContext;
		a.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				settingsWebView = new WebView(staticContext);
				try {
					userAgent = settingsWebView.getSettings().getUserAgentString();
					LOGGER.d("useragent - 1: " + userAgent);
					settingsWebView.destroy();
				} catch (Exception e) {
				}
				createLatch.countDown();
			}
		});
	}

	public static UserAgentProvider getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new UserAgentProvider();
		}
		return INSTANCE;
	}

	public String getUserAgent() {
		// Each call gets up to 3 WebView re-creations.
		retries = 3; // reset on every userAgent request.
		while (userAgent == null && retries > 0) {
			try {
				/*
				 * be sure, that either the "createWebView" method returned OR
				 * also some other Thread that calls this method.
				 */
				createLatch.await();
			} catch (InterruptedException e) {
				LOGGER.e("Wait interrupted.", e);
			}
			if (userAgent != null) {
				break; // read by createWebView, which destroyed its WebView
			}

			// From Honeycomb on, the read is posted to the UI thread; the loop waits for it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				final CountDownLatch readLatch = new CountDownLatch(1);
				Activity a = (Activity) staticContext;
				a.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							userAgent = settingsWebView.getSettings()
									.getUserAgentString();
							LOGGER.d("useragent - 2: " + userAgent);
							// The WebView is destroyed after reading, so any later read needs
							// createWebView again.
							settingsWebView.destroy();
						} catch (Exception e) {
							// retry after calling createWebView
							LOGGER.e("Webview initialization failed. Can't fetch user-agent. Retry.");
							retries--;
							// Creates a new latch, so the next loop pass waits for the new
							// WebView.
							createWebView();
						}
						readLatch.countDown();
					}
				});
				try {
					readLatch.await();
				} catch (InterruptedException e) {
					LOGGER.e("Wait interrupted.", e);
				}
			} else {
				// Below Honeycomb the read happens on the calling thread.
				userAgent = settingsWebView.getSettings().getUserAgentString();
				LOGGER.d("useragent - 3: " + userAgent);
				settingsWebView.destroy();
			}


		}
		return userAgent;
	}

	public static Context getStaticContext() {
		return staticContext;
	}
}
