/*
 * Loads a banner into a Robolectric activity and calls the ad view's JavaScript interface object
 * directly, checking the intents, dialogs, view changes and callback counts that follow.
 * showBanner builds the activity, attaches the banner 150 pixels high, loads it, waits for the
 * next ad view and reads the bridge registered under MRAIDView.JS_BRIDGE_NAME; stopBanner stops
 * the banner after each test. Bridge calls take effect once the main looper is idled, so each
 * check idles it first, directly or through nextStarted and confirmLatestDialog.
 */
package com.garvevo.mobilesdk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.garvevo.mobilesdk.bridge.ormma.ORMMABridge;
import com.garvevo.mobilesdk.view.GarvevoBannerView;
import com.garvevo.mobilesdk.view.GarvevoBannerViewTest;
import com.garvevo.mobilesdk.view.internal.MRAIDView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.AdServer;

/**
 * The test plays the page: it calls the bridge object the banner's ad view exposes, as
 * garvevo_js/ormma.js would, and checks what reaches Android.
 */
@RunWith(RobolectricTestRunner.class)
public class JSBridgeTest {

    private Activity activity;
    private GarvevoBannerView banner;
    private GarvevoBannerViewTest.RecordingCallback callback;
    private MRAIDView ad;
    private ORMMABridge page;

    @BeforeClass
    public static void startServer() {
        // Started once for the whole class rather than before each test.
        AdServer.start();
    }

    @Before
    public void showBanner() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new GarvevoBannerView(activity);
        // The fixed height of 150 lets the resize test see the height change to 100.
        activity.setContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        banner.setAdConfiguration(GarvevoBannerViewTest.appConfiguration("Banner_Startseite_Android"));
        callback = new GarvevoBannerViewTest.RecordingCallback();
        banner.setViewCallback(callback);
        banner.load();
        ad = GarvevoBannerViewTest.finishNextAd(banner, null);
        // The bridge is looked up on the ad view, so it can only be read once finishNextAd has
        // returned that view.
        page = (ORMMABridge) shadowOf(ad).getJavascriptInterface(MRAIDView.JS_BRIDGE_NAME);
    }

    @After
    public void stopBanner() {
        banner.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so work the bridge posted has run before the next started intent is read.
     */
    private Intent nextStarted() {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Clicks the positive button of the latest AlertDialog, idling before so the dialog is shown
     * and after so the action it confirms has run.
     */
    private static void confirmLatestDialog() {
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void linksAndMessagesStartTheirApps() {
        page.open("http://a.garvevo.de/landing", false, false, false);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://a.garvevo.de/landing", browser.getDataString());
        // Opening a link counts as leaving the app, so the callback's leaves counter must reach 1.
        assertEquals(1, callback.leaves);

        page.makeCall("+43 1 234");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+43 1 234", dial.getDataString());

        page.sendMail("info@example.com", "Anfrage", "Guten Tag");
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The @ in the address is percent-encoded in the mailto data, giving %40.
        assertEquals("mailto:info%40example.com", mail.getDataString());
        assertEquals("Anfrage", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        page.sendSMS("0664 123", "Hallo");
        Intent sms = nextStarted();
        // Only the prefix is checked, so the encoding of the space in the number does not matter.
        assertTrue(sms.getDataString().startsWith("sms:0664"));
        assertEquals("Hallo", sms.getStringExtra("sms_body"));

        page.showAlert("Neue Wohnung");
        idle();
        assertEquals("Neue Wohnung", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void pageLearnsItsStateAndWhatItListensTo() {
        // what the view sent when the page had finished: ormma_bridge.js turns it into ready
        assertTrue(shadowOf(ad).getLastEvaluatedJavascript().startsWith("window.ormmaview.fireChangeEvent({ supports : ["));
        assertTrue(shadowOf(ad).getLastEvaluatedJavascript().endsWith("state : 'default' });"));

        // activate subscribes the page to networkChange; the view answers by evaluating script
        // that carries a network field.
        page.activate("networkChange");
        idle();
        assertTrue(shadowOf(ad).getLastEvaluatedJavascript().contains("network : '"));
    }

    @Test
    public void calendarEventAndPictureNeedConsent() throws Exception {
        page.createEvent("2026-12-24T18:00:00Z", "Besichtigung", "Wohnung Wien");
        confirmLatestDialog();
        // The insert intent is only started after the consent dialog is confirmed, so it is read
        // after confirmLatestDialog.
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Besichtigung", event.getStringExtra(CalendarContract.Events.TITLE));
        // The begin time is expected in epoch milliseconds parsed from the UTC string given to
        // createEvent.
        assertEquals(1798135200000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing requests first makes the count of 1 mean exactly one download after consent was
        // given.
        AdServer.clearRequests();
        page.storePicture("http://a.garvevo.de/creatives/rich/banner.png");
        confirmLatestDialog();
        assertEquals(1, AdServer.requests("/creatives/rich/banner.png").size());
    }

    @Test
    public void expandResizeAndVideoTakeTheScreen() {
        // Expanding without a URL moves the ad view out of the banner and reports one suspend.
        page.expandORMMA(null, "{\"width\":300,\"height\":400}");
        idle();
        assertEquals("expanded", ad.getViewState());
        assertTrue(ad.getParent() != banner);
        assertEquals(1, callback.suspends);
        page.close();
        idle();
        // close puts the same view object back into the banner.
        assertSame(ad, banner.getChild());
        assertEquals("default", ad.getViewState());
        assertEquals(1, callback.resumes);

        // with a URL the landing page opens over the app
        page.expandORMMA("http://a.garvevo.de/landing", "{}");
        idle();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // A URL expand adds a view to the activity's content root whose tree holds a WebView;
        // closing removes it again, leaving one child.
        assertTrue(find(content.getChildAt(content.getChildCount() - 1), WebView.class) != null);
        page.close();
        idle();
        assertEquals(1, content.getChildCount());
        // Callback counts add up across the test: this is the second resume.
        assertEquals(2, callback.resumes);

        // resize must reach the ad view, the banner and the callback's reported size, all 100
        // high.
        page.resize(320, 100);
        idle();
        assertEquals(100, ad.getLayoutParams().height);
        assertEquals(100, banner.getLayoutParams().height);
        assertEquals(100, callback.resize.height);

        page.playVideo("http://a.garvevo.de/creatives/video.mp4", false, true, true, false, new int[] { 0, 0, -1, -1 }, "fullscreen", "exit");
        idle();
        // The check is only that a VideoView appears somewhere under the content view.
        assertNotNull(find(activity.findViewById(android.R.id.content), VideoView.class));
    }

    @Test
    public void expandPaintsTheRequestedBackground() {
        page.expandORMMA(null, "{\"useBackground\":true,\"backgroundColor\":\"#336699\",\"backgroundOpacity\":1}");
        idle();
        // Opacity 1 gives alpha FF in front of the colour 336699, so the container's ColorDrawable
        // holds 0xFF336699.
        assertEquals(0xFF336699, ((ColorDrawable) ((View) ad.getParent()).getBackground()).getColor());
        page.close();
        idle();
    }

    /**
     * Depth-first search returning the first view, the root included, that is an instance of type,
     * or null when there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
