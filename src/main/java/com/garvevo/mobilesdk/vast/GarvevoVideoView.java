/*
 * Custom layout that stacks a content player and an ad player in the same area, plus a skip
 * control and an on-demand progress spinner, and lets a GarvevoVideoController drive them. The
 * public play, pause, stop, prepare and fullscreen calls go to the controller, which calls back
 * through the inner ControllerCallback. The callback switches which player is visible, starts or
 * stops playback, opens landing pages and reports errors, preparation and completion to the
 * VideoViewListener. currentVideo tracks the player on screen. The controller exists only after
 * setVideoConfiguration or setVideoURI, so one of them must run before the forwarding methods.
 */
package com.garvevo.mobilesdk.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.adprovider.UserAgentProvider;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.vast.controller.GarvevoVideoController;
import com.garvevo.mobilesdk.vast.controller.GarvevoVideoControllerCallback;
import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.player.AdPlayer;
import com.garvevo.mobilesdk.vast.player.ContentPlayer;
import com.garvevo.mobilesdk.vast.player.VideoPlayer;
import com.garvevo.mobilesdk.vast.player.VideoPlayerListener;
import com.garvevo.mobilesdk.vast.player.VideoProgress;
import com.garvevo.mobilesdk.view.internal.DefaultCloseArea;
import com.garvevo.mobilesdk.view.internal.LandingPageDetective;
import com.garvevo.mobilesdk.view.internal.SafeRunnable;
import com.garvevo.mobilesdk.view.internal.SpecialLinkType;

import java.util.List;
import java.util.Map;

public class GarvevoVideoView extends RelativeLayout
{
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(GarvevoVideoView.class);
    private DeviceMonitors deviceMonitors;
    private ContentPlayer contentPlayer;
    private AdPlayer adPlayer;
    private Context context;
    /**
     * Player currently on screen: starts as the content player and is switched by switchToAd and
     * switchToContent; isFullscreen and triggerFullscreen act on it.
     */
    private VideoPlayer currentVideo;
    private BaseVideoConfiguration configuration;
    /**
     * Null until setVideoConfiguration or setVideoURI runs, and replaced with a new instance on
     * each of those calls.
     */
    private GarvevoVideoController controller;
    private ControllerCallback controllerCallback = new ControllerCallback();
    private VideoViewListener videoViewListener;
    /**
     * Non-null only while the spinner is attached; showProgress creates it, and hideProgress
     * removes it and resets it to null.
     */
    private ProgressBar progressBar;
    /**
     * Close area reused as the skip control; shown and hidden through showSkipControl.
     */
    private DefaultCloseArea skipAdBtn;

    public GarvevoVideoView(Context context)
    {
        super(context);
        initVideoView(context);
    }

    public GarvevoVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initVideoView(context);
    }

    public GarvevoVideoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initVideoView(context);
    }

    public void setVideoConfiguration(BaseVideoConfiguration videoConfiguration)
    {
        // Each new configuration builds a fresh controller, so the previous controller is dropped.
        this.configuration = videoConfiguration;
        initController();
    }

    public BaseVideoConfiguration getConfiguration()
    {
        return this.configuration;
    }

    public void setVideoViewListener(VideoViewListener videoViewListener)
    {
        this.videoViewListener = videoViewListener;
    }

    private void initVideoView(Context context)
    {
        this.context = context;
        UserAgentProvider.init(context);
        deviceMonitors = new DeviceMonitors(context);

        contentPlayer = new ContentPlayer(context);
        adPlayer = new AdPlayer(context);

        // Content is the starting player; the ad player is added after it, so it is drawn above
        // it, but it stays invisible until switchToAd.
        currentVideo = contentPlayer;

        RelativeLayout.LayoutParams contentPlayerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        contentPlayerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(contentPlayer, contentPlayerParams);

        RelativeLayout.LayoutParams adPlayerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        adPlayerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(adPlayer, adPlayerParams);

        adPlayer.setVisibility(INVISIBLE);

        // Added last, so the skip control is drawn over both players.
        initSkipAdBtn();
    }

    public void destroy()
    {
        // Only the device monitors are released here; the players and controller are left as they
        // are.
        deviceMonitors.destroy();
    }

    private void initController()
    {
        controller = new GarvevoVideoController(context, configuration, controllerCallback, deviceMonitors);
    }

    private void initSkipAdBtn()
    {
        skipAdBtn = new DefaultCloseArea(context, true);
        skipAdBtn.setVisibility(INVISIBLE);
        addView(skipAdBtn);

        skipAdBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The control hides itself at once; showSkipControl has to show it again for a
                // later ad.
                skipAdBtn.setVisibility(View.INVISIBLE);
                adPlayer.skip();
            }
        });
    }

    private void initProgressBar()
    {
        progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        progressBar.setMinimumWidth(50);
        progressBar.setMinimumHeight(50);

        addView(progressBar, lp);
        // bringToFront keeps the spinner above the players and the skip control added earlier.
        progressBar.bringToFront();
    }

    private void showProgress()
    {
        // Posted to the view's queue, so it can be called from any thread; the null check means
        // repeated calls add only one spinner.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressBar == null)
                {
                    initProgressBar();

                    LOGGER.d("Showing progress.");
                }
            }
        });
    }

    private void hideProgress()
    {
        // Also posted, so a hide issued after a show runs after it in queue order and removes the
        // spinner that show created.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressBar != null)
                {
                    removeView(progressBar);

                    progressBar = null;

                    LOGGER.d("Hiding progress.");
                }
            }
        });
    }

    public void setVideoURI(String uri)
    {
        // Builds a new controller with the current configuration before handing the URI to the
        // content player, discarding any earlier controller.
        controller = new GarvevoVideoController(context, configuration, controllerCallback, deviceMonitors);
        contentPlayer.setVideoURI(uri);
    }

    /**
     * These playback methods only forward to the controller, which decides when content or ads
     * play and answers through ControllerCallback.
     */
    public void play()
    {
        controller.play();
    }

    public void pause()
    {
        controller.pause();
    }

    public void stop()
    {
        controller.stop();
    }

    public void prepare()
    {
        controller.prepare();
    }

    public void setFullscreen(boolean isFullscreen)
    {
        controller.setFullscreen(isFullscreen);
    }

    public boolean isFullscreen()
    {
        // Reports the visible player's state, so while an ad is shown this is the ad player's
        // fullscreen flag.
        return currentVideo.isFullscreen();
    }

    /**
     * Receives the controller's commands. The methods that drive playback, visibility or
     * fullscreen post their work through runOnUiThread on the context cast to Activity, so the
     * view must be built with an Activity context. Each body runs in a SafeRunnable's safeRun. The
     * listener registrations, setMidrollConfigs and setNonLinearAds act on the players directly on
     * the caller's thread.
     */
    private class ControllerCallback implements GarvevoVideoControllerCallback
    {

        @Override
        public void registerAdVideoListener(AdPlayer.AdPlayerListener adPlayerListener)
        {
            adPlayer.setAdPlayerListener(adPlayerListener);
        }

        @Override
        public void registerContentVideoListener(VideoPlayerListener videoPlayerListener)
        {
            contentPlayer.setVideoPlayerListener(videoPlayerListener);
        }

        @Override
        public void playContent()
        {
            ((Activity) context).runOnUiThread(new SafeRunnable()
            {
                @Override
                public void safeRun()
                {
                    contentPlayer.play();
                }
            });
        }

        @Override
        public void pauseContent()
        {
            ((Activity) context).runOnUiThread(new SafeRunnable()
            {
                @Override
                public void safeRun()
                {
                    contentPlayer.pause();
                }
            });
        }

        @Override
        public void stopContent()
        {
            ((Activity) context).runOnUiThread(new SafeRunnable()
            {
                @Override
                public void safeRun()
                {
                    contentPlayer.stop();
                }
            });
        }

        @Override
        public void playAd()
        {
            ((Activity) context).runOnUiThread(new SafeRunnable()
            {
                @Override
                public void safeRun()
                {
                    adPlayer.play();
                }
            });
        }

        @Override
        public void switchToAd(final Ad ad)
        {
            ((Activity) context).runOnUiThread(new SafeRunnable()
            {
                @Override
                public void safeRun()
                {
                    // Hides content and shows the ad player, then points currentVideo at it so
                    // isFullscreen and triggerFullscreen follow the ad.
                    contentPlayer.setVisibility(View.INVISIBLE);
                    adPlayer.setVisibility(View.VISIBLE);

                    currentVideo = adPlayer;
                    adPlayer.setAd(ad);

                    // Carries fullscreen over from content to ad; a non-fullscreen content player
                    // leaves the ad player's setting as it was.
                    if (contentPlayer.isFullscreen())
                    {
                        adPlayer.setFullscreen(true);
                    }

                    adPlayer.play();
                }
            });
        }

        @Override
        public void switchToContent(final boolean play)
        {
            ((Activity) context).runOnUiThread(new SafeRunnable()
            {
                @Override
                public void safeRun()
                {
                    // Carries fullscreen back from the ad, calling setFullscreen only when content
                    // is not already fullscreen.
                    if (adPlayer.isFullscreen() && !contentPlayer.isFullscreen())
                    {
                        contentPlayer.setFullscreen(true);
                    }

                    contentPlayer.setVisibility(View.VISIBLE);
                    adPlayer.setVisibility(View.INVISIBLE);

                    // The ad player is stopped once hidden, before currentVideo returns to
                    // content.
                    adPlayer.stop();

                    currentVideo = contentPlayer;

                    // inspect video progress first
                    VideoProgress currentVideoProgress = contentPlayer.getCurrentVideoProgress();
                    // Content that already reached END gets END reported again to the listener
                    // registered through registerContentVideoListener instead of resuming;
                    // otherwise content resumes only when play is true.
                    if (currentVideoProgress == VideoProgress.END)
                    {
                        contentPlayer.getVideoPlayerListener().onProgressChanged(VideoProgress.END);
                    }
                    else
                    {
                        if (play)
                        {
                            contentPlayer.play();
                        }
                    }
                }
            });
        }

        @Override
        public void setMidrollConfigs(boolean hasMidroll, int midrollInMS)
        {
            // With hasMidroll false nothing changes, so a midroll enabled by an earlier call stays
            // enabled.
            if (hasMidroll)
            {
                contentPlayer.setMidrollEnabled();
                contentPlayer.setMidrollStartTime(midrollInMS);
            }
        }

        @Override
        public void launchBrowser(final String url)
        {
            // The detective resolves the url asynchronously and reports either a landing page or
            // an error to the callback below.
            LandingPageDetective detective = new LandingPageDetective(configuration, null);

            detective.detectLandingPageAsync(url, new LandingPageDetective.LandingPageDetectiveCallback()
            {

                @Override
                public void onLandingPage(String landingPageURL)
                {
                    try
                    {
                        // tel and callto links open the dialer, with the callto prefix rewritten
                        // to the tel prefix first; mailto opens a view intent; anything else opens
                        // a plain view intent.
                        if (landingPageURL.startsWith(SpecialLinkType.TEL.getPrefix()) || landingPageURL.startsWith(SpecialLinkType.CALLTO.getPrefix()))
                        {
                            landingPageURL = landingPageURL.replace(SpecialLinkType.CALLTO.getPrefix(), SpecialLinkType.TEL.getPrefix());

                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(landingPageURL));
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the
                            // context is not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                        }
                        else if (landingPageURL.startsWith(SpecialLinkType.MAILTO.getPrefix()))
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(landingPageURL));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                        }
                        else
                        {
                            Intent in = new Intent();
                            in.setAction(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(landingPageURL);
                            in.setData(uri);
                            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(in);
                        }
                    }
                    catch (Exception e)
                    {
                        // If starting the activity throws, for example when no app handles the
                        // resolved link, this falls back to the url first passed to launchBrowser.
                        launchURLInBrowser(url);
                    }
                }

                @Override
                public void onError(String url)
                {
                    // This url is the callback's own parameter, which shadows the launchBrowser
                    // argument.
                    LOGGER.w("Failed to handle url: " + url);
                    launchURLInBrowser(url);

                }
            });

        }

        /**
         * Last resort: a view intent for the given url; failures such as a missing handler are
         * only logged, never passed back to the controller.
         */
        private void launchURLInBrowser(String url)
        {
            try
            {
                Intent in = new Intent();
                in.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                in.setData(uri);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(in);
            }
            catch (Exception e)
            {
                LOGGER.w("Failed to handle url: " + url, e);
            }
        }

        @Override
        public void onError()
        {
            // Any error first clears the spinner, then notifies the listener if one is set.
            hideProgress();

            if (videoViewListener != null)
            {
                videoViewListener.onError();
            }
        }

        @Override
        public void hideProgress()
        {
            // Qualified with GarvevoVideoView.this because an unqualified call would resolve to
            // this same method and recurse.
            GarvevoVideoView.this.hideProgress();
        }

        @Override
        public void showProgress()
        {
            GarvevoVideoView.this.showProgress();
        }

        @Override
        public void triggerFullscreen(final boolean isFullscreen)
        {
            ((Activity) context).runOnUiThread(new SafeRunnable()
            {
                @Override
                public void safeRun()
                {
                    // Acts on whichever player is visible when the runnable runs, not when it was
                    // posted.
                    currentVideo.setFullscreen(isFullscreen);
                }
            });
        }

        @Override
        public void setNonLinearAds(Map<Long, List<Ad>> nonLinearCuePoints)
        {
            // Cue points are keyed by Long and handed to the content player on the calling thread.
            contentPlayer.setNonLinearAds(nonLinearCuePoints);
        }

        @Override
        public void stopAd()
        {
            ((Activity) context).runOnUiThread(new SafeRunnable()
            {
                @Override
                public void safeRun()
                {
                    adPlayer.stop();
                }
            });
        }

        @Override
        public void onAdFullscreenStateChanged(final boolean isFullscreen)
        {
            ((Activity) context).runOnUiThread(new SafeRunnable()
            {
                @Override
                public void safeRun()
                {
                    // Only leaving fullscreen is mirrored to content; an ad entering fullscreen
                    // leaves the content player unchanged.
                    if (!isFullscreen)
                    {
                        contentPlayer.setFullscreen(false);
                    }
                }
            });
        }

        @Override
        public void onPrepared()
        {
            // Runs on whatever thread the controller calls from; with no listener set, this and
            // onCompletion do nothing.
            if (videoViewListener != null)
            {
                videoViewListener.onPrepared();
            }
        }

        @Override
        public void onCompletion()
        {
            if (videoViewListener != null)
            {
                videoViewListener.onCompletion();
            }
        }

        @Override
        public void showSkipControl(final boolean show)
        {
            ((Activity) context).runOnUiThread(new SafeRunnable()
            {
                @Override
                public void safeRun()
                {
                    skipAdBtn.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
    }
}
