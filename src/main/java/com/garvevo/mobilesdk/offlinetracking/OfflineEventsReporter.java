/*
 * Resends tracking URLs that were stored while the device was offline. init configures the shared
 * instance with an HTTP requester that does not follow redirects and subscribes it to network
 * changes. Each time the device reports a connection, a background task loads every stored offline
 * event, sends a GET to its URL and deletes the row once the request returns. init must run before
 * the first network callback, because the task uses the fields it sets.
 */
package com.garvevo.mobilesdk.offlinetracking;

import android.content.Context;

import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequesterException;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.OfflineEvent;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.persistence.DAOException;
import com.garvevo.mobilesdk.persistence.PersistenceClient;
import com.garvevo.mobilesdk.view.internal.SafeAsyncTask;

import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

public class OfflineEventsReporter implements NetworkMonitor.NetworkMonitorListener {
  private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(OfflineEventsReporter.class);
  
  private static final OfflineEventsReporter INSTANCE = new OfflineEventsReporter();

  HttpRequester httpRequester;
  Context context;
  
  private OfflineEventsReporter() {
  }

  public static void init(Context context, DeviceMonitors deviceMonitors) {
    RedirectHandler redirectHandler = new RedirectHandler() {

      @Override
      public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
        // Returning false makes a redirect response count as the final response instead of being
        // followed.
        return false;
      }

      @Override
      public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
        return null;
      }
    };

    INSTANCE.httpRequester = new HttpRequester(redirectHandler);
    INSTANCE.context = context;
    deviceMonitors.getNetworkMonitor().registerNetworkMonitorListener(INSTANCE);
  }
  
  @Override
  public void onNetworkStateChanged(final boolean deviceConnected) {
    if (deviceConnected) {
      SafeAsyncTask<Void, Void> asyncTask = new SafeAsyncTask<Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
          reportOfflineEvents();
          return null;
        }
      };

      asyncTask.execute();
    }
  }
  
  private void reportOfflineEvents() {
    try {
      List<OfflineEvent> allOfflineEvents = PersistenceClient.getOfflineEventDAO().getOfflineEvents();
      for (OfflineEvent offlineEvent : allOfflineEvents) {
        try {
          httpRequester.performGet(context, offlineEvent.getUrl(), null);
          LOGGER.d("Event reported successfully at URL: " + offlineEvent.getUrl());
          // The row is deleted only after performGet returns without throwing, so an event that
          // fails to send stays stored for the next connection.
          PersistenceClient.getOfflineEventDAO().delete(offlineEvent);
        } catch (HttpRequesterException e) {
          LOGGER.e("Could not report offline event at URL: " + offlineEvent.getUrl(), e);
        }
      }
    } catch (DAOException e) {
      // A DAOException from loading the list or from deleting one event ends the whole pass, and
      // the events not yet sent stay stored.
      LOGGER.e("Cannot perform database operation.", e);
    }
  }
}
