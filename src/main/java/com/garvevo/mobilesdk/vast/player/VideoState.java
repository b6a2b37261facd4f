package com.garvevo.mobilesdk.vast.player;

/**
 * States of a {@link VideoPlayer}. STARTING: play was asked for before the media was prepared.
 */
public enum VideoState {
    INIT, PREPARING, STARTING, PREPARED, PLAYING, PAUSED, STOPPED, COMPLETED, ERROR
}
