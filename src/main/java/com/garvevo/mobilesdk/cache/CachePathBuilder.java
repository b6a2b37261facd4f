/*
 * Builds the disk paths where ad resources are cached. getCachePath gives the app's cache root,
 * either on external storage or under /data/data. buildCachePath adds a per-ad folder named after
 * the ad's hash code and its expiry in milliseconds, and creates that folder; CacheCleaner later
 * reads the expiry back from the folder name. hideFilesFromMediaScanner creates a .nomedia file in
 * a cache directory if that directory exists.
 */
package com.garvevo.mobilesdk.cache;

import android.content.Context;
import android.os.Environment;

import com.garvevo.mobilesdk.log.GarvevoLogger;

import java.io.File;

/**
 * It builds the path on the disk of a cached ad.
 */

public class CachePathBuilder {

    public static final String GARVEVO_CACHE_FOLDER = "garvevo/cache";

    public static final String DATA_PATH = "/data/data";

    /**
     * CacheCleaner also checks for this name and skips the entry without logging an error.
     */
    public static final String NOMEDIA_FILE = ".nomedia";

    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(CachePathBuilder.class);

    private CachePathBuilder() {
    }

    /**
     * For package "p", external gives "<external root>/Android/data/p/cache" and internal gives
     * "/data/data/p/cache"; there is no trailing slash and nothing is created.
     */
    public static String getCachePath(Context context, boolean isExternal) {
        StringBuilder adCachePathBuilder = new StringBuilder();
        if (isExternal) {
            adCachePathBuilder
                    .append(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append("/Android/data/")
                    .append(context.getPackageName());
        } else {
            adCachePathBuilder
                    .append(DATA_PATH)
                    .append("/")
                    .append(context.getPackageName());
        }
        adCachePathBuilder
                .append("/cache");

        return adCachePathBuilder.toString();
    }

    /**
     * Example: hashCode 42 at time 1000 gives ".../cache/42_604801000". A negative hash code adds
     * a leading minus, which the cleaner's regex still accepts. An existing folder is reused;
     * CouldNotCacheException is thrown only when mkdirs fails.
     */
    public static String buildCachePath(Context context, boolean isExternal, int hashCode) throws CouldNotCacheException {
        // the folder name ends with the expiration time, one week from now
        String cachePath = getCachePath(context, isExternal) +
                "/" + hashCode + "_" + (System.currentTimeMillis() + 604800000);

        File file = new File(cachePath);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if (!mkdirs) {
                throw new CouldNotCacheException("Cache directory could not be created.");
            }
        }

        return cachePath;
    }

    /**
     * Creates .nomedia file in cache directory.
     */
    public static void hideFilesFromMediaScanner(String cachePath, Context context) {
        // The directory checked is cachePath/<package>/garvevo/cache; nothing is created when it
        // is missing, and every exception, including IOException from createNewFile, is logged and
        // swallowed.
        try {
            StringBuilder builder = new StringBuilder();

            builder.append(cachePath).append("/").
                    append(context.getPackageName()).append("/").
                    append(GARVEVO_CACHE_FOLDER);

            String cacheDirPath = builder.toString();

            File cacheDirFile = new File(cacheDirPath);

            if (cacheDirFile.exists()) //check that cache dir exists
            {
                builder.append("/").append(NOMEDIA_FILE);

                String nomediaFilePath = builder.toString();

                File nomediaFile = new File(nomediaFilePath);

                if (!nomediaFile.exists()) //check that .nomedia doesnt already exist
                {
                    nomediaFile.createNewFile(); //create .nomedia
                    LOGGER.d("Created .nomedia file in cache directory.");
                } else {
                    LOGGER.d(".nomedia file already exists in cache directory.");
                }
            }
        } catch (Exception exception) {
            LOGGER.e("Failed to create .nomedia file in cache directory.", exception);
        }
    }
}
