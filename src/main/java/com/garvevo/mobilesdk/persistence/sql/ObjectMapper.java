/*
 * Turns the current row of a Cursor into an Ad, Resource, Cache or OfflineEvent by reading each
 * column by name. The caller's query must therefore include those columns, and the cursor must
 * already be positioned on a row. The encodings mirror what SqlAdDAO writes: enum constant names
 * as text, -1 for a missing refresh interval, and 0 or 1 for the offline flag. None of the methods
 * moves or closes the cursor.
 */
package com.garvevo.mobilesdk.persistence.sql;

import android.database.Cursor;

import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdStatus;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.Cache;
import com.garvevo.mobilesdk.model.internal.MediationAction;
import com.garvevo.mobilesdk.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.model.internal.OfflineEvent;
import com.garvevo.mobilesdk.model.internal.OfflineEventType;
import com.garvevo.mobilesdk.model.internal.Resource;
import com.garvevo.mobilesdk.persistence.metadata.CacheMetadata;

/**
 * Maps cursor rows to model objects
 */
public class ObjectMapper {

  private final static GarvevoLogger LOGGER = GarvevoLogger.getInstance(ObjectMapper.class);

  public static Ad mapAd(Cursor cursor) {
    Ad ad = new Ad();
    ad.setId(cursor.getInt(cursor.getColumnIndex("_id")));
    // Status, type, mediation partner and mediation action are parsed inside try blocks. A null
    // column leaves the field unset, and an unrecognised value is logged and skipped, so one bad
    // column does not stop the rest of the row from loading.
    String adStatus = cursor.getString(cursor.getColumnIndex("status"));
    if (adStatus != null) {
      try {
        AdStatus status = AdStatus.valueOf(adStatus);
        ad.setAdStatus(status);
      } catch (Exception e) {
        LOGGER.w("Invalid ad status: " + adStatus);
      }
    }
    String adType = cursor.getString(cursor.getColumnIndex("type"));
    if (adType != null) {
      try {
        AdType type = AdType.valueOf(adType);
        ad.setAdType(type);
      } catch (Exception e) {
        LOGGER.w("Invalid ad type: " + adType);
      }
    }

    String mediationPartner = cursor.getString(cursor.getColumnIndex("mediation_partner"));
    if (mediationPartner != null){
      try {
        MediationPartnerId partnerId = MediationPartnerId.create(mediationPartner);
        ad.setMediationPartnerId(partnerId);
      } catch (Exception e) {
        LOGGER.w("Invalid ad type: " + mediationPartner);
      }
    }
    String mediationAction = cursor.getString(cursor.getColumnIndex("mediation_action"));
    if ( mediationAction != null) {
      try {
        ad.setMediationAction(MediationAction.valueOf(mediationAction));
      } catch (Exception e) {
        LOGGER.w("Invalid mediation action: " + mediationAction);
      }
    }
    String animationText = cursor.getString(cursor.getColumnIndex("animation"));
    // Animation is parsed without such a guard. AdAnimation.valueOf throws
    // IllegalArgumentException for text that matches no constant, and that exception reaches the
    // caller.
    ad.setAnimation(animationText == null ? null : AdAnimation.valueOf(animationText));
    ad.setCacheId(cursor.getInt(cursor.getColumnIndex("cache_id")));
    // Every ad read from storage is marked cacheable.
    ad.setCacheable(true);
    ad.setHtml5Content(cursor.getString(cursor.getColumnIndex("html_content")));
    int refreshInterval = cursor.getInt(cursor.getColumnIndex("refresh_interval"));
    // SqlAdDAO stores a null interval as -1, so it becomes null again here; for example, 30 stays
    // 30 and -1 becomes null.
    ad.setRefreshInterval(refreshInterval == -1 ? null : refreshInterval);
    ad.setResourcesPath(cursor.getString(cursor.getColumnIndex("resources_path")));
    ad.setTimeStamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
    ad.setExpirationDate(cursor.getLong(cursor.getColumnIndex("expiration_date")));
    int allowOfflineDisplay = cursor.getInt(cursor.getColumnIndex("allow_offline_display"));
    // Any non-zero value counts as true, which matches the 1 or 0 written by SqlAdDAO.
    ad.setAllowOfflineDisplay(allowOfflineDisplay != 0);
    ad.setHmlURI(cursor.getString(cursor.getColumnIndex("html_uri")));
    ad.setViewEvent(cursor.getString(cursor.getColumnIndex("ad_count_url")));
    ad.setDeliveryID(cursor.getString(cursor.getColumnIndex("delivery_id")));
    ad.setCacheSize(cursor.getInt(cursor.getColumnIndex("cache_size")));
    ad.setManifestUrl(cursor.getString(cursor.getColumnIndex("manifest_url")));
    ad.setFailedMediationProvidersCSV(cursor.getString(cursor.getColumnIndex("failed_mediation_providers")));
    return ad;
  }

  public static Resource mapResource(Cursor cursor) {
    return new Resource(cursor.getInt(cursor.getColumnIndex("adid")),
                            cursor.getString(cursor.getColumnIndex("orginal_url")),
                            cursor.getString(cursor.getColumnIndex("local_file")));

  }

  public static Cache mapCache(Cursor cursor) {
    Cache cache = new Cache(cursor.getString(cursor.getColumnIndex(CacheMetadata.PLACEMENT_ID)));
	cache.setId(cursor.getInt(cursor.getColumnIndex(CacheMetadata._ID)));
	return cache;
  }

  public static OfflineEvent mapOfflineEvent(Cursor cursor) {
	  OfflineEvent offlineEvent = new OfflineEvent();
	offlineEvent.setId(cursor.getLong(cursor.getColumnIndex("_id")));
	// The type column must hold an OfflineEventType constant name. Enum.valueOf throws
	// IllegalArgumentException for any other text and NullPointerException for a null column.
	offlineEvent.setOfflineEventType(OfflineEventType.valueOf(cursor.getString(cursor.getColumnIndex("type"))));
	offlineEvent.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
	offlineEvent.setUrl(cursor.getString(cursor.getColumnIndex("url")));
	return offlineEvent;
}

}
