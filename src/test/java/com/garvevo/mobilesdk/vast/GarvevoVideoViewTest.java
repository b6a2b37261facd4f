/*
 * Drives GarvevoVideoView against the local AdServer, with the test acting as the media host
 * through Robolectric's VideoView shadow. prepare builds a full-screen view with a configuration
 * for network 659.1, alias "video", the requested linear slots, an optional overlay and an
 * optional "stubvast" key-value. It then counts the listener's events and waits until preparing
 * ends either way. Child 0 of the view is the content player and child 1 is the ad player. start,
 * seek and complete report media events on a player's VideoView, and each is followed by one
 * simulated second on the main looper; assertRequested then polls the server log for the expected
 * tracking request.
 */
package com.garvevo.mobilesdk.vast;

import static com.garvevo.mobilesdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.vast.player.VideoPlayer;
import com.garvevo.mobilesdk.vast.player.overlay.NonLinearCloseButton;
import com.garvevo.mobilesdk.vast.player.overlay.NonLinearOverlay;
import com.garvevo.mobilesdk.vast.provider.VastAdProvider;
import com.garvevo.mobilesdk.view.internal.DefaultCloseArea;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import stubserver.AdServer;

/**
 * The video view as an app joins it, against the ad-service stand-in; the test plays the host's
 * part for the players' VideoViews through Robolectric's shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class GarvevoVideoViewTest {
    private Activity activity;
    private GarvevoVideoView view;
    /**
     * prepare resets prepared and errors but not completions; the tests that check completions
     * call prepare only once.
     */
    private int prepared, completions, errors;
    /**
     * When set, the listener calls play from inside onPrepared, so playback starts as soon as the
     * ads are ready.
     */
    private boolean playWhenPrepared;

    @BeforeClass
    public static void startServer() {
        AdServer.start();
    }

    @Before
    public void clearServer() {
        // Cleared before each test, so request counts refer to this test only.
        AdServer.clearRequests();
    }

    private GarvevoVideoView prepare(String stubVast, NonLinearConfiguration overlay, AdType... linearAdTypes) throws Exception {
        // Reset so the second prepare in one test counts afresh.
        prepared = errors = 0;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new GarvevoVideoView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        GarvevoVideoConfiguration configuration = new GarvevoVideoConfiguration("KroneImmo");
        configuration.setDomain(AdServer.HOST);
        configuration.setNetworkId(659);
        configuration.setSubnetworkId(1);
        configuration.setAlias("video");
        configuration.setLinearAdTypes(linearAdTypes);
        if (overlay != null) {
            configuration.addNonLinearConfig(overlay);
        }
        if (stubVast != null) {
            configuration.addKeyValueParameter("stubvast", stubVast);
        }
        view.setVideoConfiguration(configuration);
        view.setVideoViewListener(new VideoViewListener() {
            public void onPrepared() {
                prepared++;
                if (playWhenPrepared) {
                    view.play();
                }
            }
            public void onCompletion() { completions++; }
            public void onError() { errors++; }
        });
        view.setVideoURI("http://localhost:8642/content.mp4");
        view.prepare();
        // Waits for either outcome, so an answer that fails preparing also returns here.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prepared + errors > 0;
            }
        }));
        idle();
        return view;
    }

    private void play() throws Exception {
        view.play();
        idle();
    }

    private static void idle() {
        // Each call advances the main looper's clock by one second and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private VideoPlayer contentPlayer() {
        return (VideoPlayer) view.getChildAt(0);
    }

    private VideoPlayer adPlayer() {
        return (VideoPlayer) view.getChildAt(1);
    }

    /**
     * Depth-first search in pre-order that also tests the root itself; it returns the first view
     * of the type or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ShadowVideoView video(VideoPlayer player) {
        // The shadow of the first VideoView inside the player.
        return shadowOf(find(player, VideoView.class));
    }

    /** The host has the media ready: it reports it prepared, with its length. */
    private static void start(VideoPlayer player, int durationMs) {
        // The duration is set before the prepared listener fires, so anything that reads it during
        // onPrepared sees it.
        video(player).setDuration(durationMs);
        video(player).getOnPreparedListener().onPrepared(new MediaPlayer());
        idle();
    }

    private static void seek(VideoPlayer player, int positionMs) {
        // Seeks on the real VideoView, whose shadow records the new position.
        find(player, VideoView.class).seekTo(positionMs);
        idle();
    }

    private static void complete(VideoPlayer player) {
        video(player).getOnCompletionListener().onCompletion(new MediaPlayer());
        idle();
    }

    /** Waits for the condition while the main looper runs what other threads posted to it. */
    private static boolean waitIdling(final Callable<Boolean> condition) throws Exception {
        // Runs the main looper inside every check, so work posted from other threads gets done
        // between polls.
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return condition.call();
        });
    }

    private static void assertRequested(final String request) throws Exception {
        assertTrue(request, waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !AdServer.requests(request).isEmpty();
            }
        }));
    }

    @Test
    public void prepareRequestsEachSlotAndFailsOnAnAnswerThatIsNoVast() throws Exception {
        // Three linear slots plus one overlay give four ad requests.
        prepare(null, new NonLinearConfiguration(1, 10), AdType.PRE_ROLL, AdType.MID_ROLL, AdType.POST_ROLL);
        assertEquals(1, prepared);
        for (String slot : new String[] {"pre_roll", "mid_roll", "post_roll", "overlay"}) {
            // Each slot is requested exactly once, named by its vidAS value.
            assertEquals(slot, 1, AdServer.requests("GARVEVO;vidAS=" + slot + ";").size());
        }

        // The "novast" answer is not VAST, so prepare ends with one error and no prepared call.
        prepare("novast", null, AdType.PRE_ROLL);
        assertEquals(0, prepared);
        assertEquals(1, errors);
    }

    @Test
    public void preRollPlaysWithItsTrackingBeforeTheContent() throws Exception {
        // as a caller does: play once the ads are there
        playWhenPrepared = true;
        prepare(null, null, AdType.PRE_ROLL);
        assertEquals(View.VISIBLE, adPlayer().getVisibility());
        assertTrue(video(adPlayer()).getVideoURIString().endsWith("/creatives/pre_roll.mp4"));
        // The content must not play while the pre-roll is shown.
        assertFalse(find(contentPlayer(), VideoView.class).isPlaying());

        // With 8000 ms the quartiles fall at 2000, 4000 and 6000 ms, which the seeks below hit in
        // turn.
        start(adPlayer(), 8000);
        assertRequested("spot=pre_roll&event=impression");
        seek(adPlayer(), 2000);
        assertRequested("spot=pre_roll&event=firstQuartile");
        seek(adPlayer(), 4000);
        assertRequested("spot=pre_roll&event=midpoint");
        seek(adPlayer(), 6000);
        assertRequested("spot=pre_roll&event=thirdQuartile");
        complete(adPlayer());
        assertRequested("spot=pre_roll&event=complete");

        // After the ad completes, its player is hidden and the content is started.
        assertEquals(View.INVISIBLE, adPlayer().getVisibility());
        assertEquals(ShadowVideoView.START, video(contentPlayer()).getCurrentVideoState());
    }

    @Test
    public void midRollPlaysAtItsStartTimeAndTheContentGoesOn() throws Exception {
        prepare(null, null, AdType.MID_ROLL);
        play();
        // A 60000 ms content; the 9000 ms seek below is still before the mid-roll's start.
        start(contentPlayer(), 60000);
        assertEquals(ShadowVideoView.START, video(contentPlayer()).getCurrentVideoState());
        seek(contentPlayer(), 9000);
        assertEquals(View.INVISIBLE, adPlayer().getVisibility());

        // the stand-in's midRollStartTime is 10 s, before the content's midpoint
        seek(contentPlayer(), 10000);
        assertEquals(ShadowVideoView.PAUSE, video(contentPlayer()).getCurrentVideoState());
        assertTrue(video(adPlayer()).getVideoURIString().endsWith("/creatives/mid_roll.mp4"));
        start(adPlayer(), 8000);
        complete(adPlayer());
        assertRequested("spot=mid_roll&event=complete");
        assertEquals(ShadowVideoView.START, video(contentPlayer()).getCurrentVideoState());
        // The content itself has not completed, so no completion is reported.
        assertEquals(0, completions);
    }

    @Test
    public void postRollPlaysAtTheEndThenCompletionIsReported() throws Exception {
        prepare(null, null, AdType.POST_ROLL);
        play();
        start(contentPlayer(), 20000);
        complete(contentPlayer());
        // The content's end shows the post-roll first and holds back the completion.
        assertEquals(View.VISIBLE, adPlayer().getVisibility());
        assertTrue(video(adPlayer()).getVideoURIString().endsWith("/creatives/post_roll.mp4"));
        assertEquals(0, completions);

        start(adPlayer(), 8000);
        complete(adPlayer());
        assertRequested("spot=post_roll&event=complete");
        // Completion is reported only after the post-roll ends.
        assertEquals(1, completions);
    }

    @Test
    public void wrapperIsFollowedToItsInLineAndItsTrackingIsSentToo() throws Exception {
        prepare("wrapper", null, AdType.PRE_ROLL);
        assertEquals(1, prepared);
        // The wrapper answer leads to one request on the wrapped path for the same slot.
        assertEquals(1, AdServer.requests("/adsdk/wrapped/GARVEVO;vidAS=pre_roll;").size());
        play();
        assertTrue(video(adPlayer()).getVideoURIString().endsWith("/creatives/pre_roll.mp4"));
        start(adPlayer(), 8000);
        // Tracking is sent for both the wrapper and its inline ad.
        assertRequested("spot=pre_roll&via=wrapper&event=impression");
        assertRequested("spot=pre_roll&event=impression");
        complete(adPlayer());
        assertRequested("spot=pre_roll&via=wrapper&event=complete");
        assertRequested("spot=pre_roll&event=complete");
    }

    @Test
    public void skipControlShowsAfterTheSkipTimeAndSkipsToTheContent() throws Exception {
        prepare(null, null, AdType.PRE_ROLL);
        play();
        start(adPlayer(), 20000);
        // The skip control is found among the view's direct children; if there were several, the
        // last would win.
        DefaultCloseArea skip = null;
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof DefaultCloseArea) {
                skip = (DefaultCloseArea) view.getChildAt(i);
            }
        }
        seek(adPlayer(), 4000);
        // At 4000 ms the skip time has not been reached, so the control stays hidden.
        assertEquals(View.INVISIBLE, skip.getVisibility());
        // the stand-in's LinearSkipTime is 5 s
        seek(adPlayer(), 5000);
        assertEquals(View.VISIBLE, skip.getVisibility());

        // Skipping sends skip_ad, hides the ad player and starts the content.
        skip.performClick();
        idle();
        assertRequested("spot=pre_roll&event=skip_ad");
        assertEquals(View.INVISIBLE, adPlayer().getVisibility());
        assertEquals(ShadowVideoView.START, video(contentPlayer()).getCurrentVideoState());
    }

    @Test
    public void tapOnTheAdSendsItsClickTrackingAndOpensItsClickThrough() throws Exception {
        prepare(null, null, AdType.PRE_ROLL);
        play();
        start(adPlayer(), 8000);
        // The tap goes to the ad player's video layout.
        adPlayer().getVideoLayout().performClick();
        assertRequested("spot=pre_roll&event=clicktracking");
        // The browser start does not happen at once, so the check idles the looper while it polls.
        assertTrue(waitIdling(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null));
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The click-through URL is opened exactly as given.
        assertEquals("http://a.garvevo.de/track?spot=pre_roll&event=click", browser.getDataString());
    }

    @Test
    public void overlayShowsItsImageAtItsStartTimeAndItsCloseButtonClosesIt() throws Exception {
        NonLinearConfiguration overlayConfiguration = new NonLinearConfiguration(1, 10);
        // With zero seconds the close button can be used as soon as the overlay shows.
        overlayConfiguration.setSecondsUntilDismissible(0);
        prepare(null, overlayConfiguration);
        play();
        start(contentPlayer(), 60000);
        // No overlay right after the content starts.
        assertNull(find(contentPlayer(), NonLinearOverlay.class));

        // the content player times its overlays on a clock of its own, in real time
        assertTrue(waitIdling(() -> find(contentPlayer(), NonLinearOverlay.class) != null));
        final NonLinearOverlay overlay = find(contentPlayer(), NonLinearOverlay.class);
        // The image arrives later than the overlay, so the check waits for its drawable.
        assertTrue(waitIdling(() -> find(overlay, ImageView.class) != null && find(overlay, ImageView.class).getDrawable() != null));
        assertRequested("spot=overlay&event=creativeView");

        find(overlay, NonLinearCloseButton.class).performClick();
        idle();
        assertRequested("spot=overlay&event=close");
        // Closing removes the overlay from its parent.
        assertNull(overlay.getParent());
    }

    @Test
    public void linearSlotAnsweredWithAnOverlayPlaysTheContent() throws Exception {
        // The pre-roll slot is answered with the "nonlinear" variant, so no linear ad plays and
        // the content starts directly.
        prepare("nonlinear", null, AdType.PRE_ROLL);
        play();
        assertEquals(View.INVISIBLE, adPlayer().getVisibility());
        assertEquals(ShadowVideoView.START, video(contentPlayer()).getCurrentVideoState());
    }

    @Test
    public void adWithSeveralMediaFilesPlaysTheSmallestWithoutANetwork() throws Exception {
        prepare("hd", null, AdType.PRE_ROLL);
        // The network is removed after prepare and before play, so the media file is chosen while
        // offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        play();
        // The expected result is the plain pre_roll.mp4 file.
        assertEquals("http://a.garvevo.de/creatives/pre_roll.mp4", video(adPlayer()).getVideoURIString());
    }

    @Test
    public void contentErrorStopsTheOverlayClock() throws Exception {
        prepare(null, new NonLinearConfiguration(2, 10));
        play();
        start(contentPlayer(), 60000);
        // The content player's error listener fires once, and the listener counts it as one error.
        video(contentPlayer()).getOnErrorListener().onError(new MediaPlayer(), 1, 0);
        idle();
        assertEquals(1, errors);
        // past the overlay's start time on the content player's real-time clock
        Thread.sleep(4000);
        idle();
        assertNull(find(contentPlayer(), NonLinearOverlay.class));
    }

    @Test
    public void providerLoadsAgainOnlyItsNewAdsAndEndsItsThreads() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GarvevoVideoConfiguration configuration = new GarvevoVideoConfiguration("KroneImmo");
        configuration.setDomain(AdServer.HOST);
        configuration.setNetworkId(659);
        configuration.setSubnetworkId(1);
        configuration.setAlias("video");
        configuration.addNonLinearConfig(new NonLinearConfiguration(5, 10));
        configuration.addNonLinearConfig(new NonLinearConfiguration(10, 10));
        // The provider is tested directly, without a view.
        VastAdProvider provider = new VastAdProvider(new DeviceMonitors(activity));
        load(provider, configuration);
        // A second load with the same configuration.
        load(provider, configuration);
        // After two loads the provider holds one non-linear for 5000, not two, so the second load
        // did not add the same ad again.
        assertEquals(1, provider.provideNonLinears(5000).size());
        // Reads the private executorService through reflection to check that its pool shuts down
        // within 5 s.
        Field pool = VastAdProvider.class.getDeclaredField("executorService");
        pool.setAccessible(true);
        assertTrue(((ExecutorService) pool.get(provider)).awaitTermination(5, TimeUnit.SECONDS));

        VastAdProvider empty = new VastAdProvider(new DeviceMonitors(activity));
        // A configuration with no non-linear configs leaves the provider without a non-linear ad.
        load(empty, new GarvevoVideoConfiguration("KroneImmo"));
        assertFalse(empty.hasNonLinearAd());
    }

    /**
     * Blocks until onAdsFetched counts the latch down. onError is ignored, so an error shows up as
     * the 10 s wait failing.
     */
    private void load(VastAdProvider provider, GarvevoVideoConfiguration configuration) throws Exception {
        final CountDownLatch fetched = new CountDownLatch(1);
        provider.loadAds(activity, configuration, new VastAdProvider.VastAdProviderCallback() {
            public void onAdsFetched() { fetched.countDown(); }
            public void onError(Exception e) { }
        });
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
    }
}
