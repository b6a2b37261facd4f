/*
 * Replaces a served banner ad with a hand-built MRAID ad and calls the JavaScript bridge object
 * directly, as the page's scripts would. The setup first loads a real ad so the banner and its
 * controller are in place. It then swaps in an ad view, made by the factory, that holds a fixed
 * script. Each test drives expand, resize, close or calendar calls and checks view state, layout
 * and what the banner or the activity saw. The banner is stopped after each test.
 */
package com.garvevo.mobilesdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.adprovider.AdViewFactory;
import com.garvevo.mobilesdk.bridge.mraid.MRAIDBridgeImplementation;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdStatus;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.view.internal.MRAIDView;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AdServer;

/**
 * An MRAID 2 ad in a running banner: the test plays the page (garvevo_js/mraid.js) through the
 * MRAID bridge the ad view exposes.
 */
@RunWith(RobolectricTestRunner.class)
public class MRAIDAdTest {

    private Activity activity;
    private GarvevoBannerView banner;
    private GarvevoBannerViewTest.RecordingCallback callback;
    private MRAIDView ad;
    private MRAIDBridgeImplementation page;

    @BeforeClass
    public static void startServer() {
        AdServer.start();
    }

    @Before
    public void showMraidAd() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new GarvevoBannerView(activity);
        activity.setContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        banner.setAdConfiguration(GarvevoBannerViewTest.appConfiguration("Banner_Suche_Android"));
        callback = new GarvevoBannerViewTest.RecordingCallback();
        banner.setViewCallback(callback);
        banner.load();
        // A real ad is served first so the banner has loaded once; the hand-built ad then takes
        // its slot.
        MRAIDView served = GarvevoBannerViewTest.finishNextAd(banner, null);

        Ad mraid = new Ad();
        mraid.setAdType(AdType.MRAID);
        mraid.setAdStatus(AdStatus.SUCCESS);
        mraid.setHtml5Content("<script type=\"text/javascript\">mraid.getState();</script>");
        // Made through the factory with the banner's configuration and monitors, so it is built
        // the way a served ad is. Routing its callbacks to the banner's ad controller lets state
        // changes reach the RecordingCallback.
        ad = (MRAIDView) new AdViewFactory(activity).createGarvevoAdView(mraid, null, banner.getAdConfiguration(), banner.monitors);
        ad.setAdViewCallback(banner.getAdController());
        banner.removeView(served);
        banner.addAdView(ad);
        // The bridge is the object registered with the WebView under the bridge name, so calls on
        // it are the page's own calls.
        page = (MRAIDBridgeImplementation) shadowOf(ad).getJavascriptInterface(MRAIDView.JS_BRIDGE_NAME);
    }

    @After
    public void stopBanner() {
        // Stopping ends the banner's refresh between tests.
        banner.stop();
    }

    /**
     * Runs posted work, since bridge calls change the views later on the main thread.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void expandFillsTheScreenUntilClosed() {
        page.expand(null, "{\"useCustomClose\":false,\"isModal\":true}");
        idle();
        assertEquals("expanded", ad.getViewState());
        // The expanded ad sits in a container added to the activity's content view, which is why
        // two parent steps are needed.
        assertSame(activity.findViewById(android.R.id.content), ad.getParent().getParent());
        assertEquals(1, callback.suspends);

        page.close();
        idle();
        // Closing puts the same view back as the banner's child.
        assertSame(ad, banner.getChild());
        assertEquals("default", ad.getViewState());
        assertEquals(1, callback.resumes);
    }

    @Test
    public void expandPaintsTheRequestedBackground() {
        page.expand(null, "{\"useBackground\":true,\"backgroundColor\":\"#336699\",\"backgroundOpacity\":0.5}");
        idle();
        // An opacity of 0.5 times 255 is 127.5. The expected alpha of 0x7F (127) shows it is
        // rounded down, which gives 0x7F336699 with the requested RGB.
        assertEquals(0x7F336699, ((ColorDrawable) ((View) ad.getParent()).getBackground()).getColor());
        // Closing leaves the expanded state before the banner is stopped.
        page.close();
        idle();
    }

    @Test
    public void resizeTakesDensityIndependentSizes() {
        // Width and height are given in density-independent units. At density 2.0, a height of 100
        // becomes 200 pixels, and the int cast drops any fraction.
        int height = (int) (100 * ad.getDensity());
        page.resize("{\"width\":320,\"height\":100,\"offsetX\":0,\"offsetY\":0}");
        idle();
        assertEquals("resized", ad.getViewState());
        assertEquals(height, ad.getLayoutParams().height);
        // The banner's own height follows the resized ad and returns on close to the 150 it was
        // given.
        assertEquals(height, banner.getLayoutParams().height);

        page.close();
        idle();
        assertEquals("default", ad.getViewState());
        assertEquals(150, banner.getLayoutParams().height);
    }

    @Test
    public void resizeReadsTheClosePositionInATurkishLocale() {
        Locale locale = Locale.getDefault();
        // Turkish case rules map the letter i differently from English. The test passes only if
        // the close position is read as in other locales. The old default is restored in finally
        // so later tests are unaffected.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            page.resize("{\"width\":320,\"height\":100,\"customClosePosition\":\"top-right\"}");
            idle();
            assertEquals("resized", ad.getViewState());
            // The state change is pushed to the page as evaluated JavaScript.
            assertTrue(shadowOf(ad).getLastEvaluatedJavascript().contains("state : 'resized'"));
        } finally {
            Locale.setDefault(locale);
        }
        page.close();
        idle();
    }

    @Test
    public void calendarEventWithRecurrenceGoesToTheCalendar() {
        page.createCalendarEvent("{\"summary\":\"Besichtigung\",\"description\":\"Wohnung Wien\","
                + "\"start\":\"2026-12-24T18:00:00+01:00\",\"end\":\"2026-12-24T19:00:00+01:00\","
                + "\"recurrence\":{\"frequency\":\"weekly\",\"daysInWeek\":[1,3]}}");
        // The event is first offered in a dialog, and its positive button starts the insert
        // intent.
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Besichtigung", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1798131600000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // Day numbers map so that 1 becomes MO and 3 becomes WE.
        assertEquals("FREQ=WEEKLY;BYDAY=MO,WE", event.getStringExtra(CalendarContract.Events.RRULE));

        // the second Tuesday of each month: a week of the month is its seven days
        page.createCalendarEvent("{\"summary\":\"Besichtigung\",\"start\":\"2026-12-08T18:00:00+01:00\","
                + "\"recurrence\":{\"frequency\":\"monthly\",\"daysInWeek\":[2],\"weeksInMonth\":[2]}}");
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Week n of a month covers days 7(n−1)+1 to 7n, so week 2 is days 8 to 14. Combined with
        // BYDAY=TU, only the Tuesday in that span matches; day 2 became TU.
        assertEquals("FREQ=MONTHLY;BYDAY=TU;BYMONTHDAY=8,9,10,11,12,13,14",
                shadowOf(activity).getNextStartedActivity().getStringExtra(CalendarContract.Events.RRULE));
    }
}
