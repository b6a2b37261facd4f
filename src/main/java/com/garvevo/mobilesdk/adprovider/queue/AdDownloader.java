package com.garvevo.mobilesdk.adprovider.queue;

import android.content.Context;

import com.garvevo.mobilesdk.adprovider.net.request.AdRequest;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;

/**
 * Fetches one ad at a time through an {@link AdRequest} on a background thread. The callback runs
 * on that thread and may start the next download. A start while a download is running is ignored.
 */
public class AdDownloader {
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(AdDownloader.class);

    private final AdRequest adRequest;
    private final DeviceMonitors deviceMonitors;
    /**
     * Guarded by this. It is true from startDownload until the fetch ends, which is just before
     * the callback runs.
     */
    private boolean running;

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
        // A second start is dropped, not queued, and its callback is never called.
        if (running) {
            LOGGER.d("Download already running.");
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Ad ad = null;
                Exception failure = null;
                // Every exception, runtime ones included, goes to onDownloadFailed. A null ad is
                // passed to onAdDownloaded as it is.
                try {
                    ad = adRequest.getNextAd(adConfiguration, context, deviceMonitors);
                } catch (Exception e) {
                    failure = e;
                }
                // Finished before the callback runs, so that the callback can start the next one.
                synchronized (AdDownloader.this) {
                    running = false;
                }
                if (failure != null) {
                    callback.onDownloadFailed(failure);
                } else {
                    callback.onAdDownloaded(ad);
                }
            }
        }, "AdDownloader").start();
    }

    /**
     * Turns false once the fetch ends, even while the callback is still running.
     */
    public synchronized boolean isAlive() {
        return running;
    }
}
