/*
 * Fetches one VAST ad per configured linear slot and one per non-linear configuration in parallel,
 * keeps the valid ones in memory and hands them out on request. loadAds starts a thread that
 * submits one download task per ad to a pool sized to the ad count. Each task builds a request URL
 * from the configuration and device data, fetches the unwrapped VAST response through
 * VastRequester and reports its first ad to a shared AdDownloaderCallback. That callback stores
 * linear ads by slot and non-linear ads grouped by scaled start time; once every download has
 * reported, it builds the start-time map and notifies the caller, while a failed download shuts
 * the pool down and reports the error instead. The non-linear query methods read the map built at
 * that point, so they are meant for use after onAdsFetched.
 */
package com.garvevo.mobilesdk.vast.provider;

import android.content.Context;

import com.garvevo.mobilesdk.adprovider.net.AdRequestURLFactory;
import com.garvevo.mobilesdk.compatibility.DeviceInformationProvider;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.vast.AdType;
import com.garvevo.mobilesdk.vast.BaseVideoConfiguration;
import com.garvevo.mobilesdk.vast.NonLinearConfiguration;
import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.model.InLine;
import com.garvevo.mobilesdk.vast.model.VastResponse;
import com.garvevo.mobilesdk.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.vast.request.AdSpotType;
import com.garvevo.mobilesdk.vast.request.VastRequestException;
import com.garvevo.mobilesdk.vast.request.VastRequester;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads the linear and non-linear ads received from an XML VAST document.
 */

public class VastAdProvider {
    private final static GarvevoLogger LOGGER = GarvevoLogger.getInstance(VastAdProvider.class);

    /**
     * One ad per linear slot, written concurrently by pool threads; a later ad for the same slot
     * replaces the earlier one.
     */
    private Map<AdType, Ad> linearAds = new ConcurrentHashMap<AdType, Ad>();
    /**
     * Non-linear ads grouped by their configured start time times 1000, written by pool threads
     * during a load.
     */
    private Map<Long, List<Ad>> nonLinearAds = new ConcurrentHashMap<Long, List<Ad>>();
    /**
     * Set by onAdsDownloaded to a TreeMap copy ordered by start time when there are two or more
     * groups, otherwise to nonLinearAds itself; it is null until the first load completes.
     */
    private Map<Long, List<Ad>> sortedNonLinearAds;
    private DeviceMonitors deviceMonitors;
    /**
     * Created afresh inside each load's setup thread; AdDownloaderCallback.onError uses it to
     * cancel the remaining downloads.
     */
    private ExecutorService executorService;

    public VastAdProvider(DeviceMonitors deviceMonitors) {
        this.deviceMonitors = deviceMonitors;
    }

    public void loadAds(final Context context, final BaseVideoConfiguration configuration,
            final VastAdProviderCallback callback) {
        // Ads of an earlier load are dropped.
        linearAds.clear();
        nonLinearAds.clear();

        // One download per linear slot plus one per non-linear configuration; for example, 2 slots
        // and 3 overlays give 5 tasks and a pool of 5 threads, so all of them run at once.
        final int adCount = configuration.getLinearAdTypes().size() + configuration.getNonLinearConfigs().size();
        // With nothing to fetch, the callback fires at once on the caller's thread.
        if (adCount == 0) {
            onAdsDownloaded(callback);
        } else {
            // Tasks hold the context only weakly, so a pending load does not keep it alive; a task
            // whose context is gone fails with IllegalStateException and reports an error.
            final WeakReference<Context> weakContext = new WeakReference<Context>(context);
            // Setup runs off the caller's thread, so loadAds returns at once and the callbacks
            // arrive on pool threads.
            Thread th = new Thread(new SafeRunnable() {

                @Override
                public void safeRun() {
                    LOGGER.d("Download started: config: " + adCount);
                    executorService = Executors.newFixedThreadPool(adCount);

                    // One counter object is shared by the whole load, so the last task to report
                    // is the one that triggers onAdsDownloaded.
                    AdDownloaderCallback adDownloaderCallback = new AdDownloaderCallback(adCount, callback);

                    Iterator<AdType> linearIterator = configuration.getLinearAdTypes().iterator();
                    while (linearIterator.hasNext()) {
                        AdType adType = linearIterator.next();
                        executorService.execute(new DownloadLinearTask(configuration, adType, adDownloaderCallback,
                                weakContext));
                    }

                    Iterator<NonLinearConfiguration> nonLinearIterator = configuration.getNonLinearConfigs()
                            .iterator();
                    while (nonLinearIterator.hasNext()) {
                        NonLinearConfiguration nonLinearConfig = nonLinearIterator.next();
                        executorService.execute(new DownloadNonLinearTask(configuration, nonLinearConfig,
                                adDownloaderCallback, weakContext));
                    }
                    // The submitted downloads still run; the threads end after them.
                    executorService.shutdown();
                }

            });
            LOGGER.d("Downloading ads.");
            th.start();
        }
    }

    /**
     * Runs once per load: after the last download reports, or directly from loadAds when nothing
     * was requested.
     */
    private void onAdsDownloaded(VastAdProviderCallback callback) {
        // Two or more groups are copied into a TreeMap so that start times iterate in ascending
        // order; with zero or one group, the concurrent map is used as it is.
        if (nonLinearAds.size() > 1) {
            sortedNonLinearAds = new TreeMap<Long, List<Ad>>(nonLinearAds);
        } else {
            sortedNonLinearAds = nonLinearAds;
        }

        if (callback != null) {
            callback.onAdsFetched();
        }
    }

    /**
     * True only when the slot's first creative is Linear and has at least one media file.
     */
    public boolean hasLinearAd(AdType slot) {
        boolean result = false;
        if (linearAds.containsKey(slot)) {
            Ad ad = linearAds.get(slot);
            InLine inLine = ad.getInLine();
            if (inLine != null && inLine.getCreatives() != null && inLine.getCreatives().size() > 0
                    && inLine.getCreatives().get(0) instanceof Linear) {
                Linear linear = (Linear) inLine.getCreatives().get(0);
                if (linear.getMediaFiles() != null && linear.getMediaFiles().size() > 0) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Only the first creative is checked. A Linear needs at least one media file, a NonLinearAds
     * needs at least one non-linear, and any other creative type is accepted. An ad with no InLine
     * or no creatives is rejected.
     */
    private boolean doesAdContainCreative(Ad ad) {
        boolean result = false;
        InLine inLine = ad.getInLine();
        if (inLine != null && inLine.getCreatives() != null && inLine.getCreatives().size() > 0) {
            Creative creative = inLine.getCreatives().get(0);

            if (creative instanceof Linear) {
                Linear linear = (Linear) creative;
                if ((linear.getMediaFiles() == null) || (linear.getMediaFiles().size() <= 0)) {
                    return result;
                }
            } else if (creative instanceof NonLinearAds) {
                NonLinearAds nonLinearAds = (NonLinearAds) creative;
                if ((nonLinearAds.getNonLinears() == null) || (nonLinearAds.getNonLinears().size() <= 0)) {
                    return result;
                }
            }
            result = true;
        }

        return result;
    }

    public boolean hasNonLinearAd() {
        return !sortedNonLinearAds.isEmpty();
    }

    /**
     * Unmodifiable view of the start-time keys; it reflects later removals made through
     * provideNonLinears.
     */
    public Set<Long> getNonLinearStartTimes() {
        return Collections.unmodifiableSet(sortedNonLinearAds.keySet());
    }

    /**
     * Removes the group as it returns it, so each group is handed out only once; an unknown start
     * time gives null.
     */
    public List<Ad> provideNonLinears(long startTime) {
        return this.sortedNonLinearAds.remove(startTime);
    }

    /**
     * Removes the ad, so a second call for the same slot returns null; getLinearAd reads it
     * without removing.
     */
    public Ad provideLinearAd(AdType slot) {
        return linearAds.remove(slot);
    }

    public Ad getLinearAd(AdType slot) {
        return linearAds.get(slot);
    }

    public Map<Long, List<Ad>> getNonLinearAds() {
        return sortedNonLinearAds;
    }

    public interface VastAdProviderCallback {
        void onAdsFetched();

        void onError(Exception e);
    }

    /**
     * Counts the reports from one load's download tasks and decides when that load is finished.
     */
    private class AdDownloaderCallback {
        private int adCount;

        private VastAdProviderCallback callback;

        /**
         * Also serves as the lock that serializes storing and counting across pool threads, so
         * onAdsDownloaded runs once and sees every stored ad.
         */
        private AtomicInteger numberOfDownloadedAds = new AtomicInteger(0);

        public AdDownloaderCallback(int adCount, VastAdProviderCallback callback) {
            this.adCount = adCount;
            this.callback = callback;
        }

        public void onLinearAdFetched(Ad ad, AdType slot) {
            synchronized (numberOfDownloadedAds) {
                if (!doesAdContainCreative(ad)) {
                    LOGGER.w("Invalid linear.");
                } else {
                    linearAds.put(slot, ad);
                    LOGGER.d("Downloaded " + slot + " ad.");
                }

                // Invalid ads still count toward the total, so the load completes with fewer ads
                // instead of waiting; with adCount 3, the third report fires the callback whether
                // or not its ad was valid.
                if (numberOfDownloadedAds.incrementAndGet() == adCount) {
                    onAdsDownloaded(callback);
                }
            }
        }

        public void onNonLinearAdFetched(Ad ad, NonLinearConfiguration config) {
            synchronized (numberOfDownloadedAds) {
                if (!doesAdContainCreative(ad)) {
                    LOGGER.w("Invalid non-linear.");
                } else {
                    // Configs with the same start time share one list; for example, a start time
                    // of 5 is stored under key 5000.
                    long startTime = config.getStartTime() * 1000;
                    List<Ad> nonLinears = nonLinearAds.get(startTime);
                    if (nonLinears == null) {
                        nonLinears = new ArrayList<Ad>();
                        nonLinearAds.put(startTime, nonLinears);
                    }
                    // If the first creative is not a NonLinearAds, the cast throws, the error is
                    // logged and the ad is skipped, while the list created above stays in the map.
                    try {
                        NonLinearAds nonLinearAds = (NonLinearAds) ad.getInLine().getCreatives().get(0);
                        // Attaches the configuration to the creative, so it travels with the ad to
                        // whoever receives the group.
                        nonLinearAds.setNonLinearConfig(config);

                        nonLinears.add(ad);
                        LOGGER.d("Downloaded " + AdSpotType.overlay + " ad.");
                    } catch (Exception e) {
                        LOGGER.e("Invalid non-linear.", e);
                    }
                }

                if (numberOfDownloadedAds.incrementAndGet() == adCount) {
                    onAdsDownloaded(callback);
                }
            }
        }

        /**
         * Cancels the downloads that have not finished and reports the error. The counter is not
         * advanced, so this load's count never reaches adCount and onAdsFetched does not follow.
         */
        public void onError(Exception e) {
            executorService.shutdownNow();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    private class DownloadLinearTask extends SafeRunnable {
        private WeakReference<Context> weakContext;

        private BaseVideoConfiguration configuration;

        private AdDownloaderCallback adDownloaderCallback;

        private AdType adType;

        public DownloadLinearTask(BaseVideoConfiguration garvevoVideoConfiguration, AdType adType,
                AdDownloaderCallback adDownloaderCallback, WeakReference<Context> weakContext) {
            this.configuration = garvevoVideoConfiguration;
            this.adDownloaderCallback = adDownloaderCallback;
            this.adType = adType;
            this.weakContext = weakContext;
        }

        /**
         * Builds the linear request URL for its slot, fetches the unwrapped VAST response and
         * passes on its first ad; any exception, including an empty ad list, goes to onError.
         */
        @Override
        public void safeRun() {
            try {
                Context context = this.weakContext.get();
                if (context == null) {
                    throw new IllegalStateException("Can't request device id after the context has been destroyed.");
                }

                AdRequestURLFactory adRequestURLFactory = new AdRequestURLFactory();
                DeviceInformationProvider deviceInformationProvider = new DeviceInformationProvider(context,
                        deviceMonitors.getNetworkMonitor());
                String requestURL = adRequestURLFactory.createLinearVideoAdURL(configuration,
                        deviceInformationProvider, adType);
                LOGGER.d("Requesting " + adType + " ad from: " + requestURL);
                VastRequester vastRequester = new VastRequester();
                VastResponse vastResponse = vastRequester.getVastResponse(requestURL);
                if (vastResponse.getAds().size() <= 0) {
                    throw new VastRequestException("The VAST document contains no ads.");
                }

                adDownloaderCallback.onLinearAdFetched(vastResponse.getAds().get(0), adType);
            } catch (Exception e) {
                LOGGER.e("Download failed.", e);
                adDownloaderCallback.onError(e);
            }
        }
    }

    private class DownloadNonLinearTask extends SafeRunnable {
        private BaseVideoConfiguration configuration;

        private NonLinearConfiguration nonLinearConfig;

        private AdDownloaderCallback adDownloaderCallback;

        private WeakReference<Context> weakContext;

        public DownloadNonLinearTask(BaseVideoConfiguration configuration, NonLinearConfiguration nonLinearConfig,
                AdDownloaderCallback adDownloaderCallback, WeakReference<Context> weakContext) {
            this.configuration = configuration;
            this.nonLinearConfig = nonLinearConfig;
            this.adDownloaderCallback = adDownloaderCallback;
            this.weakContext = weakContext;
        }

        /**
         * Same flow as the linear task, but the URL comes from createNonLinearVideoAdURL, which is
         * not given the non-linear configuration; the configuration only travels with the result.
         */
        @Override
        public void safeRun() {
            try {
                Context context = this.weakContext.get();
                if (context == null) {
                    throw new IllegalStateException("Can't request device id after the context has been destroyed.");
                }

                AdRequestURLFactory adRequestURLFactory = new AdRequestURLFactory();
                DeviceInformationProvider deviceInformationProvider = new DeviceInformationProvider(context,
                        deviceMonitors.getNetworkMonitor());
                String requestURL = adRequestURLFactory.createNonLinearVideoAdURL(configuration,
                        deviceInformationProvider);
                LOGGER.d("Requesting non-linear ad from: " + requestURL);
                VastRequester vastRequester = new VastRequester();
                VastResponse vastResponse = vastRequester.getVastResponse(requestURL);
                if (vastResponse.getAds().size() <= 0) {
                    throw new VastRequestException("The VAST document contains no ads.");
                }

                adDownloaderCallback.onNonLinearAdFetched(vastResponse.getAds().get(0), nonLinearConfig);
            } catch (Exception e) {
                LOGGER.e("Download failed.", e);
                adDownloaderCallback.onError(e);
            }
        }
    }
}
