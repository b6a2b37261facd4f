package com.garvevo.mobilesdk.vast;

/**
 * Tells the app what became of a {@link GarvevoVideoView}: its ads were fetched (play may follow),
 * the content and its ads have ended, or preparing or playing failed.
 */
public interface VideoViewListener
{
    public void onPrepared();

    public void onCompletion();

    public void onError();
}
