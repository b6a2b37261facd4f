/*
 * Hosts banner ads inside this LinearLayout. Each show method creates a view, adds it as a child
 * and returns it. One path uses the ads SDK banner. The others load a web page into a WebView of
 * fixed banner size built by createAndAddWebView. Each call adds another child, so calling
 * repeatedly stacks several ads.
 */
package com.selvivex.lib.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.selvivex.lib.R;

public class TailoredAdView extends LinearLayout {

    public TailoredAdView(Context context) {
        super(context);
    }

    public TailoredAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TailoredAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows an AdMob banner ad.
     */
    public View showAdMob(Activity act, String publisherID) {
        AdView adView = new AdView(act, AdSize.BANNER, publisherID);
        addView(adView);

        AdRequest adRequest = new AdRequest();
        // Requests from these listed device ids and from the emulator are served test ads rather
        // than live ones.
        adRequest.addTestDevice("3CE4EC2D68CA3C44DEC5A69327B0C093");
        adRequest.addTestDevice("059DA80058F31E11C2693E5E63674EC0");
        adRequest.addTestDevice("44B4860A3CEA1C689B47E9E3BD20D19E");
        adRequest.addTestDevice("4B7E666BC4C7F88B170CF9A786BEB077");
        adRequest.addTestDevice("2B6CDAEBD52DC8973E6BB978D0145400");
        adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
        adView.loadAd(adRequest);
        return adView;
    }

    /**
     * Shows a web based ad whose URL is built from a string resource
     * formatted with the invocation code.
     */
    public View showTailoredAd(Activity act, int baseUrlRes, String invocationCode) {
        // The string resource is used as a format, and invocationCode fills its placeholder.
        String formattedUrl = getResources().getString(baseUrlRes, invocationCode);
        return showTailoredAd(act, formattedUrl);
    }

    /**
     * Shows a tailored ad by web URL.
     */
    public View showTailoredAd(Activity act, String url) {
        WebView adView = createAndAddWebView(act);
        adView.setWebViewClient(new WebViewClient() {

            @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true blocks every navigation inside the view, so the ad page itself
				// never changes.
				return true;
            }

			// opens click-tracking (ck.php) resources externally when triggered by a hit
			@Override
			public void onLoadResource(WebView view, String url) {
				// A hit-test type above zero means the user touched a recognized element.
				// Click-tracking loads that happen without a touch therefore stay inside the view.
				// After a touch, the URL opens in an external activity, and stopLoading keeps the
				// ad page from following it.
				if (url.contains("ck.php") && view.getHitTestResult().getType() > 0) {
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					view.stopLoading();
				}
			}
		});
        adView.setOnTouchListener(new OnTouchListener() {
            // consume move events so the ad view does not scroll
            @Override
            public boolean onTouch(View v, MotionEvent event) {
				// Move events are reported as handled, so the WebView never scrolls. Taps and
				// other events still reach it.
				return event.getAction() == MotionEvent.ACTION_MOVE;
            }
		});
        adView.getSettings().setJavaScriptEnabled(true);
        // Skipping the cache makes every load fetch a fresh ad.
        adView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        adView.loadUrl(url);

        return adView;
    }

    public View showAdUrl(final Activity act, final String url) {
        WebView adView = createAndAddWebView(act);
        WebSettings settings = adView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        adView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        adView.setWebViewClient(new WebViewClient() {
            @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Unlike showTailoredAd, every link the page follows is opened externally through
                // the given activity, and the WebView stays on the ad.
                Intent intent = new Intent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                act.startActivity(intent);
                return true;
            }
		});
        adView.setOnTouchListener(new OnTouchListener() {
                // consume move events so the ad view does not scroll
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
        adView.loadUrl(url);
        return adView;
    }

    /**
     * The banner size comes from the taBannerWidth and taBannerHeight dimension resources, not
     * from the ad content.
     */
    private WebView createAndAddWebView(Context ctx) {
        WebView adView = new WebView(ctx);

        // fixed banner size taken from dimension resources
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            getResources().getDimensionPixelOffset(R.dimen.taBannerWidth),
            getResources().getDimensionPixelOffset(R.dimen.taBannerHeight));

        addView(adView, layoutParams);

        return adView;
    }
}
