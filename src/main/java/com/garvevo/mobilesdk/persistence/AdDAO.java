package com.garvevo.mobilesdk.persistence;

import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.Cache;

import java.util.List;

/**
 * Ad DAO interface
 */
public interface AdDAO {

  /**
   * Stores a new ad in the given cache; the returned ad has its id.
   */
  Ad createAd(Ad newAd, Cache cache) throws DAOException;

  void update(Ad ad) throws DAOException;

  void deleteAd(Ad ad) throws DAOException;

  List<Ad> getAds(Cache cache) throws DAOException;

  /**
   * Counts only the given cache's ads; getAds() with no argument spans all caches.
   */
  int getAdCount(Cache cache) throws DAOException;

  /**
   * The oldest ad of the cache stored before the timestamp, or null.
   */
  Ad getAdBeforeTimestamp(Cache cache, long timestamp, boolean onlyOffline) throws DAOException;

  /**
   * All ads of all caches.
   */
  List<Ad> getAds() throws DAOException;
}
