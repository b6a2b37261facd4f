/*
 * Plays the main video and shows non-linear overlay ads at scheduled playback times. The caller's
 * listener is wrapped by proxy, which forwards events and also drives a PlaybackTimer. The timer
 * starts at impression when overlays are scheduled, pauses and resumes with playback, and stops on
 * end, error or stop(). Its background thread adds up playing time; once a scheduled time has
 * passed, it removes those ads from the map and loadNonLinear builds each overlay on the UI
 * thread. Overlay callbacks come back through proxy, so the caller sees overlay clicks, failures
 * and tracking events on the same listener.
 */
package com.garvevo.mobilesdk.vast.player;

import android.app.Activity;
import android.content.Context;

import com.garvevo.mobilesdk.bridge.controllers.Controller;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinear;
import com.garvevo.mobilesdk.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.vast.model.creatives.resources.StaticResource;
import com.garvevo.mobilesdk.vast.player.overlay.NonLinearOverlay;
import com.garvevo.mobilesdk.vast.player.overlay.NonLinearOverlayCallback;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContentPlayer extends VideoPlayer {
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(ContentPlayer.class);
    
    /**
     * Keys are trigger times in milliseconds of accumulated playing time. Entries are removed as
     * they fire, so the map shrinks to empty.
     */
    private Map<Long, List<Ad>> nonLinearAds;
    /**
     * Overlays added so far. removeOverlay detaches one from the layout, but it stays in this set
     * until clearNonLinearOverlays runs.
     */
    private Set<NonLinearOverlay> overlays = new HashSet<NonLinearOverlay>();
    private VideoPlayerListener videoPlayerListener;
    private PlaybackTimer playbackTimer;

    public ContentPlayer(Context context) {
        super(context);
    }

    /**
     * The base player reports to proxy only after this call. Proxy calls the stored listener
     * directly, so a listener must be set before playback starts.
     */
    @Override
    public void setVideoPlayerListener(VideoPlayerListener listener) {
        videoPlayerListener = listener;
        super.setVideoPlayerListener(proxy);
    }

    /**
     * Proxy for wrapping to VideoPlayerListener
     */
    private VideoPlayerListener proxy = new VideoPlayerListener() {
        @Override
        public void onProgressChanged(VideoProgress videoProgress) {
            videoPlayerListener.onProgressChanged(videoProgress);

            // On END, the caller is told first; then overlays are cleared and the timer is
            // stopped.
            if (videoProgress == VideoProgress.END) {
                clearNonLinearOverlays();

                if (playbackTimer != null) {
                    playbackTimer.stop();
                    playbackTimer = null;
                }
            }
        };

        public void onPlaybackChanged(boolean isPlaying, boolean isFullscreen) {
            videoPlayerListener.onPlaybackChanged(isPlaying, isFullscreen);

            // Overlays follow pause and resume here only while a timer object exists.
            if (playbackTimer != null) {
                if (isPlaying) {
                    playbackTimer.resume();
                    for (NonLinearOverlay overlay : overlays) {
                        overlay.resume();
                    }
                } else {
                    playbackTimer.pause();
                    for (NonLinearOverlay overlay : overlays) {
                        overlay.pause();
                    }
                }
            }
        }

        @Override
        public void onImpression() {
            videoPlayerListener.onImpression();

            // The timer is created only once, so a repeated impression does not start a second
            // thread while one exists.
            if (nonLinearAds != null && nonLinearAds.size() > 0) {
                if (playbackTimer == null) {
                    playbackTimer = new PlaybackTimer();
                    playbackTimer.start();
                }
            }
        }

        @Override
        public void onFullscreenStateChanged(boolean isFullscreen) {
            videoPlayerListener.onFullscreenStateChanged(isFullscreen);
        }

        @Override
        public void onError(Exception exception) {
            // Overlays and timer are torn down before the error is forwarded, unlike END, which
            // forwards first.
            clearNonLinearOverlays();

            if (playbackTimer != null) {
                playbackTimer.stop();
                playbackTimer = null;
            }
            videoPlayerListener.onError(exception);
        }

        @Override
        public void onElapsedTimeChanged(int currentVideoPosition) {
            // Not used here.
        }

        @Override
        public void onOverlayClicked(Ad ad) {
            videoPlayerListener.onOverlayClicked(ad);
        }

        @Override
        public void onOverlayTrackingEvent(TrackingEventType trackingEventType, Ad ad) {
            videoPlayerListener.onOverlayTrackingEvent(trackingEventType, ad);
        }

        @Override
        public void onOverlayFailed(Ad ad) {
            videoPlayerListener.onOverlayFailed(ad);
        }
    };

    @Override
    protected String getLogTag() {
        return ContentPlayer.class.getSimpleName();
    }

    /**
     * Registers MIDPOINT so that proxy forwards it, letting the caller react halfway through the
     * content.
     */
    public void setMidrollEnabled() {
        registerProgressNotifications(VideoProgress.MIDPOINT);
    }

    /**
     * Stores the map reference; the timer thread removes entries from this same map as they fire.
     */
    public void setNonLinearAds(Map<Long, List<Ad>> nonLinearAds) {
        this.nonLinearAds = nonLinearAds;
    }

    /**
     * Requires the ad's first creative to be NonLinearAds whose first NonLinear has a
     * StaticResource; otherwise the casts fail. The overlay is sized to the player's dimensions at
     * the moment the UI thread runs this, and is added to overlays before it is added to the
     * layout.
     */
    private void loadNonLinear(final Ad adGeneric) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Controller.Dimensions dim = new Controller.Dimensions();
                dim.width = getWidth();
                dim.height = getHeight();

                NonLinear firstNonLinear = ((NonLinearAds) adGeneric.getInLine().getCreatives().get(0)).getNonLinears()
                        .get(0);
                StaticResource resource = (StaticResource)firstNonLinear.getResource();
                LOGGER.d("Triggering non-linear: " + resource.getCreativeType() + " at: " + resource.getUri());

                NonLinearOverlay overlay = new NonLinearOverlay(getContext(), adGeneric, dim);
                overlay.setNonLinearOverlayCallback(new NonLinearOverlayCallback() {
                    @Override
                    public void onClose(NonLinearOverlay overlay) {
                        removeOverlay(overlay);
                    }

                    @Override
                    public void onExternalBrowserLaunched(NonLinearOverlay overlay) {
                        // A click that opened the browser pauses the content and dismisses the
                        // overlay before reporting the click.
                        pause();
                        removeOverlay(overlay);
                        
                        proxy.onOverlayClicked(overlay.getAd());
                    }

                    @Override
                    public void onFailed(NonLinearOverlay overlay) {
                        removeOverlay(overlay);
                        
                        proxy.onOverlayFailed(overlay.getAd());
                    }

                    @Override
                    public void onTrackingEvent(TrackingEventType trackingEventType, NonLinearOverlay overlay) {
                        proxy.onOverlayTrackingEvent(trackingEventType, overlay.getAd());
                    }
                    
                });
                overlays.add(overlay);
                getVideoLayout().addView(overlay);
            }
        });
    }

    private void removeOverlay(final NonLinearOverlay overlay) {
        // Posted to this view's queue; an overlay that is already detached is skipped.
        post(new SafeRunnable() {
            @Override
            public void safeRun() {
                if (overlay.getParent() != null) {
                    getVideoLayout().removeView(overlay);
                }
            }
        });
    }

    private void clearNonLinearOverlays() {
        // Each overlay is stopped and detached, then the set is emptied, so later pause and resume
        // calls reach none of them.
        for (NonLinearOverlay overlay : overlays) {
            overlay.stop();
            getVideoLayout().removeView(overlay);
        }
        overlays.clear();
    }

    @Override
    public void stop() {
        super.stop();
        clearNonLinearOverlays();

        if (playbackTimer != null) {
            playbackTimer.stop();
            playbackTimer = null;
        }
    }

    /**
     * Counts playing time on its own thread in steps of about 500 ms and fires scheduled overlays.
     * The elapsed time is wall-clock time between ticks, added only while not paused; it is not
     * the video position.
     */
    private class PlaybackTimer {
        private long elapsedTime = 0L;
        private AtomicBoolean canRun = new AtomicBoolean(true);
        private AtomicBoolean isPaused = new AtomicBoolean(false);
        private SafeRunnable clock = new SafeRunnable() {
            @Override
            public void safeRun() {
                long start = System.currentTimeMillis();

                while (canRun.get()) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    long breakPoint = System.currentTimeMillis();
                    // start moves forward on every tick, paused or not, so paused time is dropped.
                    // For a pause from 1000 ms to 3000 ms, the ticks in between add nothing, and
                    // the first tick after resume adds only about 500 ms.
                    long timeFragment = breakPoint - start;
                    start = breakPoint;

                    // A timer stopped during the sleep runs no further tick.
                    if (canRun.get() && !isPaused.get()) {
                        elapsedTime += timeFragment;
                        LOGGER.d("PlaybackTimer elapsed time: " + elapsedTime + "ms.");

                        // look if an ad should be triggered
                        List<Long> triggerTimes = new ArrayList<Long>(nonLinearAds.keySet());
                        for (long triggerTime : triggerTimes) {
                            if (triggerTime <= elapsedTime) {
                                List<Ad> ads = nonLinearAds.remove(triggerTime);
                                for (Ad ad : ads) {
                                    loadNonLinear(ad);
                                }
                            } else {
                                break;
                            }
                        }

                        // Once every scheduled ad has fired, the thread ends; after that, pause,
                        // resume and stop have no effect.
                        if (nonLinearAds.size() < 1) {
                            canRun.set(false);
                        }
                    }
                }
            }
        };

        /**
         * Each call launches a new thread. elapsedTime is not reset, so restarting the same timer
         * continues the count.
         */
        public void start() {
            canRun.set(true);
            isPaused.set(false);
            new Thread(clock).start();
        }

        public void pause() {
            if (canRun.get()) {
                isPaused.set(true);
            }
        }

        public void resume() {
            if (canRun.get()) {
                isPaused.set(false);
            }
        }

        /**
         * The thread notices within one sleep of about 500 ms and runs no further tick.
         */
        public void stop() {
            canRun.set(false);
        }
    }
    
}
