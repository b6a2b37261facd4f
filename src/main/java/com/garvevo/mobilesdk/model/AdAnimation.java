package com.garvevo.mobilesdk.model;

/**
 * An enumeration used to hold animations which can be applied to ad transitions
 * during display.
 */
public enum AdAnimation {
    /**
     * Declaration order fixes each constant's ordinal, with ANIMATION_NONE first.
     */
    ANIMATION_NONE, TOP_TO_BOTTOM, LEFT_TO_RIGHT, RIGHT_TO_LEFT, FLIP_FROM_RIGHT, FLIP_FROM_LEFT
}
