package com.garvevo.mobilesdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.SdkTestSupport;
import com.garvevo.mobilesdk.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.mediation.admob.AdmobConfiguration;
import com.garvevo.mobilesdk.mediation.admob.internal.AdmobView;
import com.garvevo.mobilesdk.mediation.millennial.MillennialConfiguration;
import com.garvevo.mobilesdk.view.GarvevoBannerView;
import com.garvevo.mobilesdk.view.GarvevoBannerViewCallback;
import com.garvevo.mobilesdk.view.GarvevoBannerViewTest;
import com.garvevo.mobilesdk.view.internal.MRAIDView;
import com.millennialmedia.android.MMAdView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.AdServer;

/**
 * A partner ad SDK (a stand-in under stubs/java) takes the banner slot when the ad-service
 * stand-in names it; its failure leads where the answer's mediationAction says.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    private GarvevoBannerView banner;
    private Callback callback = new Callback();

    @BeforeClass
    public static void startServer() {
        AdServer.start();
    }

    @After
    public void tearDown() {
        if (banner != null) {
            banner.stop();
        }
        com.google.ads.AdView.failLoads = false;
        MMAdView.failLoads = false;
    }

    static class Callback implements GarvevoBannerViewCallback {
        int successes, defaults, customs, failures;

        public void onAdSuccess() { successes++; }
        public void onCustomMediation() { customs++; }
        public void onAdDefault() { defaults++; }
        public void onAdFailure() { failures++; }
        public void onAdLeave() { }
        public void onAdResize(ViewGroup.LayoutParams layoutParams) { }
        public void onAdResume() { }
        public void onAdSuspend() { }
    }

    /** The app's banner asking the ad service for the given partner and mediation action. */
    private void load(GarvevoAdConfiguration configuration, String partner, String action) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new GarvevoBannerView(activity);
        activity.setContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        configuration.addKeyValueParameter("mediation", partner);
        if (action != null) {
            configuration.addKeyValueParameter("mediationaction", action);
        }
        banner.setAdConfiguration(configuration);
        banner.setViewCallback(callback);
        AdServer.clearRequests();
        banner.load();
    }

    private void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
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
        final String expected = (deliveryId == null ? "" : "deliveryID=" + deliveryId)
                + "&event=" + event + "&mediationPartnerId=" + partner;
        return SdkTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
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

        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return banner.getChild() instanceof AdmobView && callback.successes == 1;
            }
        });
        AdmobView shown = (AdmobView) banner.getChild();
        assertTrue(shown.getChildAt(0) instanceof com.google.ads.AdView);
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
        assertSame(shown, banner.getChild());
        String nextDelivery = shown.getMediationConfig().getDeliveryID();
        assertNotEquals(firstDelivery, nextDelivery);
        assertTrue(reported(nextDelivery, "impression", "ADMOB"));
    }

    @Test
    public void failedPartnerWithCallAgainAsksTheServerAgain() throws Exception {
        com.google.ads.AdView.failLoads = true;
        GarvevoAdConfiguration configuration = GarvevoBannerViewTest.appConfiguration("Banner_Suche_Android");
        configuration.setAdmobConfiguration(new AdmobConfiguration("admob-unit"));
        load(configuration, "ADMOB", "CALL_AGAIN");

        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return askedAgain("ADMOB") != null;
            }
        });
        assertTrue(askedAgain("ADMOB").contains(";deliveryID=stub-"));
        assertTrue(reported(null, "error", "ADMOB"));

        // the server's new answer (its default ad) takes the slot
        GarvevoBannerViewTest.finishNextAd(banner, null);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return banner.getChild() instanceof MRAIDView && callback.defaults == 1;
            }
        });
        assertEquals(0, callback.successes);
    }

    @Test
    public void failedPartnerWithDefaultShowsTheDefaultSnippet() throws Exception {
        MMAdView.failLoads = true;
        GarvevoAdConfiguration configuration = GarvevoBannerViewTest.appConfiguration("Banner_Suche_Android");
        configuration.setMillennialConfiguration(new MillennialConfiguration("apid", "MMBannerAdTop", null));
        load(configuration, "MILLENNIAL", "DEFAULT_CONDITIONAL");

        MRAIDView shown = GarvevoBannerViewTest.finishNextAd(banner, null);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return callback.defaults == 1;
            }
        });
        assertEquals(shown, banner.getChild());
        assertEquals(null, askedAgain("MILLENNIAL"));
        assertTrue(reported(null, "impression", "DEFAULT"));
    }

    @Test
    public void customPartnerReachesTheApp() throws Exception {
        load(GarvevoBannerViewTest.appConfiguration("Banner_Suche_Android"), "CUSTOM", null);

        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return callback.customs == 1;
            }
        });
        assertEquals(0, callback.failures);
    }
}
