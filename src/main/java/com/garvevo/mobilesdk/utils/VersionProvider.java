/*
 * Reads the SDK release version once from version.properties on the classpath and hands it out. It
 * falls back to "DEBUG" when the key is missing or loading fails. The instance is created lazily
 * on the first getSDKVersion call and kept in a static field.
 */
package com.garvevo.mobilesdk.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class VersionProvider {

    private static VersionProvider INSTANCE;
    private static final String DEBUG_VERSION = "DEBUG";

    private String version = null;

    private VersionProvider() {
        InputStream stream = null;
        try {
            stream = VersionProvider.class.getClassLoader().getResourceAsStream("version.properties");
            Properties properties = new Properties();
            properties.load(stream);
            // A missing resource gives a null stream, so load throws, the catch logs it and
            // version stays null.
            version = properties.getProperty("sdk.release.version", DEBUG_VERSION);
        } catch (Exception e) {
            Log.e(VersionProvider.class.getSimpleName(), "Failed to load SDK version.", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String getSDKVersion() {
        if (INSTANCE == null) {
            INSTANCE = new VersionProvider();
        }
        // Supplies the DEBUG fallback when loading threw and version was never set.
        return INSTANCE.version == null ? DEBUG_VERSION : INSTANCE.version;
    }

    public static String getSDKVersionWithUnderscores() {
        // For example, 1.2.3 becomes 1_2_3, and DEBUG is unchanged.
        return getSDKVersion().replace(".", "_");
    }
}
