/*
 * Shows video full screen as an overlay in the activity's content FrameLayout, with a black
 * backdrop and a close button. One constructor builds a VideoView from a URL, one wraps a given
 * VideoView, and one hosts an arbitrary view. Player listeners apply the optional
 * VideoPlaybackProperties and report start, error and close through the callback given to
 * startVideo. The overlay is removed from the screen when playback finishes, when the player
 * reports an error, or when the close button is tapped. Set properties before startVideo; a null
 * properties object means autoplay, visible controls and exit on finish.
 */
package com.garvevo.mobilesdk.view.video;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.garvevo.mobilesdk.bridge.controllers.UtilityController;
import com.garvevo.mobilesdk.view.internal.DefaultCloseArea;

public class MRAIDVideoPlayer {

	private VideoView videoView;

	private FrameLayout contentView;

	private RelativeLayout videoLayout;
	private MediaController mediaController;

	private MRAIDVideoPlayerCallback videoPlayerCallback;
	private VideoPlaybackProperties videoPlaybackProperties;

	/**
	 * With no properties, finishing playback closes the overlay; with properties, it closes only
	 * when exitOnFinish is set.
	 */
	private OnCompletionListener onCompletionListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer player) {

			if (videoPlaybackProperties == null || videoPlaybackProperties.exitOnFinish)
				close();
		}

	};
	private OnErrorListener onErrorListener = new OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Removes the overlay without calling onClose, so the callback receives onError only.
			contentView.removeView(videoLayout);
			if (videoPlayerCallback != null) {
				videoPlayerCallback.onError();
			}
			// Returning true marks the error as handled, so the completion listener does not also
			// fire.
			return true;
		}

	};
	private OnPreparedListener onPreparedListener = new OnPreparedListener() {

		@Override
		public void onPrepared(final MediaPlayer mp) {
			// Looping and muting must be set on the prepared MediaPlayer, because they are applied
			// only here.
			if (videoPlaybackProperties != null && videoPlaybackProperties.loop) {
				mp.setLooping(true);
			}
			if (videoPlaybackProperties != null && videoPlaybackProperties.audioMuted) {
				mp.setVolume(0, 0);
			}
			if (videoPlayerCallback != null) {
				videoPlayerCallback.onStart();
			}
		}

	};

	/**
	 * Must be called before startVideo, because startVideo and the player listeners read the field
	 * when they run.
	 */
	public void setVideoPlaybackProperties(VideoPlaybackProperties videoPlaybackProperties) {

		this.videoPlaybackProperties = videoPlaybackProperties;
	}

	public MRAIDVideoPlayer(ViewGroup parentView, String url, UtilityController nativeController) {

		Drawable backgroundBlack = new ColorDrawable(parentView.getContext()
				.getResources().getColor(android.R.color.black));

		videoView = new VideoView(parentView.getContext());

		// Attaches to the activity's root content frame rather than to parentView, so the overlay
		// covers the whole window.
		contentView = (FrameLayout) parentView.getRootView().findViewById(android.R.id.content);
		videoLayout = new RelativeLayout(parentView.getContext());
		videoLayout.setBackgroundDrawable(backgroundBlack);
		// Consumes every touch so taps do not reach views beneath the overlay.
		videoLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}

		});

		RelativeLayout.LayoutParams relLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		relLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoLayout.addView(videoView, relLP);

		// Added after the video view, so the close area sits above it in the RelativeLayout's
		// drawing order.
		setCloseBtn(parentView.getContext(), nativeController);

		LayoutParams relativeParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		relativeParams.topMargin = 0;
		relativeParams.leftMargin = 0;
		contentView.addView(videoLayout, relativeParams);

		videoView.setVideoURI(Uri.parse(url));

		// Only this constructor creates a MediaController, so controls can be shown only for URL
		// playback.
		mediaController = new MediaController(parentView.getContext());
		videoView.setMediaController(mediaController);

		videoView.setOnCompletionListener(onCompletionListener);
		videoView.setOnErrorListener(onErrorListener);
		videoView.setOnPreparedListener(onPreparedListener);
		videoLayout.requestFocus();
	}

	/**
	 * Uses the caller's VideoView without a media controller; the caller is expected to have set
	 * its source already.
	 */
	public MRAIDVideoPlayer(ViewGroup parentView, VideoView videoView, UtilityController nativeController) {

		Drawable backgroundBlack = new ColorDrawable(parentView.getContext()
				.getResources().getColor(android.R.color.black));

		this.videoView = videoView;
		contentView = (FrameLayout) parentView.getRootView().findViewById(android.R.id.content);
		videoLayout = new RelativeLayout(parentView.getContext());
		videoLayout.setBackgroundDrawable(backgroundBlack);
		videoLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}

		});

		RelativeLayout.LayoutParams relLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		relLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoLayout.addView(videoView, relLP);

		setCloseBtn(parentView.getContext(), nativeController);

		LayoutParams relativeParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		relativeParams.topMargin = 0;
		relativeParams.leftMargin = 0;
		contentView.addView(videoLayout, relativeParams);

		videoView.setOnCompletionListener(onCompletionListener);
		videoView.setOnErrorListener(onErrorListener);
		videoView.setOnPreparedListener(onPreparedListener);
		videoLayout.requestFocus();
	}

	/**
	 * Hosts a view that is not a VideoView; videoView stays null, so no player listeners apply and
	 * closing only removes the overlay.
	 */
	@SuppressWarnings("deprecation")
	public MRAIDVideoPlayer(ViewGroup parentView, View customHtml5Video, UtilityController nativeController) {

		Drawable backgroundBlack = new ColorDrawable(parentView.getContext()
				.getResources().getColor(android.R.color.black));
		contentView = (FrameLayout) parentView.getRootView().findViewById(android.R.id.content);
		videoLayout = new RelativeLayout(parentView.getContext());
		videoLayout.setBackgroundDrawable(backgroundBlack);

		RelativeLayout.LayoutParams relLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		videoLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}

		});
		relLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoLayout.addView(customHtml5Video, relLP);

		setCloseBtn(parentView.getContext(), nativeController);

		LayoutParams relativeParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		relativeParams.topMargin = 0;
		relativeParams.leftMargin = 0;
		contentView.addView(videoLayout, relativeParams);

		videoLayout.requestFocus();
	}

	/**
	 * Removes the overlay and notifies the callback; this is the single exit path shared by the
	 * completion handler and the close button.
	 */
	private void close() {

		contentView.removeView(videoLayout);
		if (videoPlayerCallback != null) {
			videoPlayerCallback.onClose();
		}

	}

	/**
	 * Adds the close button to the video layout.
	 * 
	 */
	private void setCloseBtn(Context context, UtilityController nativeController) {

		DefaultCloseArea defaultCloseArea = new DefaultCloseArea(context, true);

		videoLayout.addView(defaultCloseArea);
		defaultCloseArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The check is needed for the custom-view constructor, which leaves videoView
				// null.
				if (videoView != null) {
					videoView.stopPlayback();
				}
				close();
			}
		});
	}

	/**
	 * Stores the callback that the listeners use, so any callback fired before this call is
	 * dropped.
	 */
	public void startVideo(MRAIDVideoPlayerCallback videoPlayerCallback) {

		this.videoPlayerCallback = videoPlayerCallback;

		// For example, a properties object made with the no-argument constructor has autoPlay
		// false, so the video does not start here.
		if (videoView != null && (videoPlaybackProperties == null || videoPlaybackProperties.autoPlay)) {
			videoView.start();
		}

		// Shows the controls only if a MediaController was created and either no properties were
		// set or controlsVisible is true.
		if (mediaController != null && (videoPlaybackProperties == null || videoPlaybackProperties.controlsVisible)) {
			mediaController.show();
		}

	}

	/**
	 * Receives playback events: onStart when the media is prepared, onError on a player error,
	 * onClose when the overlay is closed normally.
	 */
	public interface MRAIDVideoPlayerCallback {

		public void onClose();

		public void onError();
		
		public void onStart();
	}

	/**
	 * Playback options read by the player's listeners and by startVideo; every flag defaults to
	 * false.
	 */
	public static class VideoPlaybackProperties {

		private boolean audioMuted;
		private boolean autoPlay;
		private boolean loop;
		private boolean exitOnFinish;
		private boolean controlsVisible;

		public boolean isAudioMuted() {

			return audioMuted;
		}

		/**
		 * The accessor names use "Controls", but they read and write controlsVisible.
		 */
		public boolean isControls() {

			return controlsVisible;
		}

		public void setControls(boolean controls) {

			controlsVisible = controls;
		}

		public void setAudioMuted(boolean audioMuted) {

			this.audioMuted = audioMuted;
		}

		public boolean isAutoPlay() {

			return autoPlay;
		}

		public void setAutoPlay(boolean autoPlay) {

			this.autoPlay = autoPlay;
		}

		public boolean isLoop() {

			return loop;
		}

		public void setLoop(boolean loop) {

			this.loop = loop;
		}

		public boolean isExitOnFinish() {

			return exitOnFinish;
		}

		public void setExitOnFinish(boolean exitOnFinish) {

			this.exitOnFinish = exitOnFinish;
		}

		public VideoPlaybackProperties(boolean audioMuted, boolean autoPlay, boolean loop, boolean exitOnFinish,
				boolean controls) {

			super();
			this.audioMuted = audioMuted;
			this.autoPlay = autoPlay;
			this.loop = loop;
			this.exitOnFinish = exitOnFinish;
			this.controlsVisible = controls;
		}

		/**
		 * Leaves every flag false: no autoplay, no controls, no looping, no muting, and no closing
		 * when playback ends.
		 */
		public VideoPlaybackProperties() {
		}

	}

}
