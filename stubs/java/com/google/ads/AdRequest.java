package com.google.ads;

/**
 * Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves: an ad request;
 * test devices are accepted and ignored. Nothing is sent anywhere.
 */
public class AdRequest {

    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    public enum ErrorCode {
        NO_FILL
    }

    public AdRequest addTestDevice(String testDevice) {
        return this;
    }
}
