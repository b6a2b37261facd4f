package com.garvevo.mobilesdk.vast.player;

/**
 * Triggers of the {@link VideoPlayerFSM}.
 */
public enum VideoEvent {
    /**
     * SET_URI has a rule from every state; the others only from the states VideoPlayer lists.
     */
    SET_URI, PREPARED, PLAY, PAUSE, STOP, COMPLETE, ERROR
}
