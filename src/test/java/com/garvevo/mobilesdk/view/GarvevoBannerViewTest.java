/*
 * Drives a banner view end to end against a local ad server, which is started once per class, and
 * offers helpers that the other ad tests reuse. appConfiguration builds the app's ad settings.
 * finishNextAd pumps the main looper until a new ad view has loaded its page, then reports that
 * page as finished. RecordingCallback counts what the banner reports back. The tests check the
 * first ad, one refresh, that stop ends further requests, and the refresh interval's limit after
 * serialization.
 */
package com.garvevo.mobilesdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.view.internal.MRAIDView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import stubserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class GarvevoBannerViewTest {

    @BeforeClass
    public static void startServer() {
        AdServer.start();
    }

    /** The configuration KroneImmoApp.getGarveVoConfig builds. */
    public static GarvevoAdConfiguration appConfiguration(String alias) {
        GarvevoAdConfiguration configuration = new GarvevoAdConfiguration("KroneImmo");
        configuration.setAlias(alias);
        configuration.setDomain("a.garvevo.de");
        configuration.setNetworkId(659);
        configuration.setSubnetworkId(1);
        return configuration;
    }

    /**
     * Idles the main looper until an MRAIDView other than previous has loaded its page URL in the
     * container, then plays the WebView's part: the page has finished.
     */
    public static MRAIDView finishNextAd(ViewGroup container, MRAIDView previous) throws InterruptedException {
        // The ad request reaches the server on other threads, so the loop mixes looper idling with
        // real sleeps of 50 ms. It gives up with an AssertionError after 20 s of wall time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            MRAIDView ad = findAd(container, previous);
            // A loaded URL shows the ad view has its page. The test WebView renders nothing, so
            // onPageFinished is called by hand. The looper is then idled again so the callbacks it
            // posts run before the view is returned.
            if (ad != null && shadowOf(ad).getLastLoadedUrl() != null) {
                shadowOf(ad).getWebViewClient().onPageFinished(ad, shadowOf(ad).getLastLoadedUrl());
                shadowOf(Looper.getMainLooper()).idle();
                return ad;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No ad was loaded.");
    }

    /**
     * Depth-first search for the first ad view other than previous. Ad views are never searched
     * into, so the previous ad is skipped as a whole; null means no new ad is attached yet.
     */
    private static MRAIDView findAd(ViewGroup group, MRAIDView previous) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof MRAIDView && group.getChildAt(i) != previous) {
                return (MRAIDView) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup && !(group.getChildAt(i) instanceof MRAIDView)) {
                MRAIDView found = findAd((ViewGroup) group.getChildAt(i), previous);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Public fields let tests read the counts directly; resize keeps only the last layout params
     * passed.
     */
    public static class RecordingCallback implements GarvevoBannerViewCallback {
        public int successes, failures, leaves, suspends, resumes;
        public ViewGroup.LayoutParams resize;

        public void onAdSuccess() { successes++; }
        public void onCustomMediation() { }
        public void onAdDefault() { }
        public void onAdFailure() { failures++; }
        public void onAdLeave() { leaves++; }
        public void onAdResize(ViewGroup.LayoutParams layoutParams) { resize = layoutParams; }
        public void onAdResume() { resumes++; }
        public void onAdSuspend() { suspends++; }
    }

    @Test
    public void bannerShowsAdsUntilStopped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GarvevoBannerView banner = new GarvevoBannerView(activity);
        activity.setContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        banner.setAdConfiguration(appConfiguration("Banner_Suche_Android"));
        RecordingCallback callback = new RecordingCallback();
        banner.setViewCallback(callback);
        // Cleared so that the first recorded ad request below is this banner's.
        AdServer.clearRequests();

        banner.load();
        MRAIDView first = finishNextAd(banner, null);
        assertSame(first, banner.getChild());
        assertEquals(1, callback.successes);
        assertTrue(AdServer.requests("/adsdk/").get(0).contains("alias=Banner_Suche_Android"));
        // the page holds the bridge scripts and the ad's script as the server sent it
        String page = new String(Files.readAllBytes(Paths.get(URI.create(shadowOf(first).getLastLoadedUrl()))), "UTF-8");
        assertTrue(page.contains("garvevo_js/ormma_bridge.js") && page.contains("garvevo_js/mraid.js"));
        assertTrue(page.contains("<script type=\"text/javascript\">document.write('<a href="));

        // the stand-in's ads refresh every 30 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Advancing the looper clock by 30 s fires the refresh timer. Passing first makes
        // finishNextAd wait for the new view rather than return the old one.
        MRAIDView second = finishNextAd(banner, first);
        assertSame(second, banner.getChild());
        assertNotSame(first, second);
        assertEquals(2, callback.successes);

        // The count is taken just before stop, so any later request would show up as a difference.
        int requests = AdServer.requests("/adsdk/").size();
        banner.stop();
        // Sixty seconds of looper time spans two refresh periods. The real 300 ms sleep lets a
        // request already started on another thread reach the server before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Thread.sleep(300);
        assertEquals(requests, AdServer.requests("/adsdk/").size());
        assertEquals(0, callback.failures);
    }

    @Test
    public void deserializedConfigurationStillKeepsTheRefreshIntervalInItsLimits() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(appConfiguration("Banner_Suche_Android"));
        GarvevoAdConfiguration copy = (GarvevoAdConfiguration) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        copy.setRefreshInterval(5);
        assertEquals(Integer.valueOf(10), copy.getRefreshInterval());
    }
}
