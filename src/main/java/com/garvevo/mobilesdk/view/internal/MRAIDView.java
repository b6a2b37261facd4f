/*
 * Shows one ad page in a WebView and carries the two-way traffic between that page and the app.
 * The constructor wires the UtilityController, its DisplayController and a JSBridge, and exposes
 * the bridge to the page before anything loads. Page requests arrive through the MRAIDViewCallback
 * methods, which hop to the UI thread through runOnUiThread. Those methods move viewState between
 * LOADING, DEFAULT, RESIZED, EXPANDED and HIDDEN, echo the new state to the page through
 * injectJavaScriptIntoWebView, and report to the AdViewCallback. While an expanded view is open it
 * is held in expandable, and adViewDidClose clears it.
 */
package com.garvevo.mobilesdk.view.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.bridge.JSBridge;
import com.garvevo.mobilesdk.bridge.JSBridgeFactory;
import com.garvevo.mobilesdk.bridge.JSBridgeInjectionBuilderFactory;
import com.garvevo.mobilesdk.bridge.controllers.Controller;
import com.garvevo.mobilesdk.bridge.controllers.DisplayController;
import com.garvevo.mobilesdk.bridge.controllers.GarvevoHtmlBuilder;
import com.garvevo.mobilesdk.bridge.controllers.OnImageSizeCallback;
import com.garvevo.mobilesdk.bridge.controllers.UtilityController;
import com.garvevo.mobilesdk.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitFactory;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.cache.CacheServer;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.PlacementType;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdStatus;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.ExpandProperties;
import com.garvevo.mobilesdk.model.internal.ResizeProperties;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.view.video.MRAIDVideoPlayer;

import java.io.File;
import java.util.Locale;

/**
 * The WebView that shows a Garvevo (simple, rich, ORMMA or MRAID) ad. The page talks to the
 * native side through the bridge object named {@link #JS_BRIDGE_NAME}; the native side answers
 * with script built by JSBridgeInjectionBuilder. Loading: loadContent writes the ad's HTML (or
 * takes the cached copy), loads it inside the container's invisible dummy layout, and when the
 * page has finished sends the initial state and reports adViewDidLoad.
 */
public class MRAIDView extends WebView implements AdView, MRAIDViewCallback, OnImageSizeCallback {
	private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(MRAIDView.class);

	/**
	 * The name garvevo_js/ormma_bridge.js calls the native bridge by.
	 */
	public static final String JS_BRIDGE_NAME = "garvevoBridge";

	/**
	 * Capability list sent to the page once, in the initial script built by onAdPageFinished.
	 */
	private static final String SUPPORTS = "[ 'level-1', 'level-2', 'screen', 'orientation', 'network', 'sms', 'tel', 'phone', 'email', "
			+ "'calendar', 'storePicture', 'camera', 'inlineVideo', 'video', 'audio', 'map', 'location', 'shake', 'tilt', 'heading' ]";

	/**
	 * Main-looper handler used by runOnUiThread and by loadContent to move WebView work onto the
	 * UI thread.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final Ad ad;
	private final BaseAdConfiguration adConfiguration;
	private final DeviceMonitors monitors;
	private final float density;
	private final UtilityController utilityController;
	private final DisplayController displayController;
	private final JSBridge bridge;

	private AdViewCallback adViewCallback;
	/**
	 * Starts as LOADING and becomes DEFAULT on the first page finish; it is volatile so that
	 * getViewState and canStop see the latest value when read off the UI thread.
	 */
	private volatile ViewState viewState = ViewState.LOADING;
	/**
	 * Set once, either by the first onPageFinished or by an earlier load error, so only one of
	 * adViewDidLoad and adViewDidFailLoading is reported; setViewable and
	 * onContainerPositionChanged push updates to the page only after it is set.
	 */
	private volatile boolean loaded = false;
	private boolean expandingEnabled = true;
	private boolean clickingEnabled = true;
	private boolean viewable = true;
	/**
	 * True from the start of an MRAID video until the player closes it; it keeps canStop false
	 * meanwhile.
	 */
	private boolean videoPlaying = false;
	/**
	 * Remembered so that a close area created later and the next expand honour the page's
	 * custom-close request.
	 */
	private boolean useCustomClose = false;
	/**
	 * Non-null while an expanded view is open; close forwards to it, and expand refuses to open a
	 * second one.
	 */
	private Expandable expandable;
	private DefaultCloseArea interstitialCloseArea;
	/**
	 * Container position and size; the page gets it as default and current position, close
	 * restores its size, and getAdSize falls back to it before layout.
	 */
	private Controller.Dimensions defaultPosition = new Controller.Dimensions();

	public MRAIDView(Context context, Controller.Dimensions dimensions, BaseAdConfiguration adConfiguration, DeviceMonitors monitors, Ad ad) {
		super(context);
		this.ad = ad;
		this.adConfiguration = adConfiguration;
		this.monitors = monitors;
		this.density = context.getResources().getDisplayMetrics().density;

		// Non-positive dimensions fall back to MATCH_PARENT, e.g. dimensions 320x0 give width 320
		// and height MATCH_PARENT; defaultPosition still takes the given object, zeros included.
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;
		if (dimensions != null) {
			defaultPosition = dimensions;
			if (dimensions.width > 0) {
				width = dimensions.width;
			}
			if (dimensions.height > 0) {
				height = dimensions.height;
			}
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(lp);

		// JavaScript is needed for the bridge, file access for the cached local HTML copy, and
		// media playback without a user gesture for inline video.
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(true);
		settings.setDomStorageEnabled(true);
		settings.setMediaPlaybackRequiresUserGesture(false);
		setBackgroundColor(Color.TRANSPARENT);
		setScrollbarsEnabled(false);

		// Order matters: the bridge needs both controllers, and its injection builder factory is
		// then handed back to the utility controller; the interface is added before any loadUrl so
		// the page can reach it on load.
		utilityController = new UtilityController(ad.getAdType(), this, context, monitors);
		utilityController.setOnImageSizeCallback(this);
		displayController = utilityController.getDisplayController();
		bridge = JSBridgeFactory.createBridge(ad.getAdType(), utilityController, displayController, context, this);
		utilityController.setJSBridgeInjectionBuilderFactory(bridge.getJSBridgeInjectionBuilderFactory());
		addJavascriptInterface(bridge, JS_BRIDGE_NAME);

		setWebChromeClient(new WebChromeClient());
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				onAdPageFinished();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only file, javascript and about URLs load inside the view; anything else is
				// treated as a click through open, and returning true stops the WebView from
				// navigating away from the ad.
				if (url.startsWith("file:") || url.startsWith("javascript:") || url.startsWith("about:")) {
					return false;
				}
				open(url);
				return true;
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only an error before the first page finish counts; setting loaded makes the
				// later onAdPageFinished do nothing.
				if (!loaded && adViewCallback != null) {
					loaded = true;
					adViewCallback.adViewDidFailLoading(MRAIDView.this, new Exception(description + " (" + failingUrl + ")"));
				}
			}
		});
	}

	/**
	 * Runs the work inline when already on the main thread, which keeps the caller's order of
	 * steps; otherwise it is posted to the main looper.
	 */
	private void runOnUiThread(final Runnable runnable) {
		SafeRunnable safe = new SafeRunnable() {
			@Override
			public void safeRun() {
				runnable.run();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			safe.run();
		} else {
			uiHandler.post(safe);
		}
	}

	/*
	 * AdView
	 */

	/**
	 * Runs on a background thread: exceptions are thrown on, the controller reports them as a
	 * failed load.
	 */
	@Override
	public void loadContent(int adViewHashCode) {
		// Tells the cache server, when one exists, which ad is now current.
		if (CacheServer.getInstance() != null) {
			CacheServer.getInstance().setCurrentAd(ad);
		}
		final String url;
		try {
			String cached = ad.getHtmlURI();
			// The cached copy is used only when the path of its URI names an existing file;
			// otherwise the HTML is built for this adViewHashCode, and any failure is rethrown as
			// IllegalStateException.
			if (cached != null && new File(Uri.parse(cached).getPath()).isFile()) {
				url = cached;
			} else {
				url = new GarvevoHtmlBuilder(utilityController).buildMraidHtml(getContext(), ad, adViewHashCode);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Could not build the ad's html.", e);
		}
		// WebView calls must run on the UI thread; the view joins the dummy layout before loadUrl,
		// and a failure in this block is reported as a failed load.
		uiHandler.post(new SafeRunnable() {
			@Override
			public void safeRun() {
				adViewCallback.addViewToDummyLayout(MRAIDView.this);
				LOGGER.d("Loading " + url);
				loadUrl(url);
			}

			@Override
			public void onException(Exception e) {
				adViewCallback.adViewDidFailLoading(MRAIDView.this, e);
			}
		});
	}

	/**
	 * onPageFinished may fire more than once for one page; only the first finish sends the initial
	 * state and reports the load.
	 */
	private void onAdPageFinished() {
		if (loaded) {
			return;
		}
		loaded = true;
		viewState = ViewState.DEFAULT;
		SizeUnitFactory factory = SizeUnitFactory.getInstance();
		// All sizes are pixels; getAdSize falls back to the requested size when layout has not
		// happened yet, and the default and current position both use defaultPosition's x and y
		// with that size.
		Controller.Dimensions screen = getScreenSize();
		Controller.Dimensions max = getMaxSize();
		Controller.Dimensions size = getAdSize();
		String script = getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder()
				.appendSupports(SUPPORTS)
				.appendScreenSize(factory.getNewSizeUnit(screen.width, SizeUnitType.PIXEL), factory.getNewSizeUnit(screen.height, SizeUnitType.PIXEL))
				.appendMaxSize(factory.getNewSizeUnit(max.width, SizeUnitType.PIXEL), factory.getNewSizeUnit(max.height, SizeUnitType.PIXEL))
				.appendSize(factory.getNewSizeUnit(size.width, SizeUnitType.PIXEL), factory.getNewSizeUnit(size.height, SizeUnitType.PIXEL))
				.appendDefaultPosition(factory.getNewSizeUnit(defaultPosition.x, SizeUnitType.PIXEL), factory.getNewSizeUnit(defaultPosition.y, SizeUnitType.PIXEL),
						factory.getNewSizeUnit(size.width, SizeUnitType.PIXEL), factory.getNewSizeUnit(size.height, SizeUnitType.PIXEL))
				.appendCurrentPosition(factory.getNewSizeUnit(defaultPosition.x, SizeUnitType.PIXEL), factory.getNewSizeUnit(defaultPosition.y, SizeUnitType.PIXEL),
						factory.getNewSizeUnit(size.width, SizeUnitType.PIXEL), factory.getNewSizeUnit(size.height, SizeUnitType.PIXEL))
				.appendOrientation(displayController.getOrientation())
				.appendViewable(viewable)
				.appendNetwork(monitors.getNetworkMonitor().getNetworkType())
				// the state comes last: the page is ready once it leaves loading
				.appendState(ViewState.DEFAULT)
				.buildInjectionString();
		injectJavaScriptIntoWebView(script);
		// Reported after the injection has run inline or been queued on the UI thread.
		adViewCallback.adViewDidLoad(this);
	}

	@Override
	public void setAdViewCallback(AdViewCallback callback) {
		this.adViewCallback = callback;
	}

	@Override
	public AdViewCallback getAdViewCallback() {
		return adViewCallback;
	}

	@Override
	public void setExpandingEnabled(boolean enabled) {
		expandingEnabled = enabled;
	}

	@Override
	public void setClickingEnabled(boolean enabled) {
		clickingEnabled = enabled;
	}

	@Override
	public void setViewable(boolean viewable) {
		this.viewable = viewable;
		// Before the load the value is only kept, and it is sent with the initial script.
		if (loaded) {
			injectJavaScriptIntoWebView(getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder()
					.appendViewable(viewable).buildInjectionString());
		}
	}

	@Override
	public boolean isViewable() {
		return viewable;
	}

	@Override
	public void onContainerPositionChanged(int left, int top, int width, int height) {
		Controller.Dimensions position = new Controller.Dimensions();
		position.x = left;
		position.y = top;
		position.width = width;
		position.height = height;
		defaultPosition = position;
		// The position is always stored, but it is pushed to the page only in DEFAULT state, so a
		// resized or expanded ad does not have its current position overwritten.
		if (loaded && viewState == ViewState.DEFAULT) {
			SizeUnitFactory factory = SizeUnitFactory.getInstance();
			injectJavaScriptIntoWebView(getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder()
					.appendDefaultPosition(factory.getNewSizeUnit(left, SizeUnitType.PIXEL), factory.getNewSizeUnit(top, SizeUnitType.PIXEL),
							factory.getNewSizeUnit(width, SizeUnitType.PIXEL), factory.getNewSizeUnit(height, SizeUnitType.PIXEL))
					.appendCurrentPosition(factory.getNewSizeUnit(left, SizeUnitType.PIXEL), factory.getNewSizeUnit(top, SizeUnitType.PIXEL),
							factory.getNewSizeUnit(width, SizeUnitType.PIXEL), factory.getNewSizeUnit(height, SizeUnitType.PIXEL))
					.buildInjectionString());
		}
	}

	/**
	 * An expanded ad or a playing video keeps its place until it is closed.
	 */
	@Override
	public boolean canStop() {
		return viewState != ViewState.EXPANDED && !videoPlaying;
	}

	@Override
	public AdType getAdType() {
		return ad.getAdType();
	}

	@Override
	public AdAnimation getAdAnimation() {
		return ad.getAnimation();
	}

	@Override
	public Ad getMediationConfig() {
		return ad;
	}

	/**
	 * Only mediated partner views are kept and refreshed; a Garvevo ad is always replaced.
	 */
	@Override
	public void refresh(Ad mediationConfig) {
	}

	@Override
	public AdStatus getAdStatus() {
		return ad.getAdStatus();
	}

	@Override
	public Integer getRefreshInterval() {
		return ad.getRefreshInterval();
	}

	/**
	 * An interstitial gets the default close button on top of it.
	 */
	@Override
	public void onAddedToParent(ViewGroup parent) {
		// The close area is added at most once, and only for an interstitial whose parent is a
		// RelativeLayout; its indicator shows unless the page asked for a custom close.
		if (PlacementType.INTERSTITIAL.equals(adConfiguration.getPlacementType()) && parent instanceof RelativeLayout
				&& interstitialCloseArea == null) {
			interstitialCloseArea = new DefaultCloseArea(getContext(), !useCustomClose);
			interstitialCloseArea.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			});
			parent.addView(interstitialCloseArea);
		}
	}

	@Override
	public void onRemovedFromAdContainer() {
		// Teardown: the close area leaves its parent, listeners stop, the bridge is withdrawn and
		// the WebView is destroyed, so the view cannot be reused afterwards.
		if (interstitialCloseArea != null && interstitialCloseArea.getParent() instanceof ViewGroup) {
			((ViewGroup) interstitialCloseArea.getParent()).removeView(interstitialCloseArea);
		}
		interstitialCloseArea = null;
		utilityController.stopAllListeners();
		removeJavascriptInterface(JS_BRIDGE_NAME);
		destroy();
	}

	/*
	 * MRAIDViewCallback
	 */

	@Override
	public void show() {
		runOnUiThread(new Runnable() {
			public void run() {
				setVisibility(VISIBLE);
				changeState(ViewState.DEFAULT);
				adViewCallback.adViewDidShow(MRAIDView.this);
			}
		});
	}

	@Override
	public void hide() {
		runOnUiThread(new Runnable() {
			public void run() {
				setVisibility(INVISIBLE);
				changeState(ViewState.HIDDEN);
				adViewCallback.adViewDidHide(MRAIDView.this);
			}
		});
	}

	/**
	 * Sets the field first and then tells the page; resizeTo sets RESIZED directly because it
	 * sends the size in the same script.
	 */
	private void changeState(ViewState state) {
		viewState = state;
		injectJavaScriptIntoWebView(getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder()
				.appendState(state).buildInjectionString());
	}

	/**
	 * Closes what the ad opened: the expanded view, the resized size; in the default state an
	 * interstitial is dismissed and a banner hidden.
	 */
	@Override
	public void close() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Checked in order: an open expanded view closes first; a resize goes back to
				// defaultPosition's size (MATCH_PARENT where that is non-positive) and is reported
				// as 0x0; a default interstitial becomes HIDDEN and is dismissed; a banner is
				// hidden.
				if (expandable != null) {
					expandable.closeExpand();
				} else if (viewState == ViewState.RESIZED) {
					Controller.Dimensions size = defaultPosition;
					resetLayout(size.width > 0 ? size.width : ViewGroup.LayoutParams.MATCH_PARENT,
							size.height > 0 ? size.height : ViewGroup.LayoutParams.MATCH_PARENT);
					changeState(ViewState.DEFAULT);
					adViewCallback.adViewDidResize(MRAIDView.this, 0, 0, true);
				} else if (PlacementType.INTERSTITIAL.equals(adConfiguration.getPlacementType())) {
					changeState(ViewState.HIDDEN);
					adViewCallback.onInterstitialDismiss(MRAIDView.this);
				} else {
					hide();
				}
			}
		});
	}

	/**
	 * ORMMA sizes are pixels.
	 */
	@Override
	public void resizeORMMA(final int width, final int height) {
		runOnUiThread(new Runnable() {
			public void run() {
				resizeTo(width, height);
			}
		});
	}

	/**
	 * MRAID sizes are density-independent; -1 keeps the current size.
	 */
	@Override
	public void resizeMRAID2(final ResizeProperties properties) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Other values are dp times density, truncated; for example a width of 300 at
				// density 2.625 gives 787.5, which becomes 787 pixels.
				int width = properties.getWidth() == ResizeProperties.FULL_SCREEN_SIZE ? getAdSize().width : (int) (properties.getWidth() * density);
				int height = properties.getHeight() == ResizeProperties.FULL_SCREEN_SIZE ? getAdSize().height : (int) (properties.getHeight() * density);
				resizeTo(width, height);
			}
		});
	}

	private void resizeTo(int width, int height) {
		// An expanded ad is refused and the page gets an error event; any other state, RESIZED
		// included, can be resized again.
		if (viewState == ViewState.EXPANDED) {
			onError("Cannot resize an expanded ad.");
			return;
		}
		resetLayout(width, height);
		viewState = ViewState.RESIZED;
		SizeUnitFactory factory = SizeUnitFactory.getInstance();
		injectJavaScriptIntoWebView(getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder()
				.appendState(ViewState.RESIZED)
				.appendSize(factory.getNewSizeUnit(width, SizeUnitType.PIXEL), factory.getNewSizeUnit(height, SizeUnitType.PIXEL))
				.buildInjectionString());
		adViewCallback.adViewDidResize(this, width, height, true);
	}

	@Override
	public void playVideo(final String url, final MRAIDVideoPlayer.VideoPlaybackProperties videoPlaybackProperties) {
		runOnUiThread(new Runnable() {
			public void run() {
				// the content frame has the activity as its context, the decor view does not
				View content = getRootView().findViewById(android.R.id.content);
				// Falls back to the direct parent when no content frame is found.
				ViewGroup parent = content instanceof ViewGroup ? (ViewGroup) content : (ViewGroup) getParent();
				MRAIDVideoPlayer player = new MRAIDVideoPlayer(parent, url, utilityController);
				player.setVideoPlaybackProperties(videoPlaybackProperties);
				// Set before the player starts so canStop is already false; the error path calls
				// onClose first to clear it and then sends the error to the page.
				videoPlaying = true;
				player.startVideo(new MRAIDVideoPlayer.MRAIDVideoPlayerCallback() {
					@Override
					public void onStart() {
						adViewCallback.adViewStartedVideoPlayback(MRAIDView.this);
					}

					@Override
					public void onError() {
						onClose();
						MRAIDView.this.onError("Cannot play the video " + url);
					}

					@Override
					public void onClose() {
						videoPlaying = false;
						adViewCallback.adViewFinishedVideoPlayback(MRAIDView.this);
					}
				});
			}
		});
	}

	/**
	 * A click: special links go to their app (dialer, mail, SMS, store, maps), anything else to
	 * the browser; then the app hears that the user left.
	 */
	@Override
	public void open(final String url) {
		// Checked on the calling thread, before anything is posted.
		if (!clickingEnabled) {
			LOGGER.d("Clicking disabled, ignoring " + url);
			return;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				String target = url;
				String action = Intent.ACTION_VIEW;
				// Dialer links use ACTION_DIAL, with every callto prefix rewritten to the tel
				// prefix; mail and SMS links use ACTION_SENDTO; everything else uses ACTION_VIEW.
				if (target.startsWith(SpecialLinkType.TEL.getPrefix()) || target.startsWith(SpecialLinkType.CALLTO.getPrefix())) {
					target = target.replace(SpecialLinkType.CALLTO.getPrefix(), SpecialLinkType.TEL.getPrefix());
					action = Intent.ACTION_DIAL;
				} else if (target.startsWith(SpecialLinkType.MAILTO.getPrefix()) || target.startsWith(SpecialLinkType.SMS.getPrefix())) {
					action = Intent.ACTION_SENDTO;
				}
				Intent intent = new Intent(action, Uri.parse(target));
				// Starting an activity from a context that is not an Activity needs a new task.
				if (!(getContext() instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				try {
					getContext().startActivity(intent);
					// The app hears about leaving only when the activity started; a failure
					// becomes an error event on the page instead.
					adViewCallback.onLeave();
				} catch (Exception e) {
					LOGGER.e("Cannot open " + url, e);
					onError("Cannot open " + url);
				}
			}
		});
	}

	@Override
	public void onUseCustomCloseFired(final boolean customButton) {
		// Stored on the calling thread so it also applies to close areas created later and to the
		// next expand.
		useCustomClose = customButton;
		runOnUiThread(new Runnable() {
			public void run() {
				if (interstitialCloseArea != null) {
					interstitialCloseArea.setCloseIndicatorVisible(!customButton);
				}
			}
		});
	}

	@Override
	public void onError(String errorMessage) {
		LOGGER.w(errorMessage);
		// Besides logging, the message reaches the page as an error event.
		injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS(errorMessage, null));
	}

	@Override
	public boolean isMRAIDViewVisible() {
		return getVisibility() == VISIBLE && viewable;
	}

	@Override
	public void injectJavaScript(String jsCode) {
		injectJavaScriptIntoWebView(jsCode);
	}

	@Override
	public String getViewState() {
		// Gives "resized" for RESIZED; Locale.US keeps the lowercase mapping independent of the
		// device language.
		return viewState.name().toLowerCase(Locale.US);
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * With a URL the page opens expanded over the app; without, the ad itself: MRAID to the full
	 * content frame, ORMMA to the size in the expand properties.
	 */
	@Override
	public void expand(Controller.Dimensions dimensions, final String url, final ExpandProperties expandProperties, final AdType adType) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Ignored without an error event when expanding is disabled or an expanded view is
				// already open.
				if (!expandingEnabled || expandable != null) {
					LOGGER.d("Expanding is not possible now.");
					return;
				}
				if (useCustomClose) {
					expandProperties.setUseCustomClose(true);
				}
				try {
					// The strings "undefined" and "null" are treated like no URL; a URL opens a
					// page, otherwise the ad type picks the MRAID or ORMMA expanded view, and a
					// ResizeException goes to the page as an error event.
					if (url != null && url.length() > 0 && !"undefined".equals(url) && !"null".equals(url)) {
						expandable = ExpandedWebView.expand(url, MRAIDView.this);
					} else if (AdType.MRAID.equals(adType)) {
						expandable = ExpandedMRAID2View.expand(MRAIDView.this, expandProperties);
					} else {
						expandable = ExpandedORMMAView.expand(MRAIDView.this, expandProperties);
					}
				} catch (ResizeException e) {
					onError("Error in expand: " + e.getMessage());
				}
			}
		});
	}

	/*
	 * OnImageSizeCallback
	 */

	/**
	 * A simple image banner reports its image size (CSS pixels); the container follows it when the
	 * configuration enables image banner resizing.
	 */
	@Override
	public void onImageSize(final int width, final int height) {
		// Converted to device pixels, e.g. an image of 320x50 at density 2 reports 640x100.
		if (adConfiguration.isImageBannerResizeEnabled()) {
			runOnUiThread(new Runnable() {
				public void run() {
					adViewCallback.adViewDidResize(MRAIDView.this, (int) (width * density), (int) (height * density), true);
				}
			});
		}
	}

	/*
	 * Used by the expanded views and the display controller
	 */

	public JSBridgeInjectionBuilderFactory getJsBridgeInjectionBuilderFactory() {
		return bridge.getJSBridgeInjectionBuilderFactory();
	}

	/**
	 * Every script for the page goes through here so that evaluateJavascript always runs on the UI
	 * thread.
	 */
	public void injectJavaScriptIntoWebView(final String script) {
		runOnUiThread(new Runnable() {
			public void run() {
				evaluateJavascript(script, null);
			}
		});
	}

	/**
	 * Updates only the current position; the default position stays as the container gave it.
	 */
	public void setExpandedDimensions(int x, int y, int width, int height) {
		SizeUnitFactory factory = SizeUnitFactory.getInstance();
		injectJavaScriptIntoWebView(getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder()
				.appendCurrentPosition(factory.getNewSizeUnit(x, SizeUnitType.PIXEL), factory.getNewSizeUnit(y, SizeUnitType.PIXEL),
						factory.getNewSizeUnit(width, SizeUnitType.PIXEL), factory.getNewSizeUnit(height, SizeUnitType.PIXEL))
				.buildInjectionString());
	}

	public void adViewDidExpand() {
		adViewCallback.adViewDidExpand(this);
	}

	/**
	 * Called by the expanded views once they are closed; ExpandedWebView leaves the state to this.
	 */
	public void adViewDidClose() {
		// Clearing expandable lets a later expand go ahead and stops close from forwarding to a
		// closed view.
		expandable = null;
		viewState = ViewState.DEFAULT;
		adViewCallback.adViewDidClose(this);
	}

	public void setViewState(ViewState viewState) {
		this.viewState = viewState;
	}

	public void setScrollbarsEnabled(boolean enabled) {
		setVerticalScrollBarEnabled(enabled);
		setHorizontalScrollBarEnabled(enabled);
	}

	/**
	 * Keeps the view centred in its RelativeLayout parent, like the constructor does.
	 */
	public void resetLayout(int width, int height) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(lp);
		requestLayout();
	}

	public float getDensity() {
		return density;
	}

	public Controller.Dimensions getScreenSize() {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		Controller.Dimensions d = new Controller.Dimensions();
		d.width = metrics.widthPixels;
		d.height = metrics.heightPixels;
		return d;
	}

	/**
	 * The content frame of the window, or the screen while it has no size yet.
	 */
	public Controller.Dimensions getMaxSize() {
		View content = getRootView().findViewById(android.R.id.content);
		// Before layout the content frame has zero size, so the screen size is used instead.
		if (content != null && content.getWidth() > 0 && content.getHeight() > 0) {
			Controller.Dimensions d = new Controller.Dimensions();
			d.width = content.getWidth();
			d.height = content.getHeight();
			return d;
		}
		return getScreenSize();
	}

	/**
	 * The laid-out size, or the requested one before layout.
	 */
	public Controller.Dimensions getAdSize() {
		Controller.Dimensions d = new Controller.Dimensions();
		d.width = getWidth();
		d.height = getHeight();
		// Before layout: positive layout params win, then defaultPosition, then the screen; for
		// example MATCH_PARENT (negative) params with a defaultPosition width of 320 give 320.
		if (d.width <= 0 || d.height <= 0) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			Controller.Dimensions screen = getScreenSize();
			d.width = lp != null && lp.width > 0 ? lp.width : (defaultPosition.width > 0 ? defaultPosition.width : screen.width);
			d.height = lp != null && lp.height > 0 ? lp.height : (defaultPosition.height > 0 ? defaultPosition.height : screen.height);
		}
		return d;
	}
}
