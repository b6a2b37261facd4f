package com.garvevo.mobilesdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.controller.AdController;
import com.garvevo.mobilesdk.controller.InterstitialAdController;
import com.garvevo.mobilesdk.model.PlacementType;

/**
 * Interstitial view.
 *  
 */
public final class GarvevoInterstitialView extends BaseGarvevoContainer {

	private static final PlacementType PLACEMENT_TYPE = PlacementType.INTERSTITIAL;
	protected InterstitialAdController adController;
	private GarvevoInterstitialViewCallback garvevoInterstitialViewCallback;
	
	/**
	 * Creates a interstitial view based on provided context, attributes and default style.
	 *  
	 * @param context - The context of the current application.
	 * @param attrs - Attribute set.
	 * @param defStyle - Definition style.
	 */
	public GarvevoInterstitialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, PLACEMENT_TYPE);
	}
	
	/**
	 * Creates a interstitial view based on the provided context and attributes. 
	 * 
	 * @param context - The context of the current application.
	 * @param attrs - Attribute set.
	 */
	public GarvevoInterstitialView(Context context, AttributeSet attrs) {
		super(context, attrs, PLACEMENT_TYPE);
	}
	
	/**
	 * Creates a interstitial view based on the provided application context. 
	 * 
	 * @param context - The context of the current application.
	 */
	public GarvevoInterstitialView(Context context) {
		super(context, PLACEMENT_TYPE);
	}
	
	/**
	 * Sets the callback to be used when the important view events occur.
	 * 
	 * @param garvevoInterstitialViewCallback - The {@link GarvevoInterstitialViewCallback} used to intercept view events.
	 */
	public void setViewCallback(GarvevoInterstitialViewCallback garvevoInterstitialViewCallback) {
		// adController is assigned only in initController, so it must have run before this call.
		validateConfiguration();
		this.garvevoInterstitialViewCallback = garvevoInterstitialViewCallback;
		adController.setAdViewInterstitialCallback(garvevoInterstitialViewCallback);
	}
	
	@Override
	protected void initController(Context context, BaseAdConfiguration adConfiguration) {
		// The stored callback is applied again to every new controller, so a callback set earlier
		// survives when the controller is re-created.
		adController = new InterstitialAdController(context, adConfiguration, monitors);
		if (null!=garvevoInterstitialViewCallback)
		{
			adController.setAdViewInterstitialCallback(garvevoInterstitialViewCallback);
		}
	}
	
	@Override
	protected AdController getAdController() {
		return adController;
	}

	@Override
	public void load() {
		super.load();
	}
	
	@Override
	public void stop() {
		super.stop();
	}
	
	@Override
	public BaseAdConfiguration getAdConfiguration() {
		return super.getAdConfiguration();
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}
	
	@Override
	public void setViewable(boolean viewable) {
		super.setViewable(viewable);
	}
	
	@Override
	public void setAdConfiguration(BaseAdConfiguration adConfiguration) {
		// This clears the Rubicon settings on the caller's own configuration object before the
		// base class sees it. A null configuration throws here.
		adConfiguration.setRubiconConfiguration(null);
		super.setAdConfiguration(adConfiguration);
	}
	
	@Override
	protected GarvevoViewCallback getCallback() {
		// This stays null until setViewCallback is called.
		return garvevoInterstitialViewCallback;
	}
}
