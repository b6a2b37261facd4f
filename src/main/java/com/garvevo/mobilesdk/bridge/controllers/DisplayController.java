/*
 * Turns calls from the ad's JavaScript bridge into actions on the hosting view: most public
 * methods log their arguments and forward to the MRAIDViewCallback given at construction, which
 * does the actual UI work. Expand sizes are scaled to device pixels with the display density
 * captured once in the constructor. Orientation changes reach the page through a listener on the
 * shared DeviceMonitors' orientation monitor; startConfigurationListener must be called for
 * updates to flow, and stopAllListeners removes it. Audio is handled by a private AudioPlayer
 * rather than the callback.
 */
package com.garvevo.mobilesdk.bridge.controllers;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.garvevo.mobilesdk.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.bridge.json.ObjectMapper;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitFactory;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.ExpandProperties;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.monitor.OrientationChangeMonitor;
import com.garvevo.mobilesdk.view.internal.MRAIDView;
import com.garvevo.mobilesdk.view.internal.MRAIDViewCallback;
import com.garvevo.mobilesdk.view.video.MRAIDVideoPlayer;

public class DisplayController extends Controller {

	private MRAIDViewCallback mraidViewCallback;
	private static final GarvevoLogger log = GarvevoLogger.getInstance(DisplayController.class);
	private WindowManager mWindowManager;
	/**
	 * Pixels per density-independent unit, read only in the constructor, so a later density change
	 * is not reflected in expand sizes.
	 */
	private float mDensity;
	private AudioPlayer mraidAudioPlayer = new AudioPlayer(this.mContext);
	/**
	 * Shared device monitors; only the orientation monitor is used, to register and remove the
	 * listener below.
	 */
	private DeviceMonitors monitors;

	/**
	 * Reads display metrics from the window service here so mDensity is ready before any expand
	 * call arrives.
	 */
	public DisplayController(MRAIDViewCallback mraidViewCallback, Context c, DeviceMonitors monitors) {
		super(c);		
		DisplayMetrics metrics = new DisplayMetrics();		
		mWindowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.getDefaultDisplay().getMetrics(metrics);
		mDensity = metrics.density;
		this.monitors = monitors;
		this.mraidViewCallback = mraidViewCallback;
	}

	public void useCustomClose(boolean useCustomClose) {
		log.d ("USE_CUSTOM_CLOSE: " + useCustomClose);
		mraidViewCallback.onUseCustomCloseFired(useCustomClose);
	}

	/**
	 * Width and height are passed on as given, without the density scaling that expand applies.
	 */
	public void resize(int width, int height) {
		log.d ("resize: width: " + width + " height: " + height);
		mraidViewCallback.resizeORMMA(width, height);
	}

	/**
	 * Opens the url if it is valid, otherwise reports an error.
	 * @param url
	 */
	public void open(String url, boolean back, boolean forward, boolean refresh) {
		log.d ("open: url: " + url + " back: " + back + " forward: " + forward + " refresh: " + refresh);
		// URLUtil.isValidUrl rejects null, empty and unrecognised-scheme URLs, which go to onError
		// instead of being opened; the navigation flags are only logged.
		if (!URLUtil.isValidUrl(url)) {
			mraidViewCallback.onError("Invalid url: open: url: " + url + " back: " + back + " forward: " + forward + " refresh: " + refresh);
		} else {
			mraidViewCallback.open(url);
		}
	}
	
	/**
	 * Opens the map url.
	 * @param url
	 * @param fullscreen unused parameter
	 */
	public void openMap(String url, boolean fullscreen) {
		log.d ("openMap: url: " + url);
		mraidViewCallback.open(url);
	}

	/**
	 * Plays audio; playback errors are logged.
	 * @param url
	 * @param autoPlay
	 * @param controls
	 * @param loop
	 * @param inline
	 * @param startStyle
	 * @param stopStyle
	 */
	public void playAudio (String url, boolean autoPlay, boolean controls, boolean loop, boolean inline, String startStyle, String stopStyle) {
		// A playback failure is logged and swallowed, so the page receives no error for it.
		try {
			mraidAudioPlayer.playAudio (url, autoPlay, controls, loop, inline, startStyle, stopStyle);
		} catch (AudioPlayer.AudioPlaybackException e) {
			log.e ("Cannot play audio.");
		}
	}

	/**
	 * Play a video
	 * @param url URL location of the video resource
	 * @param audioMuted true if audio should be muted
	 * @param autoPlay if the video should auto-play
	 * @param controls if the player should show its controls
	 * @param loop if the video should... loop
	 * @param position x, y, width and height of the player (only logged)
	 * @param startStyle
	 * @param stopStyle "exit" to leave the player when the video finishes
	 */
	public void playVideo(String url, boolean audioMuted, boolean autoPlay,
			boolean controls, boolean loop, int[] position, String startStyle, String stopStyle) {

		// position must hold at least four elements, because indexes 0 to 3 are read to build this
		// log line.
		log.d ("playVideo: url: " + url + " audioMuted: " + audioMuted + " autoPlay: " + autoPlay + " controls: " + controls + 
				" loop: " + loop + " x: " + position[0] + " y: " + position[1] + " width: " + position[2] + " height: " + position[3] + " startStyle: " + startStyle + " stopStyle: " + stopStyle);
		
		MRAIDVideoPlayer.VideoPlaybackProperties videoPlaybackProperties = new MRAIDVideoPlayer.VideoPlaybackProperties();
		videoPlaybackProperties.setAudioMuted(audioMuted);
		videoPlaybackProperties.setAutoPlay(autoPlay);
		videoPlaybackProperties.setControls(controls);
		videoPlaybackProperties.setLoop(loop);
		// Only an exact, case-sensitive "exit" enables exit-on-finish; "EXIT", null or any other
		// value leaves it off.
		videoPlaybackProperties.setExitOnFinish("exit".equals(stopStyle));
		
		mraidViewCallback.playVideo(url, videoPlaybackProperties);
	}

	/**
	 * Parses the properties string, anchors the expanded area at origin (0,0) with the requested
	 * size and converts it to pixels; any exception from parsing or from the callback is reported
	 * through onError with its message.
	 */
	public void expand(String URL, String properties, AdType adType) {
		try  {
			ExpandProperties expandProperties = ObjectMapper.mapExpandProperties(properties);
			Dimensions d = new Dimensions();
			d.x = 0;
			d.y = 0;
			d.width = expandProperties.getWidth();
			d.height = expandProperties.getHeight();
			mraidViewCallback.expand(getDeviceDimensions(d), URL, expandProperties, adType);
		} catch (Exception e) {
			mraidViewCallback.onError("Error in expand: " + e.getMessage());
		}
	}

	/**
	 * Scales all four fields by mDensity, truncating toward zero, then replaces each negative
	 * field with the view's current size or window position. For example, at density 2 a width of
	 * 320 becomes 640, while -1 becomes -2 and so falls back to the view's width. The object is
	 * changed in place and also returned.
	 */
	private Dimensions getDeviceDimensions(Dimensions d) {
		d.width = (int)(d.width * mDensity);
		d.height = (int)(d.height * mDensity);
		d.x = (int)(d.x * mDensity);
		d.y = (int)(d.y * mDensity);
		if (d.height<0){
			d.height = mraidViewCallback.getView().getHeight();
		}
		if (d.width<0){
			d.width = mraidViewCallback.getView().getWidth();
		}
		// getLocationInWindow fills loc with the view's x then y offset in its window, used as the
		// default position.
		int loc[] = new int[2];
		mraidViewCallback.getView().getLocationInWindow(loc);

		if (d.x<0){
			d.x=loc[0];
		}

		if (d.y<0){
			int topStuff = 0;
			d.y = loc[1]-topStuff;
		}
		return d;
	}

	public void close() {
		log.d ("close");
		mraidViewCallback.close();
	}

	public void hide() {
		log.d ("hide");
		mraidViewCallback.hide();
	}

	public void show() {
		log.d ("show");
		mraidViewCallback.show();
	}

	public boolean isVisible() {
		return mraidViewCallback.isMRAIDViewVisible();
	}
	
	/**
	 * Maps the display's rotation constant to degrees: 0, 90, 180 or 270, with -1 for any value
	 * outside the four Surface constants.
	 */
	public int getOrientation() {
		int orientation = mWindowManager.getDefaultDisplay().getOrientation();
		int ret = -1;

		switch (orientation) {
		case Surface.ROTATION_0:
			ret = 0;
			break;
		case Surface.ROTATION_90:
			ret = 90;
			break;
		case Surface.ROTATION_180:
			ret = 180;
			break;
		case Surface.ROTATION_270:
			ret = 270;
			break;
		}
		log.d ("getOrientation: " + ret);
		return ret;
	}
	
	/**
	 * One listener instance is kept so that the object removed in stopConfigurationListener is the
	 * same one registered in startConfigurationListener.
	 */
	private OrientationChangeMonitor.OrientationChangedListener orientationChangedListener = new OrientationChangeMonitor.OrientationChangedListener() {
		
		@Override
		public void onOrientationChanged(int orientation) {
			DisplayController.this.onOrientationChanged(orientation);
		}
	};
	
	/**
	 * Sends the new orientation together with the view's screen, maximum and current ad sizes, all
	 * tagged as pixels, to the page in a single injected script. The cast requires the callback's
	 * view to be an MRAIDView, otherwise a ClassCastException is thrown.
	 */
	public void onOrientationChanged(int orientation) {
		MRAIDView view = (MRAIDView) mraidViewCallback.getView();
		
		JSBridgeInjectionBuilder builder = jsBridgeInjectionBuilderFactory.createJsBridgeInjectionBuilder();
		SizeUnitFactory factory = SizeUnitFactory.getInstance();
		Dimensions screenSize = view.getScreenSize();
		Dimensions maxSize = view.getMaxSize();
		Dimensions adSize = view.getAdSize();
		String script = builder
			.appendOrientation(orientation)
			.appendScreenSize(factory.getNewSizeUnit(screenSize.width, SizeUnitType.PIXEL), factory.getNewSizeUnit(screenSize.height, SizeUnitType.PIXEL))
			.appendMaxSize(factory.getNewSizeUnit(maxSize.width, SizeUnitType.PIXEL), factory.getNewSizeUnit(maxSize.height, SizeUnitType.PIXEL))
			.appendSize(factory.getNewSizeUnit(adSize.width, SizeUnitType.PIXEL), factory.getNewSizeUnit(adSize.height, SizeUnitType.PIXEL))
			.buildInjectionString()
		;
		mraidViewCallback.injectJavaScript(script);
	}
	
	public void logHTML(String html){
		log.d(html);
	}

	/**
	 * Any exception, including one from a null monitors field, is discarded, so calling this
	 * before registration has no visible effect.
	 */
	public void stopConfigurationListener() {
		try {
			monitors.getOrientationChangeMonitor().removeListener(orientationChangedListener);
		} catch (Exception e) {
			//Ignore
		}
	}
	
	/**
	 * Registration errors are discarded too, so if this fails the page never receives orientation
	 * updates.
	 */
	public void startConfigurationListener() {
		try {
			monitors.getOrientationChangeMonitor().registerListener(orientationChangedListener);
		} catch (Exception e) {
			//Ignore
		}
	}
	
	/**
	 * The orientation listener is the only listener this class registers, so stopping it is the
	 * whole override.
	 */
	@Override
	public void stopAllListeners(){
		stopConfigurationListener();		
	}
}
