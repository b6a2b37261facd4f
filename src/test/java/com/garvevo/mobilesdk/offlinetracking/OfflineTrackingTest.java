/*
 * Tests OfflineTrackingService's handling of tracking URLs under Robolectric, with a fresh
 * persistence store for each test. A URL tracked while ConnectivityManager reports no active
 * network is stored as an OfflineEvent through PersistenceClient, then sent to AdServer and
 * removed once a connectivity broadcast reports a connected network. A URL whose request gets a
 * failing answer while connected is stored as well. Each test builds its own DeviceMonitors and
 * destroys them at the end.
 */
package com.garvevo.mobilesdk.offlinetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.garvevo.mobilesdk.SdkTestSupport;
import com.garvevo.mobilesdk.model.internal.OfflineEvent;
import com.garvevo.mobilesdk.model.internal.OfflineEventType;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.persistence.PersistenceClient;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineTrackingTest {

    @Test
    public void eventTrackedOfflineIsStoredAndSentWhenTheNetworkComesBack() throws Exception {
        // There is no class-level setup here, so each test starts the server itself.
        AdServer.start();
        final Context context = RuntimeEnvironment.getApplication();
        // Reset before connecting, so events stored by earlier tests do not count.
        SdkTestSupport.resetPersistence();
        PersistenceClient.connect(context);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how this test puts the device offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DeviceMonitors monitors = new DeviceMonitors(context);
        // The reporter gets the same DeviceMonitors whose network monitor the service uses.
        OfflineEventsReporter.init(context, monitors);
        OfflineTrackingService service = new OfflineTrackingService(monitors.getNetworkMonitor());
        final String url = "http://a.garvevo.de/track?event=view&deliveryID=offline-1";

        // The device is offline, so the URL is stored rather than sent.
        service.trackOrReportURL(context, url);

        List<OfflineEvent> stored = PersistenceClient.getOfflineEventDAO().getOfflineEvents();
        assertEquals(1, stored.size());
        // A URL with event=view is stored with type VIEW.
        assertEquals(OfflineEventType.VIEW, stored.get(0).getOfflineEventType());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A running ad queue asks for the connectivity before the broadcast arrives.
        monitors.getNetworkMonitor().isDeviceConnected();
        // The broadcast is delivered on the main looper, so idling it runs the receivers.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // An empty store means the event was sent and then removed.
        assertTrue(SdkTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return PersistenceClient.getOfflineEventDAO().getOfflineEvents().isEmpty();
            }
        }));
        // Exactly one request, so the event was sent once only after reconnecting.
        assertEquals(1, AdServer.requests("deliveryID=offline-1").size());
        monitors.destroy();
    }

    @Test
    public void eventThatFailsWhileConnectedIsStored() throws Exception {
        AdServer.start();
        Context context = RuntimeEnvironment.getApplication();
        SdkTestSupport.resetPersistence();
        PersistenceClient.connect(context);
        // Robolectric's default active network is left in place, so the device counts as connected
        // here.
        DeviceMonitors monitors = new DeviceMonitors(context);
        OfflineTrackingService service = new OfflineTrackingService(monitors.getNetworkMonitor());

        // The ad service answers this path with 404.
        service.trackOrReportURL(context, "http://a.garvevo.de/gone?event=view&deliveryID=failed-1");

        assertTrue(SdkTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return PersistenceClient.getOfflineEventDAO().getOfflineEvents().size() == 1;
            }
        }));
        // One request was made, and the event was stored after that single try.
        assertEquals(1, AdServer.requests("deliveryID=failed-1").size());
        monitors.destroy();
    }
}
