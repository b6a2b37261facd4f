package com.garvevo.mobilesdk.vast.player;

/**
 * Points of a video's playback, in playback order. START is the state before the first quartile.
 */
public enum VideoProgress {
    START, FIRSTQUARTILE, MIDPOINT, THIRDQUARTILE, END
}
