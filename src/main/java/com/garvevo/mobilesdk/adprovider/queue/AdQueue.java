/*
 * Keeps a bounded supply of prefetched ads, split between an in-memory queue of non-cacheable ads
 * and a CacheService store, and hands them out one at a time. fillCache applies a configuration
 * and starts an AdDownloader. Each download arrives in adDownloaderCallback, which drops
 * unsupported mediation ads, routes the ad to the cache or the queue, answers any waiting
 * asyncPoll caller and restarts the downloader while there is room. Network and screen listeners
 * restart or hold back downloading, and pause and destroy stop new downloads. LOCK serialises the
 * download callback, poll and asyncPoll so the queue, the cache and the single pending callback
 * change together, and cacheService is only created by updateAdConfiguration, which fillCache
 * calls.
 */
package com.garvevo.mobilesdk.adprovider.queue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.garvevo.mobilesdk.adprovider.net.request.GarvevoRequest;
import com.garvevo.mobilesdk.cache.CacheService;
import com.garvevo.mobilesdk.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.configuration.GenericAdConfiguration;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.monitor.ScreenEventsMonitor;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AdQueue that holds downloaded ads. This queue handles both cacheable and non cacheable ads.
 */
public class AdQueue {

    /**
     * Activity class name of a home launcher; deviceSupportsCaching looks for it among the
     * activities that handle the home intent.
     */
    private static final String SENSE_UI_LAUNCHER_NAME = "com.htc.launcher.Launcher";

    // logging
    private static final GarvevoLogger LOG = GarvevoLogger.getInstance(AdQueue.class);

    // threading
    private Object LOCK = new Object();
    /**
     * Cleared by pause and destroy and set again by fillCache; while it is false restartDownload
     * starts nothing, and pause itself does not touch a download already running.
     */
    private AtomicBoolean canDownload = new AtomicBoolean(true);

    // screen events
    private AtomicBoolean screenOn = new AtomicBoolean(true);
    /**
     * Turning the screen on tries to resume downloading at once. Turning it off only clears the
     * flag, which makes restartDownload and asyncPoll hold off.
     */
    private ScreenEventsMonitor.ScreenEventListener screenEventListener = new ScreenEventsMonitor.ScreenEventListener() {
        @Override
        public void onScreenOn() {
            screenOn.set(true);
            restartDownload();
        }

        @Override
        public void onScreenOff() {
            screenOn.set(false);
        }
    };

    // network
    private NetworkMonitor.NetworkMonitorListener networkMonitorListener = new NetworkMonitor.NetworkMonitorListener() {
        // Both connect and disconnect call restartDownload, which checks connectivity itself, so a
        // disconnect starts nothing.
        @Override
        public void onNetworkStateChanged(boolean isDeviceConnected) {
            LOG.d("network changed: " + (isDeviceConnected ? "connected" : "disconnected"));
            restartDownload();
        }
    };

    // ad downloader
    private AdDownloader.AdDownloaderCallback adDownloaderCallback = new AdDownloader.AdDownloaderCallback() {
        // A failed download still answers a waiting asyncPoll caller from whatever is already
        // queued or cached, possibly null; the restart then comes from poll's finally block when
        // the downloader is no longer alive.
        @Override
        public void onDownloadFailed(Exception e) {
            LOG.e("failed to download ad.", e);

            if (asyncPollCallback != null) {
                notifyAsyncPoll();
            }
        }

        @Override
        public void onAdDownloaded(Ad downloadedAd) {
            // Held so the queues and the pending caller registered by asyncPoll cannot change
            // between routing this ad and answering that caller.
            synchronized (LOCK) {

                if (downloadedAd == null) {

                    LOG.e("downloaded is null");
                    if (asyncPollCallback != null) {
                        notifyAsyncPoll();
                    }

                } else {

                    // update cache size
                    updateCacheSize(downloadedAd);

                    // adding mediation ads conditionally
                    int cacheSize = cacheService.getSize();
                    // A mediation ad is kept only if its partner id is non-null and listed in the
                    // configuration's supported partners. A rejected ad answers the waiting caller
                    // with null and clears it, and this branch does not call restartDownload.
                    if (AdType.MEDIATION.equals(downloadedAd.getAdType()) &&
                            (downloadedAd.getMediationPartnerId() == null ||
                                    !currentAdConfiguration.getSupportedMediationPartners().contains(downloadedAd.getMediationPartnerId()))) {

                        LOG.w(downloadedAd.getAdType() + " mediation is not supported by the application.");
                        if (asyncPollCallback != null) {
                            asyncPollCallback.onPoll(null);
                        }
                        asyncPollCallback = null;
                    } else {

                        // adding non-mediation cacheable ads
                        if (downloadedAd.isCacheable() &&
                                ((!downloadedAd.getAdType().equals(AdType.GARVEVO_RICH) ||
                                        (downloadedAd.getAdType().equals(AdType.GARVEVO_RICH) &&
                                                downloadedAd.getManifestUrl() != null))) &&
                                (!downloadedAd.getAdType().equals(AdType.ORMMA) ||
                                        (downloadedAd.getAdType().equals(AdType.ORMMA) && downloadedAd.getManifestUrl() != null)) &&
                                    (!downloadedAd.getAdType().equals(AdType.MRAID) ||
                                            (downloadedAd.getAdType().equals(AdType.MRAID) && downloadedAd.getManifestUrl() != null))) {

                            // Reached only for ads flagged cacheable whose type is not
                            // GARVEVO_RICH, ORMMA or MRAID, or is one of those with a manifest
                            // URL. For example, an MRAID ad with no manifest URL skips this and
                            // lands in the non-cacheable queue.
                            if (deviceSupportsCaching(context)) {
                                try {
                                    cacheService.addToCache(downloadedAd);
                                    cacheSize = cacheService.getSize();
                                    LOG.d("Added ad to cachables. NC[" + nonCachableAds.size() + "] C[" + cacheSize + "]");
                                } catch (Exception e) {
                                    // If the cache refuses the ad, it still gets served through
                                    // the non-cacheable queue. Both flags are cleared so it is no
                                    // longer treated as cacheable or offline-displayable.
                                    LOG.e("Could not cache the ad. Adding it to non cacheable queue.", e);
                                    downloadedAd.setCacheable(false);
                                    downloadedAd.setAllowOfflineDisplay(false);
                                    nonCachableAds.offer(downloadedAd);
                                    LOG.d("Added ad to non-cachables. NC[" + nonCachableAds.size() + "] C[" + cacheSize + "]");
                                }
                            } else {

                                // can't add to cacheable because of the Sense UI bug
                                downloadedAd.setCacheable(false);
                                downloadedAd.setAllowOfflineDisplay(false);
                                nonCachableAds.offer(downloadedAd);
                                LOG.d("Added ad to non-cachables. NC[" + nonCachableAds.size() + "] C[" + cacheSize + "]");
                            }

                        } else {
                            // Ads that fail the cacheable test are demoted the same way, with both
                            // flags cleared before queuing.
                            downloadedAd.setCacheable(false);
                            downloadedAd.setAllowOfflineDisplay(false);
                            nonCachableAds.offer(downloadedAd);
                            LOG.d("Added ad to non-cachables. NC[" + nonCachableAds.size() + "] C[" + cacheSize + "]");
                        }

                        // The waiting caller is answered before the restart, so the ad just stored
                        // can be handed straight out. restartDownload then fetches another only
                        // while hasFreeSpace holds.
                        if (asyncPollCallback != null) {
                            notifyAsyncPoll();
                        }
                        restartDownload();
                    }
                }
            }
        }
    };

    private DeviceMonitors monitors;
    /**
     * Per-store limits checked by hasFreeSpace. Zero for both makes isCachingDisabled true, and
     * updateCacheSize overwrites both from downloaded ads.
     */
    private int nonCachableAdsSize;
    private int cachableAdsSize;
    /**
     * FIFO of non-cacheable ads. poll compares the timestamp of its head against the cache to pick
     * which store serves next.
     */
    private ConcurrentLinkedQueue<Ad> nonCachableAds;
    /**
     * Null until updateAdConfiguration runs. A new CacheService replaces it whenever
     * shouldChangeCache reports a different configuration.
     */
    private CacheService cacheService;
    private Context context;
    private AdDownloader adDownloader;

    private BaseAdConfiguration currentAdConfiguration;
    /**
     * Copies of the keys of the applied configuration, which shouldChangeCache compares against.
     * Keys the current configuration type does not use are set to null.
     */
    private String alias;
    private String domain;
    private String mpId;
    private Integer networkId;
    private Integer subnetworkId;
    /**
     * At most one caller waits at a time. A later asyncPoll that has to wait replaces an earlier
     * one, and each answer sets the field back to null.
     */
    private volatile AsyncPollCallback asyncPollCallback;

    /**
     * Result of the launcher lookup: null means not yet checked. It is static, so the lookup
     * happens once per process, not once per queue.
     */
    private static Boolean hasSenseUI;

    /**
     * Constructor.
     *
     * @param nonCachableAdsSize non-cacheable ads queue size.
     * @param cachableAdsSize    cacheable ads queue size.
     * @param context            Context.
     */
    public AdQueue(int nonCachableAdsSize, int cachableAdsSize, Context context, DeviceMonitors monitors) {
        // Listeners registered here are removed only by destroy. No cache service exists yet, so
        // hasFreeSpace returns false until a configuration is applied.
        this.nonCachableAdsSize = nonCachableAdsSize;
        this.cachableAdsSize = cachableAdsSize;
        this.context = context;
        nonCachableAds = new ConcurrentLinkedQueue<Ad>();
        adDownloader = new AdDownloader(new GarvevoRequest(null), monitors);
        this.monitors = monitors;
        monitors.getNetworkMonitor().registerNetworkMonitorListener(networkMonitorListener);
        monitors.getScreenEventsMonitor().registerListener(screenEventListener);
    }

    /**
     * AsyncPollCallback used for ad acquisitions.
     */
    public interface AsyncPollCallback {
        /**
         * Called when ad is polled from the queue.
         *
         * @param ad downloaded ad.
         */
        void onPoll(Ad ad);
    }

    /**
     * Empties the non-cacheable queue and builds a fresh CacheService only on the first call or
     * when shouldChangeCache reports different keys; an equal configuration keeps the existing
     * ads. Only GarvevoAdConfiguration and GenericAdConfiguration are accepted, and any other type
     * throws IllegalArgumentException, here or in shouldChangeCache.
     */
    public void updateAdConfiguration(BaseAdConfiguration adConfiguration) {

        if (currentAdConfiguration == null || shouldChangeCache(currentAdConfiguration, adConfiguration)) {

            nonCachableAds.clear();

            // assume AdConfiguration can be different than the initial AdConfiguration.
            if (adConfiguration instanceof GarvevoAdConfiguration) {
                final GarvevoAdConfiguration garvevoConf = ((GarvevoAdConfiguration) adConfiguration);
                alias = garvevoConf.getAlias();
                domain = garvevoConf.getDomain();
                networkId = garvevoConf.getNetworkId();
                subnetworkId = garvevoConf.getSubnetworkId();
                mpId = null;

            } else if (adConfiguration instanceof GenericAdConfiguration) {
                final GenericAdConfiguration genericConf = ((GenericAdConfiguration) adConfiguration);
                domain = genericConf.getDomain();
                mpId = genericConf.getMpID();
                alias = null;
                networkId = null;
                subnetworkId = null;

            } else {
                throw new IllegalArgumentException(adConfiguration.getClass().getSimpleName() + " not supported by AdQueue.");
            }

            this.currentAdConfiguration = adConfiguration;
            cacheService = new CacheService(currentAdConfiguration, context, monitors);
        }
    }

    /**
     * Returns true unless the classes match, every stored key is non-null and each equals the new
     * one. For example, the same alias, domain and networkId but subnetworkId 2 instead of 1
     * returns true, so the cache is rebuilt and the queue cleared. A stored mpId of null also
     * forces true for a generic configuration.
     */
    private boolean shouldChangeCache(BaseAdConfiguration current, BaseAdConfiguration newConfig) {
        boolean invalidate = true;
        if (current.getClass().equals(newConfig.getClass())) {
            if (newConfig instanceof GarvevoAdConfiguration) {
                if (alias != null && domain != null && networkId != null && subnetworkId != null) {
                    GarvevoAdConfiguration garvevoConfToCompare = ((GarvevoAdConfiguration) newConfig);
                    boolean equalAlias = alias.equals(garvevoConfToCompare.getAlias());
                    boolean equalDomain = domain.equals(garvevoConfToCompare.getDomain());
                    boolean equalNetworkId = networkId.equals(garvevoConfToCompare.getNetworkId());
                    boolean equalSubnetworkId = subnetworkId.equals(garvevoConfToCompare.getSubnetworkId());
                    if (equalAlias && equalDomain && equalNetworkId && equalSubnetworkId) {
                        invalidate = false;
                    }
                }
            } else if (newConfig instanceof GenericAdConfiguration) {
                if (domain != null && mpId != null) {
                    GenericAdConfiguration genericConf = ((GenericAdConfiguration) newConfig);
                    boolean equalDomain = domain.equals(genericConf.getDomain());
                    boolean equalMpId = mpId.equals(genericConf.getMpID());
                    if (equalDomain && equalMpId) {
                        invalidate = false;
                    }
                }
            } else {
                throw new IllegalArgumentException(newConfig.getClass().getSimpleName() + " not supported by AdQueue.");
            }
        }
        return invalidate;
    }

    /**
     * Checks if both queues are below their max size.
     *
     * @return true if there is room left in both queues; false before fillCache made the cache.
     */
    public boolean hasFreeSpace() {
        // Both stores must be below their limits, so a full non-cacheable queue stops downloads
        // even when the cache has room. With limits 0 and 0 this is always false.
        synchronized (LOCK) {
            return cacheService != null && nonCachableAds.size() < nonCachableAdsSize && cacheService.getSize() < cachableAdsSize;
        }
    }

    /**
     * @return true if caching is disabled in general.
     */
    public boolean isCachingDisabled() {
        return nonCachableAdsSize == 0 && cachableAdsSize == 0;
    }

    /**
     * @return true if both cacheble and non cacheable queues are empty.
     */
    public boolean isEmpty() {
        return nonCachableAds.isEmpty() && cacheService.getSize() == 0;
    }

    private boolean isDeviceConnected() {
        return monitors.getNetworkMonitor().isDeviceConnected();
    }

    /**
     * Applies the configuration and, when connected, starts downloading ads into the queues.
     *
     * @param initialAdConfiguration holds initial information about the ad call.
     */
    public void fillCache(BaseAdConfiguration initialAdConfiguration) {
        // Re-enables downloads cleared by pause or destroy before applying the configuration. When
        // offline, the first download waits for a later restartDownload, such as the one from the
        // network listener.
        canDownload.set(true);
        updateAdConfiguration(initialAdConfiguration);
        if (isDeviceConnected()) {
            adDownloader.startDownload(adDownloaderCallback, currentAdConfiguration, context);
        }
    }

    /**
     * Online, the cache is asked for an ad before the timestamp of the queue head, or before now
     * if the queue is empty. A cached hit is removed and served; otherwise the queue head is
     * removed and served. Offline, only the cache's next offline-enabled ad is considered and the
     * queue is left untouched. Any exception yields null.
     */
    private Ad poll() {
        synchronized (LOCK) {
            Ad responseAd;
            try {

                if (isDeviceConnected()) {

                    Ad nextNonCacheable = nonCachableAds.peek();

                    if (nextNonCacheable == null) {
                        responseAd = cacheService.getAdBeforeTime(System.currentTimeMillis());
                        if (responseAd != null) {
                            LOG.d("Providing cachable.");
                            cacheService.removeFromCache(responseAd);
                        }
                        return responseAd;
                    }

                    // a cached ad older than the next non-cacheable one is provided first
                    responseAd = cacheService.getAdBeforeTime(nextNonCacheable.getTimeStamp());

                    if (responseAd == null) {
                        LOG.d("Providing non-cachable.");
                        return nonCachableAds.poll();
                    }

                    cacheService.removeFromCache(responseAd);
                    LOG.d("Providing cachable.");
                    return responseAd;
                } else {
                    responseAd = cacheService.getNextOfflineEnabledAd();
                    if (responseAd != null) {
                        cacheService.removeFromCache(responseAd);
                    }
                    LOG.d("Providing offline enabled cachable.");
                    return responseAd;
                }
            } catch (Exception e) {
                LOG.e("Ad poll failed.", e);
                return null;
            } finally {
                // Runs on every return path, the exception path included, so each poll restarts a
                // stopped downloader to refill the slot just freed, subject to the checks in
                // restartDownload.
                try {
                    LOG.d("NC[" + nonCachableAds.size() + "] C[" + cacheService.getSize() + "]");
                    if (!adDownloader.isAlive()) {
                        restartDownload();
                    } else {
                        LOG.d("Download is running.");
                    }
                } catch (Exception e) {
                    LOG.e("Ad poll failed.", e);
                }
            }
        }
    }

    /**
     * Returns false only when the launcher named by SENSE_UI_LAUNCHER_NAME handles the home intent
     * and the platform is below Honeycomb (API 11). Later calls reuse hasSenseUI and only check
     * the SDK level.
     */
    public static final boolean deviceSupportsCaching(Context context) {
            if (hasSenseUI == null) {
                // Set before the query so the loop only has to flip it to true on a match.
                hasSenseUI = false;

                PackageManager pm = context.getPackageManager();
                Intent intent = new Intent(Intent.ACTION_MAIN);

                intent.addCategory(Intent.CATEGORY_HOME);

                List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo resolveEntry : resolveInfo) {
                    ActivityInfo activityInfo = resolveEntry.activityInfo;
                    if (activityInfo != null) {
                        if (SENSE_UI_LAUNCHER_NAME.equals(activityInfo.name)) {
                            hasSenseUI = true;
                            break;
                        }
                    }
                }
            }

        if (hasSenseUI) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                //Sense UI device running on HC.
                return true;
            } else {
                //Sense UI device running on < HC.
                return false;
            }
        } else {
            //Not a Sense UI device.
            return true;
        }
    }

    /**
     * Whenever the ad's cache size differs from the cacheable limit, both limits take that value.
     * With limits 3 and 5, an ad reporting 4 sets both to 4; an ad reporting 5 changes nothing and
     * leaves the non-cacheable limit at 3.
     */
    private void updateCacheSize(Ad ad) {
        if (ad.getCacheSize() != cachableAdsSize) {
            nonCachableAdsSize = ad.getCacheSize();
            cachableAdsSize = ad.getCacheSize();
        }
    }

    private void restartDownload() {
        // Read before the condition so its value can be logged when nothing starts. Downloads need
        // the flag set, a connection, room in both stores and the screen on.
        boolean hasFreeSpace = hasFreeSpace();
        if (canDownload.get() && isDeviceConnected() && hasFreeSpace && screenOn.get()) {
            adDownloader.startDownload(adDownloaderCallback, currentAdConfiguration, context);
            LOG.d("starting new download");
        } else {
            LOG.d("did not start new download; has free space:" + hasFreeSpace);
        }
    }

    /**
     * Polls under LOCK, hands the result (possibly null) to the waiting caller, then sets the
     * field to null so that caller is answered only once.
     */
    private void notifyAsyncPoll() {
        LOG.d("notifyAsyncPoll");
        Ad fill = poll();
        if(fill == null){
            LOG.d("Ad is null!!!");
        }
        if (asyncPollCallback != null) {
            asyncPollCallback.onPoll(fill);
        }
        asyncPollCallback = null;
    }

    /**
     * Asynchronously acquires an ad.
     *
     * @param asyncPollCallback callback for returning AdFill.
     */
    public void asyncPoll(final AsyncPollCallback asyncPollCallback) {
        LOG.d("asyncPoll");
        // Held throughout: a download finishing between the poll and the wait would otherwise
        // leave an ad queued while this caller is answered null.
        synchronized (LOCK) {
        Ad fill = poll();
        // The code waits or downloads only when the device is connected, the screen is on and both
        // stores are empty. If poll returned an ad, or any of those conditions fails, the caller
        // is answered at once with fill, which may be null.
        if (fill == null && isEmpty() && isDeviceConnected() && screenOn.get()) {

            // With both limits at zero nothing is ever queued, so one download is made just for
            // this caller. Its ad goes straight to the caller and is never stored, and the
            // anonymous callback answers the caller in every case.
            if (isCachingDisabled()) {

                adDownloader.startDownload(new AdDownloader.AdDownloaderCallback() {
                    @Override
                    public void onDownloadFailed(Exception e) {

                        LOG.e("failed to download ad.", e);
                        asyncPollCallback.onPoll(null);

                    }

                    @Override
                    public void onAdDownloaded(Ad downloadedAd) {

                        // May lift the limits from zero. For example, an ad reporting cache size 2
                        // sets both limits to 2, so later asyncPoll calls take the queued path.
                        updateCacheSize(downloadedAd);

                        // Same mediation rule as adDownloaderCallback: an unsupported partner is
                        // answered with null.
                        if (AdType.MEDIATION.equals(downloadedAd.getAdType()) &&
                                (downloadedAd.getMediationPartnerId() == null ||
                                        !currentAdConfiguration.getSupportedMediationPartners().contains(downloadedAd.getMediationPartnerId()))) {

                            asyncPollCallback.onPoll(null);

                        } else {
                            downloadedAd.setCacheable(false);
                            downloadedAd.setAllowOfflineDisplay(false);
                            asyncPollCallback.onPoll(downloadedAd);
                        }
                    }
                }, currentAdConfiguration, context);

                LOG.d("starting new download");

            } else {
                LOG.d("Ad is null. Wait for ads.");
                // Answered later through notifyAsyncPoll when the running download succeeds or
                // fails, or with null if a mediation ad is rejected.
                this.asyncPollCallback = asyncPollCallback;
            }
        } else {
            asyncPollCallback.onPoll(fill);
            this.asyncPollCallback = null;
        }
        }
    }

    /**
     * Unregisters listeners.
     */
    public void destroy() {
        // Besides removing both listeners, clears canDownload so restartDownload starts nothing
        // more.
        monitors.getScreenEventsMonitor().removeListener(screenEventListener);
        monitors.getNetworkMonitor().removeNetworkMonitorListener(networkMonitorListener);
        canDownload.set(false);
    }

    /**
     * Pause AdQueue (abort future downloads).
     */
    public void pause() {
        // Only blocks new starts from restartDownload; fillCache sets the flag again.
        canDownload.set(false);
    }
}
