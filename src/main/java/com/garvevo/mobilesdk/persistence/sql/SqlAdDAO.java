/*
 * Stores ads in the ads table of the database reached through the given SQLiteOpenHelper, ties
 * each row to a cache by its cache_id, and reads rows back through ObjectMapper. Every public
 * method is synchronized on the DAO instance, so calls through one instance never overlap. Every
 * failure, including a mapping error, is rethrown as DAOException with the original as its cause.
 * Create and update share mapContentValues, so both store the same columns in the same encoding.
 */
package com.garvevo.mobilesdk.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.Cache;
import com.garvevo.mobilesdk.persistence.AdDAO;
import com.garvevo.mobilesdk.persistence.DAOException;

import java.util.ArrayList;
import java.util.List;

/**
 * Sqlite implementation for {@link AdDAO}
 * 
 * 
 */
public class SqlAdDAO implements AdDAO {

  private static GarvevoLogger LOGGER = GarvevoLogger.getInstance(SqlAdDAO.class);

  private SQLiteOpenHelper sqlLiteOpenHelper;

  /**
   * Creates a new SQL based AdDAO
   * 
   * @param sqlLiteOpenHelper
   *          a connection to an sqlLite-DB
   */
  public SqlAdDAO(SQLiteOpenHelper sqlLiteOpenHelper) {
    this.sqlLiteOpenHelper = sqlLiteOpenHelper;
  }

  @Override
  public synchronized Ad createAd(Ad newAd, Cache cache) throws DAOException {
    try {
      ContentValues contentValues = new ContentValues();
      // cache_id is set only here and mapContentValues never writes it, so update leaves an ad in
      // the cache it was created in.
      contentValues.put("cache_id", cache.getId());
      mapContentValues(newAd, contentValues);
      long id =
          sqlLiteOpenHelper.getWritableDatabase().insertOrThrow("ads", null,
              contentValues);
      newAd.setId(id);
      newAd.setCacheId(cache.getId());
      return newAd;
    } catch (Exception e) {
      throw new DAOException("Failed to create ad.", e);
    }

  }

  /**
   * Writes every ad column except _id and cache_id. Enums are stored by constant name, null stays
   * NULL, a null refresh interval becomes -1, and the offline flag becomes 1 or 0;
   * ObjectMapper.mapAd reverses each of these.
   */
  private void mapContentValues(Ad ad, ContentValues contentValues) {
    contentValues.put("status", ad.getAdStatus() == null ? null : ad.getAdStatus()
        .name());
    AdAnimation adAnimation = ad.getAnimation();
    contentValues.put("animation", adAnimation == null ? null : adAnimation.name());
    contentValues.put("type", ad.getAdType() == null ? null : ad.getAdType().name());
    contentValues.put("html_content", ad.getHtml5Content());
    contentValues.put("refresh_interval", ad.getRefreshInterval() == null ? -1 : ad
        .getRefreshInterval());
    contentValues.put("resources_path", ad.getResourcesPath());
    contentValues.put("timestamp", ad.getTimeStamp());
    contentValues.put("expiration_date", ad.getExpirationDate());
    contentValues.put("allow_offline_display", ad.isAllowOfflineDisplay() ? 1 : 0);
    contentValues.put("html_uri", ad.getHtmlURI());
    contentValues.put("ad_count_url", ad.getViewEvent());
    contentValues.put("delivery_id", ad.getDeliveryID());
    contentValues.put("manifest_url", ad.getManifestUrl());
    contentValues.put("mediation_partner", 
		ad.getMediationPartnerId() == null ? null: ad.getMediationPartnerId().getPartnerName());
    contentValues.put("cache_size", ad.getCacheSize());
    contentValues.put("mediation_action", ad.getMediationAction() != null ? ad.getMediationAction().name(): null);
    contentValues.put("failed_mediation_providers", ad.getFailedMediationProvidersCSV());
  }

  @Override
  public synchronized void update(Ad forupdateAd) throws DAOException {
    try {
      ContentValues contentValues = new ContentValues();
      mapContentValues(forupdateAd, contentValues);
      // Matches the row by _id. If no row has that id, nothing changes and no error is raised.
      sqlLiteOpenHelper.getWritableDatabase().update("ads", contentValues,
          "_id = " + forupdateAd.getId(), null);
    } catch (Exception e) {
      throw new DAOException("Failed to create ad.", e);
    }
  }

  @Override
  public synchronized void deleteAd(Ad ad) throws DAOException {
    try {
      // Deleting an id that has no row affects nothing, and the deletion is still logged.
      sqlLiteOpenHelper.getWritableDatabase().delete("ads",
          "_id=" + ad.getId(), null);
      LOGGER.d("Ad with id: " + ad.getId() + " has been deleted");
    } catch (Exception e) {
      throw new DAOException("Failed to delete ad.", e);
    }
  }

  @Override
  public synchronized List<Ad> getAds(Cache cache) throws DAOException {
    try {
      List<Ad> ads = new ArrayList<Ad>();
      Cursor adCursor = null;
      try {
        // Ads of one cache come back ordered by _id. An empty cache gives an empty list, not null.
        adCursor =
            sqlLiteOpenHelper.getReadableDatabase().query(true, "ads",
                /*columns*/null, /*selection*/ "cache_id=" + cache.getId(),
                /*selectionArgs*/null, /*groupBy*/null, /*having*/null, /*orderBy*/"_id", null);
        if (adCursor.moveToFirst()) {
          do {
            ads.add(ObjectMapper.mapAd(adCursor));
          } while (adCursor.moveToNext());
        }
      } finally {
        if (adCursor != null)
          adCursor.close();
      }
      return ads;
    } catch (Exception e) {
      throw new DAOException("Failed to retrieve ads.", e);
    }
  }

  @Override
  public synchronized int getAdCount(Cache cache) throws DAOException {
    Cursor adCursor = null;
    try {
      adCursor =
          sqlLiteOpenHelper.getReadableDatabase().query(true, "ads",
              /*columns*/null, /*selection*/ "cache_id=" + cache.getId(), 
              /*selectionArgs*/ null, /*groupBy*/null, /*having*/null, /*orderBy*/ "_id",
              null);
      // The count comes from loading the matching rows and reading the cursor's size, so it equals
      // the number of ads getAds returns for the same cache.
      return adCursor.getCount();
    } catch (Exception e) {
      throw new DAOException("Failed to retrieve ad count.", e);
    } finally {
      if (adCursor != null)
        adCursor.close();
    }
  }

  @Override
  public synchronized Ad getAdBeforeTimestamp(Cache cache, long timestamp, boolean onlyOffline) throws DAOException {
    Cursor adCursor = null;
    try {
    	// Example: cache id 3, timestamp 1000 and onlyOffline true give cache_id=3 AND
    	// timestamp<1000 AND allow_offline_display=1. Rows are sorted by timestamp ascending, so
    	// the first row is the oldest matching ad; null means nothing matched.
    	String selection = 
		    "cache_id=" + cache.getId() 
		    + " AND "
		    + "timestamp" + "<" + timestamp
		    + (onlyOffline ? " AND allow_offline_display=1" : "");
		    
      adCursor =
          sqlLiteOpenHelper.getReadableDatabase().query(true, "ads",
              /*columns*/ null, /*selection*/ selection,
              /*selectionArgs*/null, /*groupBy*/null, /*having*/null, /*orderBy*/"timestamp", null);
      if (!adCursor.moveToFirst())
        return null;
      return ObjectMapper.mapAd(adCursor);
    } catch (Exception e) {
      throw new DAOException("Failed to retrieve ad before timestamp.", e);
    } finally {
      if (adCursor != null)
        adCursor.close();
    }
  }

  @Override
  public synchronized List<Ad> getAds() throws DAOException {
    List<Ad> ads = new ArrayList<Ad>();
    Cursor adCursor = null;
    try {
      // Reads the ads of every cache, ordered by _id, and returns an empty list when the table is
      // empty.
      adCursor =
          sqlLiteOpenHelper.getReadableDatabase().query(true, "ads",
              /*columns*/ null,/*selection*/ null,/*selectionArgs*/ null, 
              /*groupBy*/null, /*having*/null, /*orderBy*/ "_id", null);
      if (adCursor.moveToFirst()) {
        do {
          ads.add(ObjectMapper.mapAd(adCursor));
        } while (adCursor.moveToNext());
      }
    } catch (Exception e) {
      throw new DAOException("Failed to retrieve ads.", e);
    } finally {
      if (adCursor != null)
        adCursor.close();
    }
    return ads;
  }
}
