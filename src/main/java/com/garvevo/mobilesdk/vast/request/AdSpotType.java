package com.garvevo.mobilesdk.vast.request;

/**
 * The video ad spot asked for; name() is sent as vidAS.
 */
public enum AdSpotType {
    /**
     * The constant names are sent exactly as written, so renaming one changes the request.
     */
    pre_roll, mid_roll, post_roll, overlay
}
