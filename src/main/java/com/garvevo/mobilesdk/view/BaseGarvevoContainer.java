/*
 * Abstract ad container that starts shared SDK services when it is built and drives an
 * AdController supplied by subclasses. Every constructor runs initContainer, which sets up display
 * density, cache, persistence, device monitors, offline reporting and the local cache server. A
 * configuration must be set before load() or setViewable(), because only setAdConfiguration makes
 * the subclass build its controller. load() and stop() form a cycle: stop() tears down the
 * monitors, controller and cache server and sets isStopped, and the next load() rebuilds them
 * before sizing the container and asking the controller for ads. Neither acts while the current ad
 * reports it cannot stop.
 */
package com.garvevo.mobilesdk.view;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.adprovider.UserAgentProvider;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitFactory;
import com.garvevo.mobilesdk.cache.CacheCleaner;
import com.garvevo.mobilesdk.cache.CachePathBuilder;
import com.garvevo.mobilesdk.cache.CacheServer;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.controller.AdController;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.mediation.vdopia.internal.VdopiaKernel;
import com.garvevo.mobilesdk.model.PlacementType;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.offlinetracking.OfflineEventsReporter;
import com.garvevo.mobilesdk.persistence.PersistenceClient;
import com.garvevo.mobilesdk.view.internal.AdView;

public abstract class BaseGarvevoContainer extends RelativeLayout {
	/**
	 * getChild skips children with this id, so a layout carrying it is never returned as the ad
	 * view.
	 */
	public static final int DUMMY_LAYOUT_ID = 99887766;

	private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(BaseGarvevoContainer.class);
	private static final String NO_CONFIG_MESSAGE = "The view has to be provided with a configuration object via setAdConfiguration(BaseAdConfiguration)!";
	static {
		// Runs once when the class loads, before any instance exists; the per-context clean
		// happens later, in initContainer.
		CacheCleaner.initCleaner();
	}
	
	/**
	 * Set by stop() and cleared by the next load(), which then restarts the services that stop()
	 * tore down.
	 */
	protected boolean isStopped = false;
	protected BaseAdConfiguration adConfiguration;
	protected DeviceMonitors monitors;
	/**
	 * Starts true; while it is false, load() reports a failure to the callback instead of loading.
	 */
	protected boolean viewable = true;

	private PlacementType placementType;
	private float density;
	private ViewGroup.LayoutParams defaultSize;
	private ViewGroup.LayoutParams currentSize;
	/**
	 * The thread that stop() uses to stop the cache server; load() joins it before restarting that
	 * server.
	 */
	private Thread stopThread;
	
	public BaseGarvevoContainer(Context context, AttributeSet attrs, int defStyle, PlacementType placementType) {
		super(context, attrs, defStyle);
		initContainer(context, placementType);
	}
	
	public BaseGarvevoContainer(Context context, AttributeSet attrs, PlacementType placementType) {
		super(context, attrs);
		initContainer(context, placementType);
	}
	
	public BaseGarvevoContainer(Context context, PlacementType placementType) {
		super(context);
		initContainer(context, placementType);
	}
	
	/**
	 * Order matters: density reaches SizeUnitFactory first, and the monitors are reloaded before
	 * OfflineEventsReporter receives them. The cache server starts on every construction, so
	 * load() restarts it only after a stop().
	 */
	private void initContainer(Context context, PlacementType placementType) {
		this.placementType = placementType;
		DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    windowManager.getDefaultDisplay().getMetrics(metrics);
	    density = metrics.density;
	    
	    SizeUnitFactory.init(density);
	    CachePathBuilder.hideFilesFromMediaScanner(Environment.getExternalStorageDirectory().getAbsolutePath(), context);
		PersistenceClient.connect(context.getApplicationContext());
		CacheCleaner.clean(context.getApplicationContext());
    	setBackgroundColor(getResources().getColor(android.R.color.transparent));
	    UserAgentProvider.init(context);
		monitors = new DeviceMonitors(context);
		monitors.reload(getContext());
		OfflineEventsReporter.init(getContext(), monitors);
		CacheServer.init(getContext());
		CacheServer.getInstance().start();
	}
	
	protected void validateConfiguration(){
		if(adConfiguration == null){
			throw new IllegalStateException(NO_CONFIG_MESSAGE);
		}
	}
	
	/**
	 * Set up a configuration object for the view handling.
	 * @param adConfiguration configuration object
	 */
	 public void setAdConfiguration(BaseAdConfiguration adConfiguration) {
		// The reference is kept as given, and its placement type is overwritten with this
		// container's own before the subclass builds its controller from it.
		this.adConfiguration = adConfiguration;
		adConfiguration.setPlacementType(placementType);
		initController(getContext(), adConfiguration);
	}

	protected abstract AdController getAdController();
	protected abstract GarvevoViewCallback getCallback();
	protected abstract void initController(Context context, BaseAdConfiguration adConfiguration);
	
	public void load(){
		// Throws IllegalStateException when no configuration is set, since only setAdConfiguration
		// triggers initController.
		validateConfiguration();
		AdView view = getAdController().getCurrentAd();
		// An ad that cannot stop, such as the expanded ad the log names, blocks the load entirely;
		// this branch sends no failure callback.
		if((view != null) && !view.canStop()){
			LOGGER.d("Did not load container because an expanded ad is in focus.");
		}else if(!viewable){
			GarvevoViewCallback callback = getCallback();
			// With a null callback the failure is dropped, and the error is not logged either.
			if(callback != null){
				LOGGER.e("Can't call load() while viewable has been set to false. Please call setViewable(true) first!");
				callback.onAdFailure();
			}
		}else{
			try{		
				// After a stop(), the monitors, offline reporter and cache server are rebuilt in
				// the same order as in initContainer. The controller is rebuilt from the stored
				// configuration only if it was destroyed.
				if(isStopped){
					isStopped = false;
					// Waits for stop()'s thread, so that it cannot stop the server started below.
					stopThread.join();
					monitors.reload(getContext());
					OfflineEventsReporter.init(getContext(), monitors);
					CacheServer.init(getContext());
					CacheServer.getInstance().start();
					if(getAdController().isDestroyed()){
						initController(getContext(), adConfiguration);
					}
				}
				// Runs before the controller is handed this view and asked to load. Any exception
				// in this try block, including an interrupted join, is logged and not rethrown.
				setSize(false);
				getAdController().setManagedView(this);
				getAdController().loadAds();
			}catch(Exception e){
				LOGGER.e("Failed to load container.", e);
			}
		}
	}
	
	/**
	 * setSize is private and its only caller passes false, so defaultSize is computed on the first
	 * load and kept after that.
	 */
	private void setSize(boolean force){
		if(force || (defaultSize == null)){
			ViewGroup.LayoutParams lp = getLayoutParams();
			int width = getLayoutParams().width;
			int height = getLayoutParams().height;
			// WRAP_CONTENT cannot size an ad, so the width falls back to FILL_PARENT, which is
			// read below as the full display width.
			if(LayoutParams.WRAP_CONTENT == width){
				LOGGER.w("You must set a fix size or FILL_PARRENT for the " + getClass().getSimpleName() + " width attribute."); 
				lp.width = LayoutParams.FILL_PARENT;
				setLayoutParams(lp);
			}
			if(LayoutParams.WRAP_CONTENT == height){
				LOGGER.w("You must set a fix size or FILL_PARRENT for the " + getClass().getSimpleName() + " height attribute.");
				float scale = getResources().getDisplayMetrics().density; 
				// 50 dp rounded to pixels: at density 1.5 this is (int)(75.5) = 75, and at density
				// 2.0 it is 100.
				lp.height = (int) (50 * scale + 0.5f); // fallback to 50
				setLayoutParams(lp);
			}
			
			WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();

			// FILL_PARENT, the same value as MATCH_PARENT, becomes the whole display size in
			// pixels, not the parent's size. For example, width and height both WRAP_CONTENT on a
			// display 720 pixels wide at density 2.0 give a defaultSize of 720 by 100.
			int h = lp.height == LayoutParams.FILL_PARENT ? display.getHeight() : lp.height;
			int w = lp.width == LayoutParams.FILL_PARENT ? display.getWidth() : lp.width;
			
			defaultSize = new RelativeLayout.LayoutParams(w, h);
			// currentSize is seeded only when it is unset, so a value already stored through
			// setCurrentLayoutParams survives. It is a separate object, so later edits to it leave
			// defaultSize unchanged.
			if(currentSize == null){
				currentSize = new ViewGroup.LayoutParams(defaultSize.width, defaultSize.height);
			}
		}
	}
	
	/**
	 * @return The default layout parameters of the responsible view. Null until load() has been called.
	 */
	public ViewGroup.LayoutParams getDefaultLayoutParams(){
		return defaultSize;
	}
	
	public ViewGroup.LayoutParams getCurrentLayoutParams(){
		return currentSize;
	}
	
	public void setCurrentLayoutParams(ViewGroup.LayoutParams lp){
		currentSize = lp;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// getLeft and getTop are relative to the parent; they go to the current ad, if there is
		// one, together with the new width and height.
		int x = getLeft();
		int y = getTop();
		LOGGER.d("onSizeChanged: location " + x + ", " + y);

		AdView view = getAdController().getCurrentAd();
		if(view != null){
			view.onContainerPositionChanged(x, y, w, h);
		}
	}
	
	/**
	 * Does nothing while the current ad cannot stop, as in load(). Otherwise it marks the
	 * container stopped, so the next load() rebuilds what is torn down here.
	 */
	public void stop(){
		try {
			AdView view = getAdController().getCurrentAd();
			if((view != null) && !view.canStop()){
				LOGGER.d("Did not stop container because an expanded ad is in focus.");
			}else{
				isStopped = true;
		        // The cache server is stopped on its own thread, so stop() returns without waiting
		        // for it.
		        Thread t = new Thread() {
		            public void run() {
		            	CacheServer.getInstance().stop();
		            }
		        };
		        t.start();
		        stopThread = t;
				monitors.destroy();
				getAdController().destroy();
				try{
					// Failures here are ignored so they don't reach the outer catch and its error
					// log; the monitors and controller are already destroyed by this point.
					VdopiaKernel.destroy();
				}catch(Exception e){
					// Ignore
				}
			}
		} catch (Exception e) {
			LOGGER.e("Failed to stop container.", e);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public BaseAdConfiguration getAdConfiguration() {
		return adConfiguration;
	}
	
	public void setViewable(boolean viewable){
		validateConfiguration();
		// Only a change is forwarded to the controller; load() reads the stored flag directly.
		if(viewable != this.viewable){
			this.viewable = viewable;
			getAdController().setViewable(viewable);
		}
	}
	
	public void addAdView(AdView child){
		// The cast requires every AdView implementation to be a View; otherwise it throws
		// ClassCastException.
		super.addView((View) child);
	}
	
	/**
	 * @return the first child that is not the dummy layout. Null, if no such view is present.
	 */
	public View getChild(){
		View adView = null;
		// Scans in child order and stops at the first match, so when there are several ad views
		// the one with the lowest index is returned.
		for(int i = 0; i < this.getChildCount(); ++i){
			if(getChildAt(i).getId() != DUMMY_LAYOUT_ID){
				adView = getChildAt(i);
				break;
			}
		}
		return adView;
	}
	
	/**
	 * These overrides only delegate to RelativeLayout. The annotation makes direct calls raise
	 * deprecation warnings, which leaves addAdView as the undeprecated way to add a child.
	 */
	@Deprecated
	@Override
	public void addView(View child, int width, int height) {
		super.addView(child, width, height);
	}
	
	@Deprecated
	@Override
	public void addView(View child, int index,
			android.view.ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
	}
	
	@Deprecated
	@Override
	public void addView(View child, int index) {
		super.addView(child, index);
	}
	
	@Deprecated
	@Override
	public void addView(View child, android.view.ViewGroup.LayoutParams params) {
		super.addView(child, params);
	}
	
	@Deprecated
	@Override
	public void addView(View child) {
		super.addView(child);
	}
	
	@Deprecated
	@Override
	protected boolean addViewInLayout(View child, int index,
			android.view.ViewGroup.LayoutParams params,
			boolean preventRequestLayout) {
		return super.addViewInLayout(child, index, params,
				preventRequestLayout);
	}
	
	@Deprecated
	@Override
	protected boolean addViewInLayout(View child, int index,
			android.view.ViewGroup.LayoutParams params) {
		return super.addViewInLayout(child, index, params);
	}

}
