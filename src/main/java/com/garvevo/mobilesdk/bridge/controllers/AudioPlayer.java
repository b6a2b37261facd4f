/*
 * Plays one remote audio stream at a time: playAudio releases any earlier player, configures a new
 * MediaPlayer and prepares it asynchronously, and stop releases it. Both methods lock the
 * instance, so a completion callback calling stop waits for a running playAudio.
 */
package com.garvevo.mobilesdk.bridge.controllers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.garvevo.mobilesdk.log.GarvevoLogger;

/**
 * Plays the audio of an ORMMA playAudio call. The player has no visible part, so the inline,
 * controls and style arguments are only logged.
 */
public class AudioPlayer {
	private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(AudioPlayer.class);

	public static class AudioPlaybackException extends Exception {
		private static final long serialVersionUID = 2786209446473187424L;

		public AudioPlaybackException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	private Context context;
	private MediaPlayer mediaPlayer;

	public AudioPlayer(Context context) {
		this.context = context;
	}

	public synchronized void playAudio(String url, final boolean autoPlay, boolean controls, boolean loop, boolean inline,
			String startStyle, String stopStyle) throws AudioPlaybackException {
		LOGGER.d("playAudio: " + url + " autoPlay: " + autoPlay + " controls: " + controls + " loop: " + loop
				+ " inline: " + inline + " startStyle: " + startStyle + " stopStyle: " + stopStyle);
		// Releasing first keeps at most one player alive per instance.
		stop();
		try {
			MediaPlayer player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(url);
			player.setLooping(loop);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// prepareAsync returns before the stream is ready, so playback starts here;
					// without autoPlay the player stays prepared but silent.
					if (autoPlay) {
						mp.start();
					}
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// A finished non-looping clip releases its player at once.
					if (!mp.isLooping()) {
						stop();
					}
				}
			});
			// Stored before prepareAsync so the stop in the catch also releases a player that
			// failed to prepare.
			mediaPlayer = player;
			player.prepareAsync();
		} catch (Exception e) {
			stop();
			throw new AudioPlaybackException("Cannot play audio from " + url, e);
		}
	}

	public synchronized void stop() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
			} catch (Exception e) {
				// already released
			}
			mediaPlayer = null;
		}
	}
}
