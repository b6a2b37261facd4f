package com.garvevo.mobilesdk.view.internal;

import android.os.Handler;
import android.os.Looper;

import com.garvevo.mobilesdk.BaseConfiguration;
import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.log.GarvevoLogger;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

import java.net.URI;

/**
 * Follows the redirects of a click URL on a background thread, without opening a browser, until
 * it reaches the landing page or a special link (tel:, mailto: ...). When the configuration lets
 * landing pages open through the browser, the URL is handed on as it is. Callbacks run on the UI
 * thread.
 */
public class LandingPageDetective {
	private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(LandingPageDetective.class);
	/**
	 * Bounds the chain so a redirect loop ends; after ten hops, the URL reached is delivered as
	 * found.
	 */
	private static final int MAX_REDIRECTS = 10;

	public interface LandingPageDetectiveCallback {
		void onLandingPage(String landingPageURL);

		void onError(String url);
	}

	private final BaseConfiguration configuration;
	private final HttpRequester requester;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param requester the requester to use; null for one that does not follow redirects
	 */
	public LandingPageDetective(BaseConfiguration configuration, HttpRequester requester) {
		this.configuration = configuration;
		// The default requester must not follow redirects itself, or detect would only see the
		// final response and never a Location header.
		this.requester = requester != null ? requester : new HttpRequester(new RedirectHandler() {
			@Override
			public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
				return false;
			}

			@Override
			public URI getLocationURI(HttpResponse response, HttpContext context) {
				return null;
			}
		});
	}

	public void detectLandingPageAsync(final String url, final LandingPageDetectiveCallback callback) {
		// With browser opening allowed, the click URL is delivered unchanged and no request is
		// made.
		if (configuration != null && configuration.openLandingPagesThroughBrowserAllowed()) {
			deliver(url, true, callback);
			return;
		}
		new Thread("LandingPageDetective") {
			@Override
			public void run() {
				try {
					deliver(detect(url), true, callback);
				} catch (Exception e) {
					LOGGER.w("Could not follow " + url, e);
					// On failure, onError receives the original URL, not the last one reached.
					deliver(url, false, callback);
				}
			}
		}.start();
	}

	private String detect(String url) throws Exception {
		String current = url;
		// Stops at the first URL that is not http or https, such as tel: or mailto:, and returns
		// it as the landing page.
		for (int i = 0; i < MAX_REDIRECTS && isHttp(current); i++) {
			HttpResponse response = requester.performHttpGet(current, null);
			int status = response.getStatusLine().getStatusCode();
			Header location = response.getFirstHeader("Location");
			// Drains the body so the connection is released before the next hop.
			if (response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
			// Only a 3xx with a Location header continues; anything else ends at the current URL.
			if (status < 300 || status >= 400 || location == null) {
				break;
			}
			current = URI.create(current).resolve(location.getValue()).toString();
		}
		return current;
	}

	private static boolean isHttp(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}

	private void deliver(final String url, final boolean found, final LandingPageDetectiveCallback callback) {
		uiHandler.post(new SafeRunnable() {
			@Override
			public void safeRun() {
				if (found) {
					callback.onLandingPage(url);
				} else {
					callback.onError(url);
				}
			}
		});
	}
}
