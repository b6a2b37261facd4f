/*
 * Loads one interstitial through the banner test's helpers and closes it with its default close
 * area. The test checks that the ad reports success once and is visible. It then checks that a
 * click on the close area reports one dismissal and hides the view.
 */
package com.garvevo.mobilesdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.view.internal.DefaultCloseArea;
import com.garvevo.mobilesdk.view.internal.MRAIDView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class GarvevoInterstitialViewTest {

    @BeforeClass
    public static void startServer() {
        AdServer.start();
    }

    /**
     * Counts only successes and dismissals; every other callback is ignored.
     */
    public static class RecordingCallback implements GarvevoInterstitialViewCallback {
        public int successes, dismissals;

        public void onAdSuccess() { successes++; }
        public void onCustomMediation() { }
        public void onAdDefault() { }
        public void onAdFailure() { }
        public void onAdDismiss() { dismissals++; }
        public void onAdLeave() { }
    }

    @Test
    public void interstitialShowsItsAdUntilClosed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GarvevoInterstitialView interstitial = new GarvevoInterstitialView(activity);
        // Fills the whole content area, unlike the banner, which is 150 pixels high.
        activity.setContentView(interstitial, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        interstitial.setAdConfiguration(GarvevoBannerViewTest.appConfiguration("Banner_Startseite_Android"));
        RecordingCallback callback = new RecordingCallback();
        interstitial.setViewCallback(callback);

        interstitial.load();
        MRAIDView ad = GarvevoBannerViewTest.finishNextAd(interstitial, null);
        assertSame(ad, interstitial.getChild());
        assertEquals(1, callback.successes);
        assertEquals(View.VISIBLE, interstitial.getVisibility());

        // Only direct children are scanned, and the last close area found wins; null fails the
        // next assertion.
        DefaultCloseArea close = null;
        for (int i = 0; i < interstitial.getChildCount(); i++) {
            if (interstitial.getChildAt(i) instanceof DefaultCloseArea) {
                close = (DefaultCloseArea) interstitial.getChildAt(i);
            }
        }
        assertNotNull(close);
        close.performClick();
        // The click's effects are posted, so the looper runs before the dismissals are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callback.dismissals);
        assertEquals(View.GONE, interstitial.getVisibility());
    }
}
