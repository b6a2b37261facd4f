/*
 * Tests the banner and interstitial views' partner-SDK mediation under Robolectric, against a
 * local AdServer started once for the class. Each banner test goes through load, which adds the
 * partner and optional mediation action as key-values, clears the server's request log and starts
 * loading. idleUntil then runs the main looper until the callback counters or the banner's child
 * reach the expected state. reported and askedAgain search the recorded requests for /adevent
 * reports and for ad requests that name a failed partner. Static failLoads flags on the partner
 * views force load failures, and tearDown resets them after each test.
 */
package com.garvevo.mobilesdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.SdkTestSupport;
import com.garvevo.mobilesdk.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.mediation.admob.AdmobConfiguration;
import com.garvevo.mobilesdk.mediation.admob.internal.AdmobView;
import com.garvevo.mobilesdk.mediation.greystripe.GreystripeConfiguration;
import com.garvevo.mobilesdk.mediation.millennial.MillennialConfiguration;
import com.garvevo.mobilesdk.mediation.millennial.internal.MillennialAdView;
import com.garvevo.mobilesdk.mediation.rubicon.RubiconConfiguration;
import com.garvevo.mobilesdk.mediation.rubicon.internal.RubiconAdView;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.view.GarvevoBannerView;
import com.garvevo.mobilesdk.view.GarvevoBannerViewCallback;
import com.garvevo.mobilesdk.view.GarvevoBannerViewTest;
import com.garvevo.mobilesdk.view.GarvevoInterstitialView;
import com.garvevo.mobilesdk.view.GarvevoInterstitialViewTest;
import com.garvevo.mobilesdk.view.internal.AdViewCallback;
import com.garvevo.mobilesdk.view.internal.MRAIDView;
import com.millennialmedia.android.MMAdView;
import com.mobsmith.sdk.MBSAdRequest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.AdServer;

/**
 * A partner ad SDK (a stand-in under stubs/java) takes the banner slot when the ad-service
 * stand-in names it; its failure leads where the answer's mediationAction says.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    /**
     * Kept in a field so tearDown can stop whatever load created; it stays null in tests that
     * build their own views.
     */
    private GarvevoBannerView banner;
    /**
     * JUnit creates a new test instance for each test method, so every test starts with all
     * counters at zero.
     */
    private Callback callback = new Callback();

    /**
     * The server runs for the whole class, so each test isolates its own requests through
     * AdServer.clearRequests rather than restarting it.
     */
    @BeforeClass
    public static void startServer() {
        AdServer.start();
    }

    @After
    public void tearDown() {
        // Null when the test never called load, as in the Rubicon and interstitial tests.
        if (banner != null) {
            banner.stop();
        }
        // The flags are static, so a forced failure left set would make the next test's partner
        // fail too.
        com.google.ads.AdView.failLoads = false;
        MMAdView.failLoads = false;
    }

    /**
     * Counts each callback the assertions look at; leave and resize are accepted but not counted.
     */
    static class Callback implements GarvevoBannerViewCallback {
        int successes, defaults, customs, failures, suspends, resumes;

        public void onAdSuccess() { successes++; }
        public void onCustomMediation() { customs++; }
        public void onAdDefault() { defaults++; }
        public void onAdFailure() { failures++; }
        public void onAdLeave() { }
        public void onAdResize(ViewGroup.LayoutParams layoutParams) { }
        public void onAdResume() { resumes++; }
        public void onAdSuspend() { suspends++; }
    }

    /** The app's banner asking the ad service for the given partner and mediation action. */
    private Activity load(GarvevoAdConfiguration configuration, String partner, String action) {
        // setup() takes the activity through create, start and resume, so the banner is attached
        // to a live window before it loads.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new GarvevoBannerView(activity);
        activity.setContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        // The partner name goes to the server as the "mediation" key-value, and the server's
        // answer names that partner.
        configuration.addKeyValueParameter("mediation", partner);
        // With a null action no "mediationaction" key-value is sent.
        if (action != null) {
            configuration.addKeyValueParameter("mediationaction", action);
        }
        banner.setAdConfiguration(configuration);
        banner.setViewCallback(callback);
        // Cleared just before load, so reported and askedAgain, which scan the whole log, see only
        // this load's requests.
        AdServer.clearRequests();
        banner.load();
        return activity;
    }

    /**
     * Polls the condition, and each round runs the queued main-looper tasks, then sleeps 50 ms so
     * background threads can make progress. It throws once 20 s of wall time have passed, and
     * returns at once if the condition already holds.
     */
    private void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Comparing against Boolean.TRUE treats a null result as not yet done.
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out.");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Whether the SDK reported the event (of the delivery, when given) to /adevent. */
    private static boolean reported(final String deliveryId, final String event, final String partner) throws Exception {
        // For delivery "d1", event "impression" and partner "ADMOB" the suffix is
        // "deliveryID=d1&event=impression&mediationPartnerId=ADMOB". With a null delivery it is
        // only "&event=...&mediationPartnerId=...", so endsWith then matches whatever deliveryID
        // comes before it.
        final String expected = (deliveryId == null ? "" : "deliveryID=" + deliveryId)
                + "&event=" + event + "&mediationPartnerId=" + partner;
        return SdkTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only reports for network 659.1 and alias Banner_Suche_Android are looked at; the
                // Millennial test with network 1234 checks its own path.
                for (String request : AdServer.requests("/adevent?network=659.1&alias=Banner_Suche_Android&")) {
                    if (request.endsWith(expected)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The ad request that names the partner as failed, if any. */
    private static String askedAgain(String partner) {
        // Returns the first /adsdk/ request whose recorded x-failed-mediation-sdk header equals
        // the partner, or null when there is none. Requests without recorded headers are skipped.
        for (String request : AdServer.requests("/adsdk/")) {
            Map<String, String> headers = AdServer.headers(request);
            if (headers != null && partner.equals(headers.get("x-failed-mediation-sdk"))) {
                return request;
            }
        }
        return null;
    }

    @Test
    public void namedPartnerShowsItsAdInTheBannerAndIsReported() throws Exception {
        GarvevoAdConfiguration configuration = GarvevoBannerViewTest.appConfiguration("Banner_Suche_Android");
        configuration.setAdmobConfiguration(new AdmobConfiguration("admob-unit"));
        load(configuration, "ADMOB", null);

        // Waits for both conditions together, so the success must come with an AdmobView in the
        // slot.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return banner.getChild() instanceof AdmobView && callback.successes == 1;
            }
        });
        AdmobView shown = (AdmobView) banner.getChild();
        // The AdmobView wraps the partner's own view as its first child.
        assertTrue(shown.getChildAt(0) instanceof com.google.ads.AdView);
        // The impression must carry the delivery ID of the configuration the shown view holds.
        assertTrue(reported(shown.getMediationConfig().getDeliveryID(), "impression", "ADMOB"));
    }

    @Test
    public void samePartnerNamedAgainIsKeptAndReloaded() throws Exception {
        GarvevoAdConfiguration configuration = GarvevoBannerViewTest.appConfiguration("Banner_Suche_Android");
        configuration.setAdmobConfiguration(new AdmobConfiguration("admob-unit"));
        load(configuration, "ADMOB", null);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return banner.getChild() instanceof AdmobView && callback.successes == 1;
            }
        });
        final AdmobView shown = (AdmobView) banner.getChild();
        String firstDelivery = shown.getMediationConfig().getDeliveryID();

        // the stand-in's answers refresh every 30 s; AdMob keeps its view and loads the next ad
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return callback.successes == 2;
            }
        });
        // The same AdmobView instance stays in the slot, while the delivery ID in its mediation
        // config moves on to the new answer.
        assertSame(shown, banner.getChild());
        String nextDelivery = shown.getMediationConfig().getDeliveryID();
        assertNotEquals(firstDelivery, nextDelivery);
        assertTrue(reported(nextDelivery, "impression", "ADMOB"));
    }

    @Test
    public void keptMillennialPartnerReportsItsNextDelivery() throws Exception {
        GarvevoAdConfiguration configuration = GarvevoBannerViewTest.appConfiguration("Banner_Suche_Android");
        configuration.setMillennialConfiguration(new MillennialConfiguration("apid", "MMBannerAdTop", null));
        // The port and network id are what the report path checked below is built from.
        configuration.setPort(AdServer.PORT);
        configuration.setNetworkId(1234);
        load(configuration, "MILLENNIAL", null);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return banner.getChild() instanceof MillennialAdView && callback.successes == 1;
            }
        });
        MillennialAdView shown = (MillennialAdView) banner.getChild();

        // Advancing the looper by 30 s fires the refresh, as in the AdMob test above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return callback.successes == 2;
            }
        });
        assertSame(shown, banner.getChild());
        // reported to the named port, with the network id as it is, for the kept ad's delivery
        final String view = "/adevent?network=1234.1&alias=Banner_Suche_Android&deliveryID="
                + shown.getMediationConfig().getDeliveryID() + "&event=view&mediationPartnerId=MILLENNIAL";
        // Polls until the server has seen the exact view report for the kept view's current
        // delivery.
        assertTrue(SdkTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !AdServer.requests(view).isEmpty();
            }
        }));
    }

    @Test
    public void failedPartnerWithCallAgainAsksTheServerAgain() throws Exception {
        // Forces the AdMob view's load to fail; together with CALL_AGAIN this should lead to a new
        // ad request naming ADMOB as failed.
        com.google.ads.AdView.failLoads = true;
        GarvevoAdConfiguration configuration = GarvevoBannerViewTest.appConfiguration("Banner_Suche_Android");
        configuration.setAdmobConfiguration(new AdmobConfiguration("admob-unit"));
        load(configuration, "ADMOB", "CALL_AGAIN");

        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return askedAgain("ADMOB") != null;
            }
        });
        // The re-request carries the failed delivery's ID as a deliveryID matrix parameter.
        assertTrue(askedAgain("ADMOB").contains(";deliveryID=stub-"));
        // The error report is matched on event and partner only, with no delivery ID.
        assertTrue(reported(null, "error", "ADMOB"));

        // the server's new answer (its default ad) takes the slot
        GarvevoBannerViewTest.finishNextAd(banner, null);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return banner.getChild() instanceof MRAIDView && callback.defaults == 1;
            }
        });
        // Neither the failed partner nor the default ad counted as a success.
        assertEquals(0, callback.successes);
    }

    /**
     * Interstitial version of the CALL_AGAIN case; it only checks that the re-request is made.
     */
    @Test
    public void failedMillennialInterstitialAsksTheServerAgain() throws Exception {
        MMAdView.failLoads = true;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GarvevoInterstitialView interstitial = new GarvevoInterstitialView(activity);
        activity.setContentView(interstitial);
        GarvevoAdConfiguration configuration = GarvevoBannerViewTest.appConfiguration("Banner_Startseite_Android");
        configuration.setMillennialConfiguration(new MillennialConfiguration("apid", "MMBannerAdTop", null));
        configuration.addKeyValueParameter("mediation", "MILLENNIAL");
        configuration.addKeyValueParameter("mediationaction", "CALL_AGAIN");
        interstitial.setAdConfiguration(configuration);
        AdServer.clearRequests();
        interstitial.load();

        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return askedAgain("MILLENNIAL") != null;
            }
        });
        // The banner field does not cover this view, so the test stops it itself.
        interstitial.stop();
    }

    @Test
    public void rubiconViewDestroyedByANewerOneLoadsAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GarvevoAdConfiguration configuration = GarvevoBannerViewTest.appConfiguration("Banner_Suche_Android");
        configuration.setRubiconConfiguration(new RubiconConfiguration(new MBSAdRequest()));
        // A one-element array, because the proxy's lambda cannot assign a local variable.
        final int[] loads = {0};
        // A dynamic proxy implements every AdViewCallback method: it counts adViewDidLoad calls
        // and returns null for all of them.
        AdViewCallback counter = (AdViewCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AdViewCallback.class}, (proxy, method, args) -> {
                    loads[0] += method.getName().equals("adViewDidLoad") ? 1 : 0;
                    return null;
                });
        DeviceMonitors monitors = new DeviceMonitors(activity);
        RubiconAdView first = new RubiconAdView(activity, configuration, new Ad(), monitors.getNetworkMonitor());
        RubiconAdView newer = new RubiconAdView(activity, configuration, new Ad(), monitors.getNetworkMonitor());
        first.setAdViewCallback(counter);
        newer.setAdViewCallback(counter);

        // the newer view's load destroys the first one's partner view; the first then loads again
        for (RubiconAdView view : new RubiconAdView[] {first, newer, first}) {
            view.loadContent(0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One load each for first, newer and first again, so all three loadContent calls reached
        // adViewDidLoad.
        assertEquals(3, loads[0]);
        // After loading again, the first view holds exactly one child, its new partner view.
        assertEquals(1, first.getChildCount());
    }

    @Test
    public void failedPartnerWithDefaultShowsTheDefaultSnippet() throws Exception {
        // Millennial loads fail, and DEFAULT_CONDITIONAL should then show the default ad from the
        // same answer.
        MMAdView.failLoads = true;
        GarvevoAdConfiguration configuration = GarvevoBannerViewTest.appConfiguration("Banner_Suche_Android");
        configuration.setMillennialConfiguration(new MillennialConfiguration("apid", "MMBannerAdTop", null));
        load(configuration, "MILLENNIAL", "DEFAULT_CONDITIONAL");

        // finishNextAd returns the MRAIDView it completes, which the assertion below expects in
        // the slot.
        MRAIDView shown = GarvevoBannerViewTest.finishNextAd(banner, null);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return callback.defaults == 1;
            }
        });
        assertEquals(shown, banner.getChild());
        // No request names MILLENNIAL as failed, because this action does not ask the server
        // again.
        assertEquals(null, askedAgain("MILLENNIAL"));
        // The default ad's impression is reported with DEFAULT as the partner id.
        assertTrue(reported(null, "impression", "DEFAULT"));
    }

    @Test
    public void customPartnerReachesTheApp() throws Exception {
        // CUSTOM needs no partner configuration; the app is told through onCustomMediation
        // instead.
        load(GarvevoBannerViewTest.appConfiguration("Banner_Suche_Android"), "CUSTOM", null);

        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return callback.customs == 1;
            }
        });
        // Handing the slot to the app must not count as a failure.
        assertEquals(0, callback.failures);
    }

    /** The host's answer to getRunningTasks: one task with the named activity on top. */
    private static void onTop(String activityName) {
        // The shadow's task list is replaced by this single task, so each call overrides the
        // previous one.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), activityName);
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
    }

    /** Waits until the partner's activity is started, then plays the host: it is on top, then gone. */
    private void partnerActivityShownAndClosed(final Activity host, final String activityName, Callable<Boolean> closed) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Intent started = shadowOf(host).getNextStartedActivity();
                return started != null && activityName.equals(started.getComponent().getClassName());
            }
        });
        // With the partner's activity on top, the SDK sees it as shown.
        onTop(activityName);
        // 2000 ms gives about four of the SDK's 500 ms checks while the partner's activity is on
        // top.
        Thread.sleep(2000); // the SDK looks at the top activity every 500 ms
        // Putting the plain Activity back on top is how the SDK sees the partner's activity as
        // closed.
        onTop(Activity.class.getName());
        idleUntil(closed);
    }

    @Test
    public void partnerActivityClosedReachesTheApp() throws Exception {
        // Starts with the plain Activity on top, so the SDK's first looks find no partner
        // activity.
        onTop(Activity.class.getName());
        // Each row holds the partner name and the activity class that partner starts.
        String[][] partners = {{"GREYSTRIPE", "com.greystripe.android.sdk.AdView"},
                {"MILLENNIAL", "com.millennialmedia.android.MMAdViewOverlayActivity"}};
        for (String[] partner : partners) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            GarvevoInterstitialView interstitial = new GarvevoInterstitialView(activity);
            activity.setContentView(interstitial);
            GarvevoAdConfiguration configuration = GarvevoBannerViewTest.appConfiguration("Banner_Startseite_Android");
            // Both partner configurations are set each round, so either partner can be named.
            configuration.setGreystripeConfiguration(new GreystripeConfiguration("greystripe-app"));
            configuration.setMillennialConfiguration(new MillennialConfiguration("apid", "MMBannerAdTop", null));
            configuration.addKeyValueParameter("mediation", partner[0]);
            interstitial.setAdConfiguration(configuration);
            final GarvevoInterstitialViewTest.RecordingCallback recorder = new GarvevoInterstitialViewTest.RecordingCallback();
            interstitial.setViewCallback(recorder);
            interstitial.load();

            partnerActivityShownAndClosed(activity, partner[1], new Callable<Boolean>() {
                public Boolean call() {
                    return recorder.dismissals == 1;
                }
            });
            // The partner name is the assertion message, so a failure shows which row broke.
            assertEquals(partner[0], 1, recorder.successes);
            // Stopped before the next round builds a new activity and interstitial.
            interstitial.stop();
        }

        // a tap on a Millennial banner expands it into the partner's activity
        GarvevoAdConfiguration configuration = GarvevoBannerViewTest.appConfiguration("Banner_Suche_Android");
        configuration.setMillennialConfiguration(new MillennialConfiguration("apid", "MMBannerAdTop", null));
        Activity activity = load(configuration, "MILLENNIAL", null);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return banner.getChild() instanceof MillennialAdView && callback.successes == 1;
            }
        });
        // The click is handled on the main looper, and the banner must report a suspend before the
        // partner's activity appears.
        banner.getChild().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callback.suspends);
        // Closing the expanded activity must resume the banner exactly once.
        partnerActivityShownAndClosed(activity, "com.millennialmedia.android.MMAdViewOverlayActivity", new Callable<Boolean>() {
            public Boolean call() {
                return callback.resumes == 1;
            }
        });
    }
}
