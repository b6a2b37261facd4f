/*
 * Wraps one database-backed ad cache tied to an ad configuration; the constructor creates its
 * Cache record. The query methods read ads through the AdDAO and return empty results when the
 * external storage monitor reports storage as unavailable. addToCache stores the ad row, then
 * persistAd creates the ad's folder, builds its cached HTML, points the ad at the cache-server
 * path and downloads its resources with AdCacher. Afterwards the row is updated so those changes
 * are saved. Every failure leaves as a CacheServiceException.
 */
package com.garvevo.mobilesdk.cache;

import android.content.Context;
import android.view.View;

import com.garvevo.mobilesdk.bridge.controllers.GarvevoHtmlBuilder;
import com.garvevo.mobilesdk.bridge.controllers.Controller;
import com.garvevo.mobilesdk.bridge.controllers.UtilityController;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.Cache;
import com.garvevo.mobilesdk.model.internal.ExpandProperties;
import com.garvevo.mobilesdk.model.internal.ResizeProperties;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.persistence.AdDAO;
import com.garvevo.mobilesdk.persistence.CacheDAO;
import com.garvevo.mobilesdk.persistence.PersistenceClient;
import com.garvevo.mobilesdk.view.internal.MRAIDViewCallback;
import com.garvevo.mobilesdk.view.video.MRAIDVideoPlayer;

import java.util.Collections;
import java.util.List;

public class CacheService {

    public final static String ORIGINAL_FILE_SUFFIX = "_original_html";

    private AdCacher adCacher;
    private AdDAO adDAO;
    private CacheDAO cacheDAO;
    /**
     * The stored record returned by createCache; every query and deletion below is scoped to it.
     */
    private Cache cache;

    private Context context;

    private DeviceMonitors monitors;
    private UtilityController mraidUtilityController;
    private MRAIDViewCallback mraidViewCallback;


    public CacheService(BaseAdConfiguration adConfiguration, Context context, DeviceMonitors monitors) throws CacheServiceException {
        try {
            cacheDAO = PersistenceClient.getCacheDAO();
            adDAO = PersistenceClient.getAdDAO();
            Cache cache = new Cache(adConfiguration);
            cache = cacheDAO.createCache(cache);
            this.monitors = monitors;
            this.cache = cache;
            this.context = context;
            adCacher = new AdCacher();
            // Every method does nothing or returns false or null, so any view action the
            // UtilityController asks for while building cached HTML has no effect.
            mraidViewCallback = new MRAIDViewCallback() {
                @Override
                public void show() {
                }

                @Override
                public void resizeORMMA(int width, int height) {
                }

                @Override
                public void playVideo(String url, MRAIDVideoPlayer.VideoPlaybackProperties videoPlaybackProperties) {
                }

                @Override
                public void open(String url) {
                }

                @Override
                public void onUseCustomCloseFired(boolean customButton) {
                }

                @Override
                public void onError(String errorMessage) {
                }

                @Override
                public boolean isMRAIDViewVisible() {
                    return false;
                }

                @Override
                public void injectJavaScript(String jsCode) {
                }

                @Override
                public void hide() {
                }

                @Override
                public String getViewState() {
                    return null;
                }

                @Override
                public View getView() {
                    return null;
                }

                @Override
                public void expand(Controller.Dimensions dimensions, String url, ExpandProperties expandProperties, AdType adType) {
                }

                @Override
                public void close() {
                }

                @Override
                public void addJavascriptInterface(Object obj, String interfaceName) {
                }

                @Override
                public void resizeMRAID2(ResizeProperties properties) {


                }
            };
            // Used only by the GarvevoHtmlBuilder created in persistAd.
            mraidUtilityController = new UtilityController(AdType.GARVEVO_RICH, mraidViewCallback, context, monitors);
        } catch (Exception e) {
            throw new CacheServiceException(e);
        }
    }

    public int getSize() throws CacheServiceException {
        try {
            // When storage is unavailable the DAO is not queried at all and 0 is returned.
            if (monitors.getExternalStorageMonitor().ismExternalStorageAvailable()) {
                return adDAO.getAdCount(cache);
            } else {
                return 0;
            }
        } catch (Exception e) {
            throw new CacheServiceException(e);
        }
    }

    public Ad getAdBeforeTime(long time) throws CacheServiceException {
        try {
            if (monitors.getExternalStorageMonitor().ismExternalStorageAvailable()) {
                // Differs from getNextOfflineEnabledAd only in the caller-supplied time and the
                // false final argument.
                return adDAO.getAdBeforeTimestamp(cache, time, false);
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new CacheServiceException(e);
        }
    }

    public Ad getNextOfflineEnabledAd() throws CacheServiceException {
        try {
            if (monitors.getExternalStorageMonitor().ismExternalStorageAvailable()) {
                return adDAO.getAdBeforeTimestamp(cache, System.currentTimeMillis(), true);
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new CacheServiceException(e);
        }
    }

    public List<Ad> getAds() throws CacheServiceException {
        try {
            if (monitors.getExternalStorageMonitor().ismExternalStorageAvailable()) {
                return adDAO.getAds(cache);
            } else {
                // An immutable empty list, so callers must not add to the result.
                return Collections.emptyList();
            }
        } catch (Exception e) {
            throw new CacheServiceException(e);
        }
    }

    public void removeFromCache(Ad ad) throws CacheServiceException {
        try {
            // Only the database row is deleted; the ad's folder stays on disk until CacheCleaner
            // removes it.
            adDAO.deleteAd(ad);
        } catch (Exception e) {
            throw new CacheServiceException(e);
        }
    }

    public void addToCache(Ad ad) throws CacheServiceException, CouldNotCacheException {
        try {
            // This exception is thrown inside the try, so the catch below wraps it in
            // CacheServiceException like any other failure.
            if (!monitors.getExternalStorageMonitor().ismExternalStorageAvailable()) {
                throw new CouldNotCacheException("There is no SDCard mounted in the device.");
            }
            // The returned ad is used from here on; AdCacher records each downloaded resource
            // under ad.getId().
            ad = adDAO.createAd(ad, cache);
            persistAd(ad);
            // Saves the resources path, HTML URI and any offline-display flag that was cleared
            // during download.
            adDAO.update(ad);
        } catch (Exception e) {
            throw new CacheServiceException(e);
        }
    }

    public void delete() throws CacheServiceException {
        try {
            // Removes the Cache record itself, while clean() deletes only the ads in it.
            cacheDAO.deleteCache(cache);
        } catch (Exception e) {
            throw new CacheServiceException(e);
        }
    }

    public void clean() throws CacheServiceException {
        try {
            List<Ad> ads = adDAO.getAds(cache);
            // Ads are deleted one at a time, so a failure partway through leaves the earlier
            // deletions in place.
            for (Ad ad : ads) {
                adDAO.deleteAd(ad);
            }
        } catch (Exception e) {
            throw new CacheServiceException(e);
        }
    }

    private void persistAd(Ad ad) throws CouldNotCacheException {
        try {
            // Writeability, not mere availability, decides whether the external or the internal
            // root is used.
            boolean externalStorage = monitors.getExternalStorageMonitor().ismExternalStorageWriteable();
            String path = CachePathBuilder.buildCachePath(context, externalStorage, ad.hashCode());

            GarvevoHtmlBuilder htmlBuilder = new GarvevoHtmlBuilder(mraidUtilityController);

            // Set before building HTML and caching because AdCacher downloads into
            // ad.getResourcesPath(); if a later step throws, the ad still holds this path.
            ad.setResourcesPath(path);

            GarvevoHtmlBuilder.AdPath adPath = htmlBuilder.buildMraidCachedHtml(context, ad, path);

            ad.setHmlURI(adPath.getCacheServerPath());

            // A failed resource download does not throw, it only disables offline display; calling
            // this on the UI thread throws, and that exception is wrapped here.
            adCacher.cache(ad);
        } catch (Exception e) {
            throw new CouldNotCacheException("An error occurred while caching the ad.", e);
        }
    }
}
