package com.garvevo.mobilesdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.controller.AdController;
import com.garvevo.mobilesdk.controller.BannerAdController;
import com.garvevo.mobilesdk.model.PlacementType;

/**
 * Banner ad view.
 *
 */
public final class GarvevoBannerView extends BaseGarvevoContainer {
	
	private static final PlacementType PLACEMENT_TYPE = PlacementType.INLINE;
 
	protected BannerAdController adController;
	private GarvevoBannerViewCallback garvevoBannerViewCallback;
	
	/**
	 * Creates a banner view based on provided context, attributes and default style.
	 *  
	 * @param context - The context of the current application.
	 * @param attrs - Attribute set.
	 * @param defStyle - Definition style.
	 */
	public GarvevoBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, PLACEMENT_TYPE);
	}
	
	/**
	 * Creates a banner view based on the provided context and attributes. 
	 * 
	 * @param context - The context of the current application.
	 * @param attrs - Attribute set.
	 */
	public GarvevoBannerView(Context context, AttributeSet attrs) {
		super(context, attrs, PLACEMENT_TYPE);
	}
	
	/**
	 * Creates a banner view based on the provided application context. 
	 * 
	 * @param context - The context of the current application.
	 */
	public GarvevoBannerView(Context context) {
		super(context, PLACEMENT_TYPE);
	}
	
	/**
	 * Sets the callback to be used when the important view events occur.
	 * 
	 * @param garvevoBannerViewCallback - The {@link GarvevoBannerViewCallback} used to intercept view events.
	 */
	public void setViewCallback(GarvevoBannerViewCallback garvevoBannerViewCallback) {
		// adController is assigned only in initController, so it must have run before this call.
		validateConfiguration();
		this.garvevoBannerViewCallback = garvevoBannerViewCallback;
		adController.setAdViewCallback(garvevoBannerViewCallback);
	}
	
	@Override
	protected void initController(Context context, BaseAdConfiguration adConfiguration) 
	{
		// The stored callback is applied again to every new controller, so a callback set earlier
		// survives when the controller is re-created.
		adController = new BannerAdController(context, adConfiguration, monitors);
		if (null!=garvevoBannerViewCallback)
		{
			adController.setAdViewCallback(garvevoBannerViewCallback);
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
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}
	
	@Override
	public void setViewable(boolean viewable) {
		super.setViewable(viewable);
	}

	@Override
	protected GarvevoViewCallback getCallback() {
		// This stays null until setViewCallback is called.
		return garvevoBannerViewCallback;
	}
}
