/*
 * Serves the next ad during a mediation transaction, after a mediated ad has failed to display.
 * Each request adds the last ad's partner to the configuration's failed-partners CSV. A background
 * task then either asks the server for another mediation ad by the last delivery ID, or builds a
 * local default ad from the HTML content given at construction, depending on the last ad's
 * mediation action. Either result goes through publishProgress to processAd with the caller's
 * callback, and clearMediationSession resets the CSV when the transaction ends.
 */
package com.garvevo.mobilesdk.adprovider;

import android.content.Context;

import com.garvevo.mobilesdk.adprovider.net.request.MediationGarvevoRequest;
import com.garvevo.mobilesdk.adprovider.queue.AdDownloader;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.mediation.MediationReporter;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdStatus;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.MediationAction;
import com.garvevo.mobilesdk.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.view.internal.SafeAsyncTask;

public class MediationAdProvider extends BaseAdProvider {
	
	private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(MediationAdProvider.class);
	/**
	 * Configuration of the latest request, kept across calls so that a later getNextAd with a null
	 * configuration reuses it.
	 */
	private BaseAdConfiguration adConfiguration;	
	
	private String defaultAdContent;
	private static final String DEFAULT_PROVIDER_NAME = "DEFAULT";
	


	/**
	 * Reports an impression under the DEFAULT provider name each time the fallback default ad is
	 * served.
	 */
	private MediationReporter mediationReporter;
	
	public MediationAdProvider(String defaultAdContent, DeviceMonitors monitors) {
		super(monitors);
		this.defaultAdContent = defaultAdContent;
		mediationReporter = new MediationReporter(monitors.getNetworkMonitor(), DEFAULT_PROVIDER_NAME);
	}
	
	@Override
	public void getNextAd(BaseAdConfiguration adConfiguration, Context context, OnAdCallback callback, PreviousAdDisplayStatus previousStatus) {
		super.getNextAd(adConfiguration, context, callback, previousStatus);
		// A null configuration leaves the stored one in place, and the task receives the stored
		// field rather than the argument.
		if (adConfiguration != null) {
			this.adConfiguration = adConfiguration;
		}
		// No task runs when the base setup has flagged failure.
		if (!setUpFailed) {
			new FetchMediationAdTask().execute(context, callback, this.adConfiguration);
		}
	}
	
	private void reportError(OnAdCallback callback, Exception e) {
		if (callback != null) {
			callback.onError(new AdProviderException(
						"An error has occurred while downloading the next mediation ad.",
						e));
		}		
	}

	@Override
	public void destroy() { }
	
	/**
	 * Drops the accumulated failed-partner list so the next mediation transaction starts with an
	 * empty CSV.
	 */
	public void clearMediationSession() {
		if (adConfiguration != null) {
			adConfiguration.setFailedMediationPartnersCSV(null);
		}
	}

	@Override
	public void pause() { }

	@Override
	public void resume() { }
	
	private class FetchMediationAdTask extends SafeAsyncTask<Object, Ad> {
		
		private static final String COMMA_SEPARATOR = ",";
		
		private Context context;
		private OnAdCallback callback;
		private BaseAdConfiguration adConfiguration;
		
		@Override
		protected Void doInBackground(Object... params) {

			context = (Context)params[0];
			callback = (OnAdCallback)params[1];
			adConfiguration = (BaseAdConfiguration)params[2];
			
			// Appends the last ad's partner to the ad's existing CSV, adding a comma only when
			// that CSV is non-empty: null plus partner C gives "C", and "A,B" plus C gives
			// "A,B,C".
			StringBuilder failedMediationProviders = new StringBuilder();
			if (getLastAd().getFailedMediationProvidersCSV() != null) {
				failedMediationProviders.append(getLastAd().getFailedMediationProvidersCSV());
			}
			if (failedMediationProviders.length() > 0) {
				failedMediationProviders.append(COMMA_SEPARATOR);
			}
			failedMediationProviders.append(getLastAd().getMediationPartnerId().getPartnerName());
			adConfiguration.setFailedMediationPartnersCSV(failedMediationProviders.toString());
			
			LOGGER.d("Last mediation transaction action: " + getLastAd().getMediationAction());
			// Only CALL_AGAIN goes back to the server; DEFAULT_CONDITIONAL, DEFAULT and any other
			// action serve the local default ad.
			switch(getLastAd().getMediationAction()) {
			case CALL_AGAIN:
				callServer();
				break;
			case DEFAULT_CONDITIONAL:
				returnDefaultAd();
				break;
			case DEFAULT:
				returnDefaultAd();
				break;
			default:				
				returnDefaultAd();
				break;
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Ad... values) {
			Ad ad = values[0];
			// With a null callback the ad is dropped without processing.
			if (callback != null) {
				processAd(ad, adConfiguration, callback);				
			}
		}	
		
		private void callServer() {
			
			LOGGER.d("Calling server for a new mediation ad.");
			String deliveryId = getLastAd().getDeliveryID();
			AdDownloader adDownloader = new AdDownloader(new MediationGarvevoRequest(deliveryId), monitors);
			
			AdDownloader.AdDownloaderCallback adDownloaderCallback = new AdDownloader.AdDownloaderCallback() {
				@Override
				public void onDownloadFailed(Exception e) {
					reportError(callback, e);			
				}
				
				@Override
				public void onAdDownloaded(Ad ad) {
					// A server answer of DEFAULT also falls back to the local default ad, which
					// reports an impression.
					if(MediationAction.DEFAULT.equals(ad.getMediationAction())) {
						returnDefaultAd();
					} else {
						// A mediated ad from the server is marked non-cacheable and not for
						// offline display before it is published.
						ad.setCacheable(false);
						ad.setAllowOfflineDisplay(false);
						publishProgress(ad);
					}
				}
			};
			
			adDownloader.startDownload(adDownloaderCallback, adConfiguration, context);
		}
		
		private void returnDefaultAd() {
			
			// Nothing is published when there is no callback or no last ad.
			if (callback != null && getLastAd() != null) {
	
				LOGGER.d("Returning default ad.");
				Ad defaultAd = new Ad();
				defaultAd.setHtml5Content(defaultAdContent);
				defaultAd.setAdType(AdType.GARVEVO_SIMPLE);
				defaultAd.setMediationAction(MediationAction.DEFAULT);
				defaultAd.setAdStatus(AdStatus.DEFAULT);
				defaultAd.setAllowOfflineDisplay(false);
				defaultAd.setCacheable(false);
				
				// The impression is reported against the delivery ID of the failed mediated ad.
				mediationReporter.reportImpression(context, adConfiguration, getLastAd().getDeliveryID());

				publishProgress(defaultAd);
			}
		}
	}
}
