package com.garvevo.mobilesdk.cache;

import android.os.Looper;

import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.Resource;
import com.garvevo.mobilesdk.persistence.PersistenceClient;

import java.util.List;

/**
 * It caches an ad on disk. This is done by retrieving the URLs of the ad's (remote) resources via
 * its {@link Ad#getResourcesURLS()} method. After a successful download, each resource is persisted
 * inside the database. So the cached ad's resources can be tracked.<br/>
 * Caching must not be started on the UI thread.<br/>
 */

public class AdCacher {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    public static final long MAX_APPLICATION_CACHE_SIZE_IN_BYTES = 10 * 1024 * 1024; //10MB cache size

    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(AdCacher.class);

    /**
     * Caches an ad. Failures while downloading a resource are tolerated: only a warning is logged
     * and the ad is no longer allowed to be displayed offline.
     *
     * @param ad The ad to be cached.
     * @throws IllegalThreadStateException if called on the UI thread.
     */
    public void cache(final Ad ad) throws CouldNotCacheException {
        // The current thread's id is compared with the main looper's thread, so a call from the UI
        // thread fails before any network work starts.
        long uiThreadId = Looper.getMainLooper().getThread().getId();
        if (Thread.currentThread().getId() == uiThreadId) {
            throw new IllegalThreadStateException(
                    "Caching should not be initiated on the UI thread. " +
                            "Please use an asynchronous task for this.");

        }
        List<String> resourcesUrls = ad.getResourcesURLS();

        // A null list and an empty list are both treated as nothing to cache. The ad is left
        // unchanged and no resource row is written.
        if (resourcesUrls == null || resourcesUrls.isEmpty()) {
            LOGGER.w("There is no resource to be cached for Ad: " + ad.getResourcesPath());
            return;
        }

        HttpRequester httpRequester = new HttpRequester();
        for (String resourceUrl : resourcesUrls) {
            LOGGER.v("Downloading: " + resourceUrl);
            // A failure on one URL does not stop the loop. The remaining URLs are still tried, but
            // the ad loses offline display.
            try {
                String localPath = httpRequester.downloadFile(resourceUrl, ad.getResourcesPath());
                LOGGER.v("Resource downloaded with success to: " + localPath);
                Resource r = new Resource(ad.getId(), resourceUrl, localPath);
                // A resource row is added only after its download returned a local path.
                PersistenceClient.getResourceDAO().add(r);
            } catch (Exception e) {
                LOGGER.w("Could not download resource: " + resourceUrl + ", " + e.getMessage());
                ad.setAllowOfflineDisplay(false);
            }
        }
    }
}
