/*
 * Serves ads from a lazily created prefetch queue and switches to a MediationAdProvider when a
 * mediated ad has failed to display. getNextAd checks the previous display status and the last ad.
 * A display error on a mediation ad whose action isn't DEFAULT forwards the request to the
 * mediation provider, with a callback that copies its last ad back here. Anything else ends any
 * running mediation session and polls the queue in a background task. Each request's configuration
 * is stored so resume can refill the queue, and pause and destroy pass through to the queue.
 */
package com.garvevo.mobilesdk.adprovider;

import android.content.Context;

import com.garvevo.mobilesdk.adprovider.queue.AdQueue;
import com.garvevo.mobilesdk.cache.CacheCleaner;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.MediationAction;
import com.garvevo.mobilesdk.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.view.internal.AdView;
import com.garvevo.mobilesdk.view.internal.SafeAsyncTask;

public class QueuedGarvevoProvider extends BaseAdProvider {
	
	private static final GarvevoLogger LOG = GarvevoLogger.getInstance(QueuedGarvevoProvider.class);	
	private BaseAdConfiguration lastConfiguration;
	private AdQueue adQueue;
	private MediationAdProvider mediationAdProvider;
	
	public QueuedGarvevoProvider(DeviceMonitors monitors) {
		super(monitors);
	}

	@Override
	public void getNextAd(BaseAdConfiguration adConfiguration, Context context, OnAdCallback callback, PreviousAdDisplayStatus previousStatus) {
		
		LOG.d("getNextAd");
		
		try {
			
			super.getNextAd(adConfiguration, context, callback, previousStatus);
			// Stops when the base setup failed, before the queue is created or the configuration
			// is stored.
			if (setUpFailed) {
				return;
			}
			
			//set last used config
			lastConfiguration = adConfiguration;
			
			// The queue is built and starts filling on the first request only; later requests just
			// update its configuration.
			if (adQueue == null) {
				adQueue = new AdQueue(3, 3, context, monitors);
				adQueue.fillCache(adConfiguration);
			}
			
			adQueue.updateAdConfiguration(adConfiguration);
			
			// check if this is a mediation request
			if (PreviousAdDisplayStatus.DISPLAY_ERROR.equals(previousStatus) && 
					getLastAd() != null && 
					AdType.MEDIATION.equals(getLastAd().getAdType()) && 
					getLastAd().getMediationAction() != null && 
					!MediationAction.DEFAULT.equals(getLastAd().getMediationAction())) {
				// An existing mediation provider is reused for consecutive failures, keeping its
				// stored configuration; its last ad is set from here only when it is created.
				if (mediationAdProvider == null) {
					LOG.d("Starting a new mediation transaction.");
					// The failed mediation ad's HTML becomes the default content served when
					// mediation falls back.
					mediationAdProvider = new MediationAdProvider(getLastAd().getHtml5Content(), monitors);
					mediationAdProvider.setLastAd(getLastAd());
					mediationAdProvider.setAdSize(adDimensions);
				}
				LOG.d("Forwarding next ad request from the mediation ad provider.");
				mediationAdProvider.getNextAd(adConfiguration, context, getUpdateStateCallback(callback), previousStatus);
				
			// if this is not a mediation request, but a mediation session is currently running, terminate
			} else {
				// Both the mediation provider's stored configuration and this request's
				// configuration lose their failed-partner CSV, so the next mediation transaction
				// starts fresh.
				if (mediationAdProvider != null) {
					LOG.d("Ending mediation transaction.");
					mediationAdProvider.clearMediationSession();
					mediationAdProvider = null;
					adConfiguration.setFailedMediationPartnersCSV(null);
				}
				
				new FetchNextAdTask().execute(adQueue, adConfiguration, callback);
			}
		}
		catch (Exception e) {
			// Any exception from setup, queue handling or delegation reaches the caller as an
			// AdProviderException.
			callback.onError(new AdProviderException(e));
		}
	}
	
	// listen for callback to update last ad
	private OnAdCallback getUpdateStateCallback(final OnAdCallback onAdCallback) {
		// Each event is forwarded first, then the mediation provider's last ad is copied here, so
		// the next getNextAd decides on the latest mediation state.
		return new OnAdCallback() {
			@Override
			public void onKeep(Ad mediationConfig) {
				onAdCallback.onKeep(mediationConfig);
				updateLastAd();
			}
			
			@Override
			public void onError(AdProviderException cause) {
				onAdCallback.onError(cause);
				updateLastAd();
			}
			
			@Override
			public void onAd(AdView adView) {
				onAdCallback.onAd(adView);
				updateLastAd();
			}
			
			@Override
			public void onCustomUserEvent(String customEvent) {
				onAdCallback.onCustomUserEvent(customEvent);
				updateLastAd();
			}
		};
	}
	
	private void updateLastAd() {
		if(mediationAdProvider != null) {
			setLastAd(mediationAdProvider.getLastAd());
		}
	}

	@Override
	public void destroy() {
		LOG.d("destroying queued provider");
		if (adQueue != null) {
			adQueue.destroy();
		}
	}

	@Override
	public void pause() {
		if (adQueue != null) {
			adQueue.pause();
		}
	}

	@Override
	public void resume() {
		// Resume takes no configuration, so it refills the queue with the one from the last
		// request.
		if (adQueue != null) {
			// use last config
			adQueue.fillCache(lastConfiguration);
		}
	}
	
	private class FetchNextAdTask extends SafeAsyncTask<Object, Ad> {
		
		private BaseAdConfiguration adConfiguration;
		OnAdCallback callback;
		
		@Override
		protected Void doInBackground(Object... params) {
			
			LOG.d("FetchNextAdTask running. waiting for cachecleaner");
			// Blocks this background thread until CacheCleaner reports finished, before the queue
			// is polled.
			CacheCleaner.waitForCleanerToFinish();
			LOG.d("FetchNextAdTask running. waiting finished.");

			AdQueue adQueue = (AdQueue)params[0];
			adConfiguration = (BaseAdConfiguration)params[1];
			callback = (OnAdCallback)params[2];
			
			adQueue.updateAdConfiguration(adConfiguration);
			adQueue.asyncPoll(asyncPollCallback);
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Ad... values) {
			Ad result = values[0];
			// The queued ad is processed with this task's configuration and callback, both set in
			// doInBackground.
			processAd(result, adConfiguration, callback);
		}
		
		/**
		 * Created along with the task; each polled ad is forwarded through publishProgress to
		 * onProgressUpdate.
		 */
		private AdQueue.AsyncPollCallback asyncPollCallback = new AdQueue.AsyncPollCallback() {
			@Override
			public void onPoll(Ad ad) {
				publishProgress(ad);					
			}
		};		
	}
}
