/*
 * Shows a URL in a full-screen web view overlay laid over the window's content frame, with a close
 * region on top, while the ad view stays where it is. expand builds the overlay, attaches it to
 * the content frame, loads the URL and then tells the ad's JavaScript it is expanded, using the
 * content frame's pixel size. closeExpand detaches and destroys the overlay and reports the
 * default state with the ad view's current size. The close region's click handler calls
 * closeExpand, so the overlay handles its own dismissal.
 */
package com.garvevo.mobilesdk.view.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitFactory;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitType;

/**
 * Represents a simple WebView. Displays the url-parameter.
 */
public class ExpandedWebView implements Expandable {

    /**
     * Set in expand, then destroyed and cleared in closeExpand, so it holds a web view only while
     * expanded.
     */
    private WebView overlayWebView;
    private MRAIDView mraidView;
    /**
     * Full-screen frame added to the window content view; it holds the overlay and the close
     * region, and it is what closeExpand removes.
     */
    private FrameLayout expandedAdContainer;

    /**
     * Creates the view for the given mraidView.
     */
    private ExpandedWebView(MRAIDView mraidView) {
        // The ad view is never moved or resized here; it supplies only the context, the root view
        // and the JavaScript bridge.
        this.mraidView = mraidView;
    }

    /**
     * Create a new expanded webview
     *
     * @param url      the url to display
     * @param mraidView the current mraidView
     * @return the new view
     */
    public static ExpandedWebView expand(String url, MRAIDView mraidView) {
        ExpandedWebView expandedWebView = new ExpandedWebView(mraidView);
        expandedWebView.overlayWebView = new WebView(mraidView.getContext());
        expandedWebView.overlayWebView.getSettings().setJavaScriptEnabled(true);
        expandedWebView.overlayWebView.getSettings().setPluginsEnabled(true);
        expandedWebView.overlayWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // disable all caching without any exception and restrict appcache size
        expandedWebView.overlayWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        expandedWebView.overlayWebView.getSettings().setAppCacheEnabled(false);
        expandedWebView.overlayWebView.getSettings().setAppCacheMaxSize(0);

        // mark the overlay as scroll container
        expandedWebView.overlayWebView.setScrollContainer(true);

        // Returning false lets links followed inside the overlay load in the overlay itself.
        expandedWebView.overlayWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // let the overlay web view load the url itself
                return false;
            }
        });

        // add to content view
        FrameLayout windowContentFrameLayout = (FrameLayout) mraidView.getRootView().findViewById(android.R.id.content);
        // FILL_PARENT makes the container cover the whole content frame.
        FrameLayout.LayoutParams expandedLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

        expandedWebView.expandedAdContainer = new FrameLayout(mraidView.getContext());
        windowContentFrameLayout.addView(expandedWebView.expandedAdContainer, expandedLayoutParams);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        expandedWebView.expandedAdContainer.addView(expandedWebView.overlayWebView, lp);
        // Added after the web view, so it draws above it in the FrameLayout and gets touches
        // first.
        expandedWebView.expandedAdContainer.addView(expandedWebView.createCloseRegion(mraidView.getContext()));
        expandedWebView.overlayWebView.loadUrl(url);

        // Inject javascript size refresh
        JSBridgeInjectionBuilder injectionBuilder = mraidView.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
        SizeUnitFactory sizeUnitFactory = SizeUnitFactory.getInstance();
        // The size sent is the content frame's current measured size, e.g. a 1080 x 1920 pixel
        // window reports 1080 by 1920.
        String stateEvent = injectionBuilder
                .appendState(ViewState.EXPANDED)
                .appendSize(sizeUnitFactory.getNewSizeUnit(windowContentFrameLayout.getWidth(), SizeUnitType.PIXEL),
                        sizeUnitFactory.getNewSizeUnit(windowContentFrameLayout.getHeight(), SizeUnitType.PIXEL))
                .buildInjectionString();
        mraidView.injectJavaScriptIntoWebView(stateEvent);
        mraidView.setExpandedDimensions(0, 0, windowContentFrameLayout.getWidth(), windowContentFrameLayout.getHeight());
        mraidView.adViewDidExpand();
        // The view state changes only after the script is injected and the delegate is told of the
        // expansion.
        mraidView.setViewState(ViewState.EXPANDED);

        return expandedWebView;
    }

    /**
     * Create a default region to close the expanded view.
     *
     * @param context the context to place elements on
     * @return the created region
     */
    private View createCloseRegion(Context context) {
        // create close button layout
        RelativeLayout closeBtnLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        closeBtnLayout.setLayoutParams(lp);
        // Unlike the expanded ad views, this flag is fixed and does not depend on expand
        // properties.
        DefaultCloseArea button = new DefaultCloseArea(context, true);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeExpand();
            }
        });
        closeBtnLayout.addView(button);
        return closeBtnLayout;
    }

    @Override
    public ViewGroup.LayoutParams closeExpand() {
        FrameLayout windowContentFrameLayout = (FrameLayout) mraidView.getRootView().findViewById(android.R.id.content);
        // If removal throws, the container is hidden instead, so the overlay disappears either
        // way, and the finally block destroys the web view in both cases.
        try {
            windowContentFrameLayout.removeView(this.expandedAdContainer);
        }
        catch (Exception e) {
            // just hide the view instead
            this.expandedAdContainer.setVisibility(View.GONE);
        }
        finally {
            this.overlayWebView.destroy();
            this.overlayWebView = null;
        }

        // Inject javascript size refresh
        JSBridgeInjectionBuilder injectionBuilder = this.mraidView.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
        SizeUnitFactory sizeUnitFactory = SizeUnitFactory.getInstance();
        // Reports the ad view's own current size, which the expansion left untouched.
        String stateEvent = injectionBuilder
                .appendState(ViewState.DEFAULT)
                .appendSize(sizeUnitFactory.getNewSizeUnit(mraidView.getWidth(), SizeUnitType.PIXEL),
                        sizeUnitFactory.getNewSizeUnit(mraidView.getHeight(), SizeUnitType.PIXEL))
                .buildInjectionString();

        this.mraidView.injectJavaScriptIntoWebView(stateEvent);
        this.mraidView.adViewDidClose();
        // Returns the ad view's live layout params rather than a saved copy, because expand never
        // replaced them.
        return mraidView.getLayoutParams();
    }

    @Override
    public void onOrientationChanged(int orientation) throws ResizeException {
    }
}
