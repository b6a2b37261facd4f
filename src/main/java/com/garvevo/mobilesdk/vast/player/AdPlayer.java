/*
 * Plays one linear ad on top of VideoPlayer and turns player callbacks into AdPlayerListener
 * events that carry the ad. setAd picks the media file by network type, reads the optional skip
 * time from the ad's extension and starts loading; quartile, completion, error, impression and
 * fullscreen callbacks are then relayed. The skip control is driven by skipTime: elapsed-time
 * ticks show it once the threshold is reached, and any show or hide resets skipTime so it fires
 * only once. The skip button is built only when fullscreen is entered, and
 * skipHasToAppearInFullscreen carries the visibility chosen outside fullscreen.
 */
package com.garvevo.mobilesdk.vast.player;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.model.GarvevoExtension;
import com.garvevo.mobilesdk.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.vast.model.creatives.MediaFile;
import com.garvevo.mobilesdk.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.view.internal.DefaultCloseArea;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;

import java.util.List;

public class AdPlayer extends VideoPlayer {
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(AdPlayer.class);

    private AdPlayerListener adPlayerListener;
    private Ad ad;
    /**
     * -1 means no skip control is pending. A value of 0 or more is the playback position from
     * which onElapsedTimeChanged shows the control.
     */
    private long skipTime = -1;
    private DefaultCloseArea skipAdBtn;
    /**
     * Last show or hide request made outside fullscreen; it is read when the button is built on
     * entering fullscreen.
     */
    private boolean skipHasToAppearInFullscreen;

    public AdPlayer(Context context) {
        super(context);
        // Ads run without player controls. The listener and click handler are installed here, so
        // every base-player event passes through this class.
        setControlsEnabled(false);
        setVideoPlayerListener(videoPlayerListener);
        getVideoLayout().setOnClickListener(adClickedListener);
    }

    private OnClickListener adClickedListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click first drops out of fullscreen, then reports the ad to the listener.
            if (isFullscreen()) {
                setFullscreen(false);
            }
            if (adPlayerListener != null) {
                adPlayerListener.onVideoClicked(ad);
            }
        }
    };

    private VideoPlayerListener videoPlayerListener = new VideoPlayerListener() {
        @Override
        public void onProgressChanged(VideoProgress videoProgress) {
            if (adPlayerListener != null) {
                switch (videoProgress) {
                    case FIRSTQUARTILE:
                        adPlayerListener.onTrackingEvent(TrackingEventType.firstQuartile, ad);
                        break;
                    case MIDPOINT:
                        adPlayerListener.onTrackingEvent(TrackingEventType.midpoint, ad);
                        break;
                    case THIRDQUARTILE:
                        adPlayerListener.onTrackingEvent(TrackingEventType.thirdQuartile, ad);
                        break;
                    case END:
                        // The skip control is hidden before complete is reported, so it is gone by
                        // the time the listener handles completion.
                        showSkipControl(false);
                        adPlayerListener.onTrackingEvent(TrackingEventType.complete, ad);
                        break;
                    default:
                }
            }

        }

        public void onPlaybackChanged(boolean isPlaying, boolean isFullscreen) {
            // Not used here. Only a required method in interface.
        };

        @Override
        public void onError(Exception exception) {
            if (adPlayerListener != null) {
                showSkipControl(false);
                adPlayerListener.onError(exception, ad);
            }
        }

        @Override
        public void onFullscreenStateChanged(boolean isFullscreen) {
            if (adPlayerListener != null) {
                adPlayerListener.onFullscreenStateChanged(ad, isFullscreen);
            }
        }

        @Override
        public void onImpression() {
            if (adPlayerListener != null) {
                adPlayerListener.onVideoLoaded(ad);
            }
        }

        @Override
        public void onOverlayClicked(Ad ad) {
            // Not used here.
        }

        @Override
        public void onOverlayTrackingEvent(TrackingEventType trackingEventType, Ad ad) {
            // Not used here.
        }

        @Override
        public void onOverlayFailed(Ad ad) {
            // Not used here.
        }

        @Override
        public void onElapsedTimeChanged(int videoCurrentPosition) {
            // A skipTime of -1 ignores ticks, and 0 shows the control on the first tick. With
            // skipTime 5000, the control shows on the first tick reporting 5000 or more;
            // showSkipControl then sets skipTime back to -1.
            if (skipTime != -1) {
                if (skipTime == 0) {
                    showSkipControl(true);
                } else if (skipTime <= videoCurrentPosition) {
                    showSkipControl(true);
                }
            }
        }
    };

    /**
     * Hides the control and reports a skip_ad tracking event. It calls the listener directly, so a
     * listener must have been set.
     */
    public void skip() {
        showSkipControl(false);
        adPlayerListener.onTrackingEvent(TrackingEventType.skip_ad, ad);
    }

    /**
     * Remembers a non-fullscreen request so that the button built later in initSkipAdBtn starts
     * visible, or hidden when the request hid it.
     */
    private void showSkipControl(final boolean show) {
        // if the control is shown, must be shown also on fullscreen
        if (!isFullscreen()) {
            skipHasToAppearInFullscreen = show;
        }

        adPlayerListener.onShowSkipControl(show, ad);
        // Resetting to -1 keeps later elapsed-time ticks from showing the control again.
        skipTime = -1;
        ((Activity) getContext()).runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                // Showing takes effect only in fullscreen with a built button. Hiding applies
                // whenever a button exists.
                if (show && isFullscreen() && skipAdBtn != null) {
                    skipAdBtn.setVisibility(View.VISIBLE);
                }
                if (!show && skipAdBtn != null) {
                    skipAdBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected String getLogTag() {
        return AdPlayer.class.getSimpleName();
    }

    public interface AdPlayerListener {
        public void onVideoLoaded(Ad ad);

        public void onShowSkipControl(boolean visible, Ad ad);

        public void onFullscreenStateChanged(Ad ad, boolean isFullscreen);

        public void onVideoClicked(Ad ad);

        public void onTrackingEvent(TrackingEventType trackingEventType, Ad ad);

        public void onError(Exception exception, Ad ad);
    }

    public void setAdPlayerListener(AdPlayerListener adPlayerListener) {
        this.adPlayerListener = adPlayerListener;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
        // Registers the three quartiles so that onProgressChanged turns them into tracking events.
        registerProgressNotifications(VideoProgress.FIRSTQUARTILE, VideoProgress.MIDPOINT, VideoProgress.THIRDQUARTILE);

        // Requires an inline ad whose first creative is a Linear; otherwise the cast fails.
        Linear linear = (Linear)ad.getInLine().getCreatives().get(0);
        
        GarvevoExtension extension = ad.getInLine().getGarvevoExtension();
        // Without an extension, skipTime keeps its current value, which is -1 on a new player, so
        // no skip control appears.
        if(extension!=null){
            skipTime = extension.getLongLinearSkipTime();    
        }
        
        MediaFile mediaFile = filterMediaFileByNetwork(ad);
        LOGGER.d("Starting preroll: length=" + linear.getDuration() + ", mime=" + mediaFile.getMimeType());
        super.setVideoURI(mediaFile.getUri());
    }

    /**
     * With only one media file, that file is returned. Otherwise Wi-Fi picks the highest bitrate
     * and any other network, or no network, picks the lowest. Strict comparisons keep the earliest
     * file on ties: bitrates 300, 800, 500 give 800 on Wi-Fi and 300 elsewhere. The list must hold
     * at least one file.
     */
    private MediaFile filterMediaFileByNetwork(Ad ad) {
        Linear linear = (Linear)ad.getInLine().getCreatives().get(0);
        List<MediaFile> mediaFiles = linear.getMediaFiles();
        MediaFile selectedMediaFile = mediaFiles.get(0);

        // Choose the best MediaFile. Steps:
        // 1. If network is Wi-Fi, get the biggest bitrate
        // 2. If network is 2G/3G/etc, get the smallest bitrate
        if (mediaFiles.size() > 1) { // Choose only if there are more than 1
            ConnectivityManager cm = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no active network; that counts as
            // no Wi-Fi.
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
                // Wi-Fi
                for (int i = 1; i < mediaFiles.size(); i++) {
                    MediaFile temp = mediaFiles.get(i);
                    selectedMediaFile = (temp.getBitrate() > selectedMediaFile.getBitrate()) ? temp : selectedMediaFile;
                }
            } else {
                // 2G/3G
                for (int i = 1; i < mediaFiles.size(); i++) {
                    MediaFile temp = mediaFiles.get(i);
                    selectedMediaFile = (temp.getBitrate() < selectedMediaFile.getBitrate()) ? temp : selectedMediaFile;
                }
            }
        }
        return selectedMediaFile;
    }

    private void initSkipAdBtn(RelativeLayout parent) {
        // A new button is built each time fullscreen is entered.
        skipAdBtn = new DefaultCloseArea(getContext(), true);
        // The button starts hidden unless a show request was recorded while not in fullscreen.
        if (!skipHasToAppearInFullscreen) {
            skipAdBtn.setVisibility(View.INVISIBLE);
        }
        parent.addView(skipAdBtn);

        skipAdBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).runOnUiThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        // Hides the button at once; skip() then reports the skip and hides it
                        // again through showSkipControl.
                        skipAdBtn.setVisibility(View.INVISIBLE);
                    }
                });

                skip();
            }
        });

    }

    @Override
    protected void onFullscreenMode(boolean isFullscreen, RelativeLayout layout) {
        // Leaving fullscreen only hides the button, and the reference to it is kept.
        if (isFullscreen) {
            initSkipAdBtn(layout);
        } else {
            if (skipAdBtn != null) {
                ((Activity) getContext()).runOnUiThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        skipAdBtn.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

}
