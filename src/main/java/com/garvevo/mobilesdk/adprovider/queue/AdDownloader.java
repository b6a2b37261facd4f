package com.garvevo.mobilesdk.adprovider.queue;

import android.content.Context;

import com.garvevo.mobilesdk.adprovider.net.request.AdRequest;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;

/**
 * Fetches one ad at a time through an {@link AdRequest} on a background thread. The callback runs
 * on that thread. A start while a download is running is ignored.
 */
public class AdDownloader {
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(AdDownloader.class);

    private final AdRequest adRequest;
    private final DeviceMonitors deviceMonitors;
    private Thread downloadThread;

    public interface AdDownloaderCallback {
        void onDownloadFailed(Exception e);

        void onAdDownloaded(Ad ad);
    }

    public AdDownloader(AdRequest adRequest, DeviceMonitors deviceMonitors) {
        this.adRequest = adRequest;
        this.deviceMonitors = deviceMonitors;
    }

    public synchronized void startDownload(final AdDownloaderCallback callback, final BaseAdConfiguration adConfiguration,
                                           final Context context) {
        if (isAlive()) {
            LOGGER.d("Download already running.");
            return;
        }
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Ad ad;
                try {
                    ad = adRequest.getNextAd(adConfiguration, context, deviceMonitors);
                } catch (Exception e) {
                    callback.onDownloadFailed(e);
                    return;
                }
                callback.onAdDownloaded(ad);
            }
        }, "AdDownloader");
        downloadThread.start();
    }

    public synchronized boolean isAlive() {
        return downloadThread != null && downloadThread.isAlive();
    }
}
