/*
 * Drives the ad queue against the AdServer stub under Robolectric, checking the sent request, the
 * parsed ad, cached resources, cache cleaning, and the device monitors the queue is built with.
 * Each test gets a fresh setUp: the server is started, external storage is reported mounted, the
 * static persistence connection is reset and reopened for the new application, and a new queue is
 * created. Ads are answered on another thread, so tests wait through SdkTestSupport.poll or
 * waitFor instead of reading a result at once. tearDown destroys the queue before the monitors it
 * was given.
 */
package com.garvevo.mobilesdk.adprovider.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.garvevo.mobilesdk.SdkTestSupport;
import com.garvevo.mobilesdk.adprovider.UserAgentProvider;
import com.garvevo.mobilesdk.cache.CacheCleaner;
import com.garvevo.mobilesdk.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdStatus;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.Resource;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.monitor.ScreenEventsMonitor;
import com.garvevo.mobilesdk.persistence.PersistenceClient;
import com.garvevo.mobilesdk.persistence.sql.DatabaseManager;
import com.selvivex.kroneimmo.KroneImmoApp;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.AdServer;

/**
 * The ad request path as the banner joins it: AdQueue, AdDownloader, GarvevoRequest,
 * HttpRequester, AdResponseParser, and for cacheable ads CacheService with AdCacher.
 */
@RunWith(RobolectricTestRunner.class)
public class AdQueueTest {
    private Context context;
    private DeviceMonitors monitors;
    private AdQueue queue;

    @Before
    public void setUp() {
        AdServer.start();
        context = RuntimeEnvironment.getApplication();
        // Environment.getExternalStorageState reports mounted for every test unless a test changes
        // it, as removedStorageReachesTheStorageMonitor does.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing the static connected flag before connect makes persistence open for this test's
        // new application instead of keeping the state of an earlier test.
        SdkTestSupport.resetPersistence();
        PersistenceClient.connect(context);
        // The queue gets these same monitors, so the screen and storage tests check the objects
        // the queue was built with.
        monitors = new DeviceMonitors(context);
        queue = new AdQueue(3, 3, context, monitors);
    }

    @After
    public void tearDown() {
        queue.destroy();
        monitors.destroy();
    }

    @Test
    public void requestForTheAppsConfigurationIsSentAndItsAnswerParsed() throws Exception {
        GarvevoAdConfiguration configuration = KroneImmoApp.getGarveVoConfig("Banner_Suche_Android");
        // Drops requests recorded earlier, so requests(...).get(0) below is the one this fill
        // sent.
        AdServer.clearRequests();
        // The app's users are Austrian.
        Locale locale = Locale.getDefault();
        // The default locale is changed only around the fill and poll and restored in finally, so
        // a failing poll still leaves later tests the original locale.
        Locale.setDefault(new Locale("de", "AT"));
        Ad ad;
        try {
            // fillCache only starts the download; the ad is read through poll, which blocks until
            // the answer arrives from another thread.
            queue.fillCache(configuration);
            ad = SdkTestSupport.poll(queue);
        } finally {
            Locale.setDefault(locale);
        }

        // A null ad here means no answer came within poll's wait.
        assertNotNull(ad);
        assertEquals(AdType.GARVEVO_SIMPLE, ad.getAdType());
        assertEquals(AdStatus.SUCCESS, ad.getAdStatus());
        assertTrue(ad.getHtml5Content().contains("/creatives/banner.png"));
        List<String> requests = AdServer.requests("/adsdk/3.0/659.1/0/0/-1/GARVEVO;");
        String request = requests.get(0);
        // Each parameter is matched together with its surrounding semicolons, so a key cannot
        // match inside another parameter's name or value.
        assertTrue(request, request.contains(";kvappn=KroneImmo;"));
        assertTrue(request, request.contains(";alias=Banner_Suche_Android;"));
        assertTrue(request, request.contains(";appguid="));
        assertTrue(request, request.contains(";screendensity=1.0;"));
        // tagType is expected as the last parameter, which is why it has no trailing semicolon.
        assertTrue(request, request.endsWith(";tagType=banner"));
        assertTrue(AdServer.headers("/adsdk/").get("x-client-mediation-sdk").contains("CUSTOM"));
    }

    @Test
    public void userAgentIsReadAgainWhenTheFirstReadFailsAndItsWebViewsAreDestroyed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserAgentProvider.init(activity);
        // init posts its work to the main looper; idling runs it, after which the first settings
        // WebView must already be destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        // The static field is opened by reflection so the test can read the WebView the provider
        // uses and replace it.
        Field webView = UserAgentProvider.class.getDeclaredField("settingsWebView");
        webView.setAccessible(true);
        assertTrue(shadowOf((WebView) webView.get(null)).wasDestroyCalled());

        // the first read failed: the reader waits for the read it posts, which makes a new WebView
        SdkTestSupport.setStatic(UserAgentProvider.class, "userAgent", null);
        // getSettings throws here, which makes the reader's first read fail and forces the retry.
        webView.set(null, new WebView(activity) {
            @Override
            public WebSettings getSettings() {
                throw new IllegalStateException("not ready");
            }
        });
        final AtomicReference<String> userAgent = new AtomicReference<String>();
        // The read runs on its own thread because it blocks until the read it posts to the main
        // looper has run; on the test thread it would wait on a looper nothing idles.
        final Thread reader = new Thread(new Runnable() {
            public void run() {
                userAgent.set(UserAgentProvider.getInstance().getUserAgent());
            }
        });
        reader.start();
        // The looper is idled only once the reader is parked in WAITING, so the read it posted is
        // already queued when idle runs it.
        boolean waits = SdkTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reader.getState() == Thread.State.WAITING;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The join is limited to 10 s, so a reader that never wakes fails the assertions instead
        // of hanging the test.
        reader.join(10000);
        assertTrue(waits);
        assertNotNull(userAgent.get());
        // The field is read again: after the retry it holds the WebView the new read made, which
        // must also be destroyed.
        assertTrue(shadowOf((WebView) webView.get(null)).wasDestroyCalled());
    }

    @Test
    public void screenTurnedOnBeforeTheQueueIsFilledReachesEveryListener() {
        final AtomicBoolean heard = new AtomicBoolean();
        // No fillCache call comes before the broadcast, so this checks a listener registered while
        // the queue is still empty.
        monitors.getScreenEventsMonitor().registerListener(new ScreenEventsMonitor.ScreenEventListener() {
            public void onScreenOn() { heard.set(true); }
            public void onScreenOff() { }
        });
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The broadcast is only delivered when the main looper is idled, so the flag is read after
        // that.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.get());
    }

    @Test
    public void cacheableAdAndItsResourcesAreStoredAndReadBackForDisplay() throws Exception {
        GarvevoAdConfiguration configuration = KroneImmoApp.getGarveVoConfig("Banner_Suche_Android");
        // The stubad key-value is sent with the request and selects the AdServer stub's answer;
        // rich gives the cacheable ad checked below.
        configuration.addKeyValueParameter("stubad", "rich");

        queue.fillCache(configuration);
        Ad ad = SdkTestSupport.poll(queue);

        assertNotNull(ad);
        assertEquals(AdType.GARVEVO_RICH, ad.getAdType());
        assertTrue(ad.isCacheable());
        assertTrue(ad.isAllowOfflineDisplay());
        // A cached ad is shown from a file URI inside its own resources folder.
        assertTrue(ad.getHtmlURI(), ad.getHtmlURI().startsWith("file://" + ad.getResourcesPath()));
        String html = new String(Files.readAllBytes(new File(ad.getHtmlURI().substring(7)).toPath()), "UTF-8");
        assertTrue(html, html.contains("/creatives/rich/banner.png"));
        // Each resource the rich ad uses must have a row, found by ad and source URL, whose local
        // file is not empty.
        for (String resource : new String[] {"banner.png", "style.css"}) {
            Resource cached = PersistenceClient.getResourceDAO().geResourceForURL(ad,
                    "http://a.garvevo.de/creatives/rich/" + resource);
            assertNotNull(resource, cached);
            assertTrue(cached.getLocalPath(), new File(cached.getLocalPath()).length() > 0);
        }
    }

    @Test
    public void expiredCachedAdIsCleaned() throws Exception {
        GarvevoAdConfiguration configuration = KroneImmoApp.getGarveVoConfig("Banner_Suche_Android");
        // expired selects a stub answer whose cached ad the cleaner below must remove.
        configuration.addKeyValueParameter("stubad", "expired");
        queue.fillCache(configuration);
        // Waits until the downloaded ad fills the queue; only then are its row and ad.html there
        // to inspect.
        assertTrue(SdkTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !queue.hasFreeSpace();
            }
        }));
        Ad cached = PersistenceClient.getAdDAO().getAds().get(0);
        assertTrue(new File(cached.getResourcesPath(), "ad.html").exists());

        // The cleaner keeps its started flag and latch in statics; resetting both lets initCleaner
        // and clean run again for this test's application.
        SdkTestSupport.setStatic(CacheCleaner.class, "cleaningStarted", new AtomicBoolean(false));
        SdkTestSupport.setStatic(CacheCleaner.class, "cleaningLatch", null);
        CacheCleaner.initCleaner();
        CacheCleaner.clean(context);
        // Blocks until the cleaning started by clean has finished, so the checks below see its
        // result.
        CacheCleaner.waitForCleanerToFinish();

        assertTrue(PersistenceClient.getAdDAO().getAds().isEmpty());
        // The ad's folder itself must be gone, not only its row.
        assertFalse(new File(cached.getResourcesPath()).exists());
    }

    @Test
    public void removedStorageReachesTheStorageMonitor() {
        // The state is set before the broadcast, which the monitor receives once the looper is
        // idled.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(monitors.getExternalStorageMonitor().ismExternalStorageAvailable());
    }

    @Test
    public void cacheDatabaseFoundOnDiskIsClosed() throws Exception {
        // Touching the DAO opens the cache database, so the manager below finds it on disk.
        PersistenceClient.getAdDAO().getAds();
        DatabaseManager manager = new DatabaseManager(context);
        SQLiteDatabase database = manager.getWritableDatabase();

        // Closing the manager must also close the database it handed out.
        manager.close();

        assertFalse(database.isOpen());
    }
}
