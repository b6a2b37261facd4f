/*
 * Plays one video URI in a VideoView. Media callbacks and the public calls all become events for a
 * VideoPlayerFSM, whose rules run the Runnable actions below. Calling play before preparation goes
 * through STARTING, so the impression waits for PREPARED. During playback a tick repeats every 250
 * ms and feeds the position and quartiles to the VideoPlayerListener. Most actions call that
 * listener without a check, so it must be set before any event. setFullscreen moves the video
 * layout between this view and a dialog, keeping its position.
 */
package com.garvevo.mobilesdk.vast.player;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.vast.internal.FullscreenCloseButton;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * A platform VideoView in a video layout, driven by a {@link VideoPlayerFSM}. While playing, a
 * tick on the main looper reports the elapsed time and the registered progress points; END is
 * always reported. In fullscreen the video layout moves into a full-screen dialog.
 */
public abstract class VideoPlayer extends RelativeLayout {
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(VideoPlayer.class);
    private static final long TICK_MILLIS = 250L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoPlayerFSM fsm = new VideoPlayerFSM();
    /**
     * Points a subclass asked to be told about; registration only ever adds to this set.
     */
    private final Set<VideoProgress> registeredProgress = EnumSet.noneOf(VideoProgress.class);
    /**
     * Points already reported for the current URI, so each is reported at most once per video;
     * openVideo clears it.
     */
    private final Set<VideoProgress> reportedProgress = EnumSet.noneOf(VideoProgress.class);
    private VideoPlayerListener videoPlayerListener;
    private RelativeLayout videoLayout;
    private VideoView videoView;
    private Dialog fullscreenDialog;
    /**
     * Furthest point reached. reachProgress only raises it, openVideo resets it to START and
     * complete sets it to END.
     */
    private VideoProgress currentVideoProgress = VideoProgress.START;
    /**
     * Position in ms for MIDPOINT; -1 means none is set.
     */
    private int midrollStartTime = -1;
    private String videoUri;
    /**
     * Set by the error listener just before ERROR is processed, so that reportError logs and
     * passes on this failure.
     */
    private Exception error;

    public VideoPlayer(Context context) {
        super(context);

        videoView = new VideoView(context);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                fsm.processEvent(VideoEvent.PREPARED);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                fsm.processEvent(VideoEvent.COMPLETE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                error = new Exception("Playback failed: what=" + what + ", extra=" + extra + " for " + videoUri);
                fsm.processEvent(VideoEvent.ERROR);
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener.
                return true;
            }
        });

        videoLayout = new RelativeLayout(context);
        videoLayout.addView(videoView, centeredLayoutParams());
        addView(videoLayout, centeredLayoutParams());
        setControlsEnabled(true);

        // The action Runnables are instance fields, initialized before this constructor body runs,
        // so none is null when the rules are added.
        initRules();
    }

    private void initRules() {
        // SET_URI is accepted in every state, including STOPPED, COMPLETED and ERROR, so one
        // player can be reused for another video.
        for (VideoState state : VideoState.values()) {
            fsm.addRule(state, VideoEvent.SET_URI, VideoState.PREPARING, openVideo);
        }
        fsm.addRule(VideoState.PREPARING, VideoEvent.PREPARED, VideoState.PREPARED, null);
        // VideoView.start is called at once; the impression is deferred to the PREPARED rule from
        // STARTING.
        fsm.addRule(VideoState.PREPARING, VideoEvent.PLAY, VideoState.STARTING, startPlayback);
        // Only the impression here, since startPlayback already ran on the PLAY event.
        fsm.addRule(VideoState.STARTING, VideoEvent.PREPARED, VideoState.PLAYING, reportImpression);
        // Leaving STARTING for PREPARING means PREPARED then lands in PREPARED, and a later PLAY
        // runs both startPlayback and the impression.
        fsm.addRule(VideoState.STARTING, VideoEvent.PAUSE, VideoState.PREPARING, pausePlayback);
        fsm.addRule(VideoState.PREPARED, VideoEvent.PLAY, VideoState.PLAYING, new Runnable() {
            @Override
            public void run() {
                startPlayback.run();
                reportImpression.run();
            }
        });
        fsm.addRule(VideoState.PLAYING, VideoEvent.PAUSE, VideoState.PAUSED, pausePlayback);
        // Resuming from PAUSED restarts the tick but does not report the impression again.
        fsm.addRule(VideoState.PAUSED, VideoEvent.PLAY, VideoState.PLAYING, startPlayback);

        // States with media opened; COMPLETE, ERROR and STOP get rules from each of them, while
        // INIT and STOPPED get none.
        VideoState[] opened = { VideoState.PREPARING, VideoState.STARTING, VideoState.PREPARED, VideoState.PLAYING,
                VideoState.PAUSED };
        for (VideoState state : opened) {
            fsm.addRule(state, VideoEvent.COMPLETE, VideoState.COMPLETED, complete);
            fsm.addRule(state, VideoEvent.ERROR, VideoState.ERROR, reportError);
            fsm.addRule(state, VideoEvent.STOP, VideoState.STOPPED, stopPlayback);
        }
        // After completion or an error, the only rules are stopping or, from the loop above,
        // opening a new URI.
        fsm.addRule(VideoState.COMPLETED, VideoEvent.STOP, VideoState.STOPPED, stopPlayback);
        fsm.addRule(VideoState.ERROR, VideoEvent.STOP, VideoState.STOPPED, stopPlayback);
    }

    /**
     * Resets the per-video progress before loading, so a reused player reports its quartiles
     * again; the previous video's pending tick is removed first.
     */
    private final Runnable openVideo = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(tick);
            currentVideoProgress = VideoProgress.START;
            reportedProgress.clear();
            videoView.setVideoURI(Uri.parse(videoUri));
        }
    };

    private final Runnable startPlayback = new Runnable() {
        @Override
        public void run() {
            videoView.start();
            // Removing before posting keeps a single tick chain even when playback is started
            // repeatedly.
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, TICK_MILLIS);
            videoPlayerListener.onPlaybackChanged(true, isFullscreen());
        }
    };

    private final Runnable reportImpression = new Runnable() {
        @Override
        public void run() {
            LOGGER.d(getLogTag() + ": playback started, " + videoUri);
            videoPlayerListener.onImpression();
        }
    };

    private final Runnable pausePlayback = new Runnable() {
        @Override
        public void run() {
            videoView.pause();
            handler.removeCallbacks(tick);
            videoPlayerListener.onPlaybackChanged(false, isFullscreen());
        }
    };

    /**
     * Stopping does not notify the listener, unlike pause.
     */
    private final Runnable stopPlayback = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(tick);
            videoView.stopPlayback();
        }
    };

    /**
     * END is sent whether or not it was registered, and reportedProgress is bypassed.
     */
    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(tick);
            currentVideoProgress = VideoProgress.END;
            videoPlayerListener.onProgressChanged(VideoProgress.END);
        }
    };

    private final Runnable reportError = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(tick);
            LOGGER.w(getLogTag() + ": " + error.getMessage());
            videoPlayerListener.onError(error);
        }
    };

    /**
     * Runs while playing: reports the position and each registered progress point once it is
     * reached. MIDPOINT is at the mid-roll start time when one is set, else at half the duration.
     */
    private final Runnable tick = new SafeRunnable() {
        @Override
        public void safeRun() {
            // Rescheduled first, so the chain keeps running while the video is buffering and
            // isPlaying is false. Only the actions that call removeCallbacks end it.
            handler.postDelayed(this, TICK_MILLIS);
            if (!videoView.isPlaying()) {
                return;
            }
            int position = videoView.getCurrentPosition();
            int duration = videoView.getDuration();
            videoPlayerListener.onElapsedTimeChanged(position);
            // The duration is not positive while unknown, so no quartile is judged until it is
            // known.
            if (duration > 0) {
                // For a 60000 ms video, FIRSTQUARTILE is at 15000, MIDPOINT at 30000 (or at the
                // mid-roll time, such as 20000) and THIRDQUARTILE at 45000.
                int midpoint = midrollStartTime >= 0 ? midrollStartTime : duration / 2;
                reachProgress(VideoProgress.FIRSTQUARTILE, position >= duration / 4);
                reachProgress(VideoProgress.MIDPOINT, position >= midpoint);
                reachProgress(VideoProgress.THIRDQUARTILE, position >= duration * 3 / 4);
            }
        }
    };

    private void reachProgress(VideoProgress progress, boolean reached) {
        if (!reached) {
            return;
        }
        // Progress only moves forward in enum order. With a mid-roll at 10000 ms of 60000,
        // MIDPOINT comes first, and the FIRSTQUARTILE reached later does not lower it.
        if (progress.compareTo(currentVideoProgress) > 0) {
            currentVideoProgress = progress;
        }
        // add returns false for a point already reported, so each registered point reaches the
        // listener once per video.
        if (registeredProgress.contains(progress) && reportedProgress.add(progress)) {
            videoPlayerListener.onProgressChanged(progress);
        }
    }

    private static RelativeLayout.LayoutParams centeredLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    protected abstract String getLogTag();

    /**
     * Hook called after the video layout entered (or left) fullscreenLayout, the dialog's layout.
     */
    protected void onFullscreenMode(boolean isFullscreen, RelativeLayout fullscreenLayout) {
    }

    public void setVideoPlayerListener(VideoPlayerListener videoPlayerListener) {
        this.videoPlayerListener = videoPlayerListener;
    }

    public VideoPlayerListener getVideoPlayerListener() {
        return videoPlayerListener;
    }

    public RelativeLayout getVideoLayout() {
        return videoLayout;
    }

    public void setControlsEnabled(boolean enabled) {
        // A new MediaController is made each time controls are enabled; null removes them.
        videoView.setMediaController(enabled ? new MediaController(getContext()) : null);
    }

    /**
     * Opens a new video: progress, the reported points and the impression start over.
     */
    public void setVideoURI(String uri) {
        // Stored before the event because openVideo reads it.
        videoUri = uri;
        fsm.processEvent(VideoEvent.SET_URI);
    }

    public void play() {
        fsm.processEvent(VideoEvent.PLAY);
    }

    public void pause() {
        fsm.processEvent(VideoEvent.PAUSE);
    }

    public void stop() {
        fsm.processEvent(VideoEvent.STOP);
    }

    public VideoProgress getCurrentVideoProgress() {
        return currentVideoProgress;
    }

    protected void registerProgressNotifications(VideoProgress... progresses) {
        registeredProgress.addAll(Arrays.asList(progresses));
    }

    /**
     * @param midrollStartTime position in ms for MIDPOINT; below 0 it is half the duration
     */
    public void setMidrollStartTime(int midrollStartTime) {
        // The tick reads this on every run, so a change during playback takes effect at once.
        this.midrollStartTime = midrollStartTime;
    }

    public boolean isFullscreen() {
        return fullscreenDialog != null;
    }

    /**
     * Moves the video layout into a full-screen dialog with an exit button, or back. The position
     * and playing state are handed on, as the video's surface is recreated in the new window.
     */
    public void setFullscreen(boolean fullscreen) {
        // Repeated calls in the same mode do nothing.
        if (fullscreen == isFullscreen()) {
            return;
        }
        // Read before the layout moves, because the move recreates the video's surface.
        int position = videoView.getCurrentPosition();
        RelativeLayout fullscreenLayout;
        if (fullscreen) {
            // A view can have only one parent, so it must be detached before being added to the
            // dialog's layout.
            removeView(videoLayout);
            fullscreenLayout = new RelativeLayout(getContext());
            fullscreenLayout.addView(videoLayout, centeredLayoutParams());
            FullscreenCloseButton closeButton = new FullscreenCloseButton(getContext(), true);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFullscreen(false);
                }
            });
            fullscreenLayout.addView(closeButton);

            fullscreenDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            fullscreenDialog.setContentView(fullscreenLayout);
            // Cancelling the dialog, for example with the back key, leaves fullscreen the same way
            // as the close button.
            fullscreenDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    setFullscreen(false);
                }
            });
            fullscreenDialog.show();
        } else {
            fullscreenLayout = (RelativeLayout) videoLayout.getParent();
            fullscreenLayout.removeView(videoLayout);
            // fullscreenDialog is cleared before dismiss, so isFullscreen already reports false.
            Dialog dialog = fullscreenDialog;
            fullscreenDialog = null;
            dialog.dismiss();
            addView(videoLayout, centeredLayoutParams());
        }
        // Playback restarts only in PLAYING or STARTING, so a paused video stays paused at the
        // same point.
        videoView.seekTo(position);
        VideoState state = fsm.getCurrentState();
        if (state == VideoState.PLAYING || state == VideoState.STARTING) {
            videoView.start();
        }
        LOGGER.d(getLogTag() + ": fullscreen " + fullscreen);
        // The subclass hook runs before the listener hears of the change.
        onFullscreenMode(fullscreen, fullscreenLayout);
        videoPlayerListener.onFullscreenStateChanged(fullscreen);
    }
}
