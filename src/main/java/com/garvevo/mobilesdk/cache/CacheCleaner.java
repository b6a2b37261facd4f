/*
 * Removes cached ad folders from disk once their ads have expired, as a one-shot background job.
 * clean() starts a thread at most once per process, guarded by the static flag. The thread first
 * deletes the older folder under external storage named after the package. It then drops expired
 * ads from the database together with their folders, and finally scans the external and internal
 * cache roots for folders that no remaining ad points to, deleting those whose expiry, read from
 * the folder name, has passed. The thread counts down the latch when it ends, and its finally
 * block uses that latch, so initCleaner() must be called before clean(); waitForCleanerToFinish()
 * then blocks until the latch opens or 30 seconds pass.
 */
package com.garvevo.mobilesdk.cache;

import android.content.Context;
import android.os.Environment;

import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.persistence.AdDAO;
import com.garvevo.mobilesdk.persistence.DAOException;
import com.garvevo.mobilesdk.persistence.PersistenceClient;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * It is responsible for cleaning the cache directory of expired ads.
 * It runs on a separate thread.
 */
public class CacheCleaner {

    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(CacheCleaner.class);

    /**
     * Must match the whole path; the greedy prefix makes group 1 the digits after the last
     * underscore, so "/x/cache/42_5000" yields "5000".
     */
    private static final String TIMESTAMP_REGEX = "[\\s\\S]*_(\\d*)";

    /**
     * Static and never reset to false, so only the first clean() call in the process starts a
     * thread.
     */
    private static AtomicBoolean cleaningStarted = new AtomicBoolean(false);

    /**
     * Null until initCleaner() runs; counted down once by the cleaning thread.
     */
    private static CountDownLatch cleaningLatch;

    private CacheCleaner() {
    }

    /**
     * Empties a directory but keeps the directory itself. Entries whose listFiles() is non-null
     * are directories, and they are emptied first because File.delete() fails on a non-empty
     * directory. A null listing, from a missing path or a plain file, means there is nothing to
     * do.
     */
    private static void deleteFilesAndFoldersAtPath(String path) {
        LOGGER.d("Deleting the files for an old-ad: " + path);

        File rootDir = new File(path);

        File[] files = rootDir.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.listFiles() != null) {
                    deleteFilesAndFoldersAtPath(file.getAbsolutePath());
                }
                file.delete();
            }
        }
    }

    public static void deleteAdCache(Ad ad) {
        deleteDirectory(ad.getResourcesPath());
    }

    /**
     * A null path is ignored; otherwise the contents go first and then the directory itself.
     */
    private static void deleteDirectory(String path) {
        if (path != null) {
            deleteFilesAndFoldersAtPath(path);
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static CountDownLatch getCleaningLatch() {
        return cleaningLatch;
    }

    /**
     * Creates the latch only once, so repeated calls keep the same latch; once it has been counted
     * down, later waits return at once.
     */
    public static void initCleaner() {
        if (cleaningLatch == null) {
            cleaningLatch = new CountDownLatch(1);
        }
    }

    /**
     * Returns after at most 30 seconds; neither a timeout nor an interrupt is reported, so the
     * caller cannot tell whether cleaning finished.
     */
    public static void waitForCleanerToFinish() {
        if (cleaningLatch != null) {
            try {
                cleaningLatch.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                //Nothing to be done here.
            }
        }
    }

    private static void deleteOldCacheLocation(Context context) {
        /*Files may still be cached in the old location /sdcard/<package name>.
        So check their existence in this old location and delete them here*/
        String cachePath = Environment.getExternalStorageDirectory() + "/" + context.getPackageName();
        File file = new File(cachePath);
        if (file.exists()) {
            deleteDirectory(cachePath);
        }
    }

    public static void clean(Context context) {
        if (cleaningStarted.get()) {
            LOGGER.d("CacheCleaner has already been started.");
        } else {
            LOGGER.d("CacheCleaner starting up.");

            cleaningStarted.set(true);

            // The cache-root scan below runs only if this reference still yields the Context when
            // the thread reaches that step.
            final WeakReference<Context> weakContext = new WeakReference<Context>(context);

            final Thread cleaningThread = new Thread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    try {
                        /*check if old cache location contains data*/
                        deleteOldCacheLocation(context);

                        AdDAO adDao = PersistenceClient.getAdDAO();

                        List<Ad> allAds = adDao.getAds();
                        long currentTime = System.currentTimeMillis();

                        for (Ad ad : allAds) {
                            // Expiry is in epoch milliseconds, and a value equal to the current
                            // time counts as expired.
                            if (ad.getExpirationDate() <= currentTime) {
                                adDao.deleteAd(ad);

                                if (ad.getResourcesPath() != null) {
                                    LOGGER.d("Deleting all files for expired ad: " + ad.getResourcesPath());
                                    deleteAdCache(ad);
                                }
                            }
                        }

                        Context cacheContext = weakContext.get();

                        if (cacheContext != null) {
                            String externalCachePath = CachePathBuilder.getCachePath(cacheContext, true);
                            String internalCachePath = CachePathBuilder.getCachePath(cacheContext, false);

                            // Re-reads the ads after the deletions, so the set holds only the
                            // folders of surviving ads; any other folder under the roots becomes a
                            // deletion candidate.
                            List<Ad> adsForPaths = adDao.getAds();
                            HashSet<String> pathsSet = new LinkedHashSet<String>();
                            for (Ad ad : adsForPaths) {
                                if (ad.getResourcesPath() != null) {
                                    pathsSet.add(ad.getResourcesPath());
                                }
                            }

                            checkAndCleanPath(pathsSet, externalCachePath);
                            checkAndCleanPath(pathsSet, internalCachePath);
                        }
                    } catch (DAOException e) {
                        LOGGER.e("Cleaning failed.", e);
                    } finally {
                        // Counting down in finally releases waitForCleanerToFinish() whether
                        // cleaning succeeded or not.
                        cleaningLatch.countDown();
                    }
                }
            });

            cleaningThread.start();
        }
    }

    /**
     * Compares entries by exact absolute path string, so an ad's stored resources path must be in
     * the same form as the listing to protect its folder; buildCachePath produces such paths.
     */
    private static void checkAndCleanPath(HashSet<String> pathsSet, String cachePath) {
        LOGGER.d("Checking and cleaning path: " + cachePath);

        File file = new File(cachePath);
        File[] listFiles = file.listFiles();

        if (listFiles != null) {
            for (File cacheDirectory : listFiles) {
                if (pathsSet.contains(cacheDirectory.getAbsolutePath()) == false) {
                    //path not found in the database, so delete the folder(if expired)
                    String timestamp = findTimestamp(cacheDirectory.getAbsolutePath());
                    if (timestamp != null) {
                        // For example, folder "42_5000" is deleted when the current time is 6000,
                        // while "42_9000" is kept.
                        Long expTimestamp = Long.valueOf(timestamp);
                        if (expTimestamp <= System.currentTimeMillis()) {
                            LOGGER.d("Expired cache folder not found in database. Deleting all files for: "
                                    + cacheDirectory.getAbsolutePath());
                            deleteDirectory(cacheDirectory.getAbsolutePath());
                        }
                    } else {
                        //timestamp is null. So let's check for the nomedia file. If it is found, then ignore it
                        if (!CachePathBuilder.NOMEDIA_FILE.equals(cacheDirectory.getName())) {
                            LOGGER.e(MessageFormat.format(
                                    "Timestamp could not be found for cache folder: {0}",
                                    cacheDirectory.getAbsolutePath())
                            );
                        }
                    }
                }
            }
        }
    }

    private static String findTimestamp(String subject) {
        // The pattern is compiled on every call; matches() requires the whole path to fit,
        // otherwise null is returned.
        Pattern pattern = Pattern.compile(TIMESTAMP_REGEX);
        Matcher matcher = pattern.matcher(subject);

        if (matcher.matches()) {
            return matcher.group(1);
        }

        return null;
    }
}
