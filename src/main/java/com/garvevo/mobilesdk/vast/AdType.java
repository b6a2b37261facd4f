package com.garvevo.mobilesdk.vast;

/**
 * The linear video ad slots: before, during and after the content.
 */
public enum AdType {
    /**
     * The video controller asks the ad provider for one linear ad per slot.
     */
    PRE_ROLL, MID_ROLL, POST_ROLL
}
