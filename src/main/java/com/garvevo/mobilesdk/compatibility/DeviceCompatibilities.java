package com.garvevo.mobilesdk.compatibility;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Answers whether the device has optional features an ad may use.
 */
public class DeviceCompatibilities {
    private static final String FLASH_PLAYER_PACKAGE = "com.adobe.flashplayer";

    public enum Features {
        /** The Adobe Flash Player app is installed. */
        IS_ADOBE_FLASHPLAYER_READY
    }

    /**
     * @return whether the feature is present, or null when that cannot be told
     */
    public static Boolean hasFeature(Context context, Features feature) {
        try {
            switch (feature) {
                case IS_ADOBE_FLASHPLAYER_READY:
                    try {
                        // getPackageInfo throws NameNotFoundException when the package is not
                        // installed; flags 0 asks for no extra data.
                        context.getPackageManager().getPackageInfo(FLASH_PLAYER_PACKAGE, 0);
                        return true;
                    } catch (PackageManager.NameNotFoundException e) {
                        return false;
                    }
                // Not reached while the enum has one constant.
                default:
                    return null;
            }
        } catch (Exception e) {
            // Any other failure, a null context or feature included, means "cannot tell" (null),
            // not false.
            return null;
        }
    }
}
