/*
 * Decides for each tracking URL whether to send it now or store it for later. A private network
 * listener mirrors connectivity into hasNetwork. trackOrReportURL sends the URL on a background
 * task when connected and otherwise stores it as an OfflineEvent through the DAO. If sending
 * throws or the server answers with anything but 200, the task stores the URL instead. destroy
 * detaches the listener, after which hasNetwork keeps its last value.
 */
package com.garvevo.mobilesdk.offlinetracking;

import android.content.Context;

import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequesterException;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.OfflineEvent;
import com.garvevo.mobilesdk.model.internal.OfflineEventType;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.persistence.DAOException;
import com.garvevo.mobilesdk.persistence.OfflineEventDAO;
import com.garvevo.mobilesdk.persistence.PersistenceClient;
import com.garvevo.mobilesdk.view.internal.SafeAsyncTask;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;

public class OfflineTrackingService {
  private static final GarvevoLogger LOG = GarvevoLogger.getInstance(OfflineTrackingService.class);

  private OfflineEventDAO offlineEventDAO;
  private NetworkMonitor networkMonitor;
  /**
   * Atomic because network callbacks write it while callers and the background send task read it.
   */
  private AtomicBoolean hasNetwork;

  private NetworkMonitor.NetworkMonitorListener networkMonitorListener = new NetworkMonitor.NetworkMonitorListener() {
    @Override
    public void onNetworkStateChanged(boolean deviceConnected) {
      hasNetwork.set(deviceConnected);
    }
  };

  public OfflineTrackingService(NetworkMonitor networkMonitor) {
    hasNetwork = new AtomicBoolean();
    offlineEventDAO = PersistenceClient.getOfflineEventDAO();
    this.networkMonitor = networkMonitor;
    networkMonitor.registerNetworkMonitorListener(networkMonitorListener);
    // Seeds the flag from the monitor's current state. Until the listener fires, this value
    // decides between sending and storing.
    hasNetwork.set(networkMonitor.isDeviceConnected());
  }

  public void trackOrReportURL(Context ctx, String url) {
    if (hasNetwork.get()) {
      // The arguments go in as url then ctx, and ReportEventTask casts them back in that order.
      new ReportEventTask().execute(url, ctx);
    } else {
      trackURL(url);
    }
  }

  public void trackURL(String url) {
    trackURL(url, false);
  }

  private void trackURL(String url, boolean reportFailed) {
    try {
      // Through the public overload, a URL is stored only while offline. The failed-send path
      // passes reportFailed so the URL is stored even when hasNetwork is true.
      if (reportFailed || !hasNetwork.get()) {
        long timestamp = System.currentTimeMillis();
        OfflineEvent offlineEvent = null;
        // The type comes from the first event name found in the URL, checked in the order VIEW,
        // CLICK, LINK, PERF. A URL containing both the VIEW and CLICK names is saved as VIEW, and
        // one containing none of the names is not saved at all.
        if (url.contains(OfflineEventType.VIEW.getEventName())) {
          offlineEvent = new OfflineEvent();
          offlineEvent.setUrl(url);
          offlineEvent.setTimestamp(timestamp);
          offlineEvent.setOfflineEventType(OfflineEventType.VIEW);
        } else if (url.contains(OfflineEventType.CLICK.getEventName())) {
          offlineEvent = new OfflineEvent();
          offlineEvent.setUrl(url);
          offlineEvent.setTimestamp(timestamp);
          offlineEvent.setOfflineEventType(OfflineEventType.CLICK);
        } else if (url.contains(OfflineEventType.LINK.getEventName())) {
          offlineEvent = new OfflineEvent();
          offlineEvent.setUrl(url);
          offlineEvent.setTimestamp(timestamp);
          offlineEvent.setOfflineEventType(OfflineEventType.LINK);
        } else if (url.contains(OfflineEventType.PERF.getEventName())) {
          offlineEvent = new OfflineEvent();
          offlineEvent.setUrl(url);
          offlineEvent.setTimestamp(timestamp);
          offlineEvent.setOfflineEventType(OfflineEventType.PERF);
        }
        if (offlineEvent != null) {
          try {
            // The returned object replaces the local one, so the log shows what the DAO saved.
            offlineEvent = offlineEventDAO.save(offlineEvent);
            LOG.d("Offline event saved: " + offlineEvent.toString());
          } catch (DAOException e) {
            LOG.e("Failed to track offline event.", e);
          }
        }
      }
    } catch (Exception e) {
      LOG.e("Failed to track offline event.", e);
    }
  }

  public void destroy() {
    networkMonitor.removeNetworkMonitorListener(networkMonitorListener);
  }

  private class ReportEventTask extends SafeAsyncTask<Object, Void> {
    @Override
    protected Void doInBackground(Object... params) {
      String url = (String) params[0];
      Context ctx = (Context) params[1];
      try {
        HttpRequester httpRequester = new HttpRequester();
        HttpResponse response = httpRequester.performGet(ctx, url, null);
        if (response.getStatusLine().getStatusCode() == 200) {
          LOG.d("Event reported successfully at URL: " + url);
        } else {
          // Throwing here sends non-200 answers into the same catch as network errors, so both end
          // up stored.
          throw new HttpRequesterException("Request failed: " + response.getStatusLine().getStatusCode() + ": "
              + response.getStatusLine().getReasonPhrase());
        }
      } catch (Exception e) {
        LOG.e("Failed to report ad count.", e);
        // Stored even while still connected, so it is sent again on the next connection.
        trackURL(url, true);
      }
      return null;
    }
  }
}
