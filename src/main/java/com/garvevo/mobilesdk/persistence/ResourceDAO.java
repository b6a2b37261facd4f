package com.garvevo.mobilesdk.persistence;

import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.Resource;

/**
 * Resource DAO interface: the cached files of the ads.
 */
public interface ResourceDAO {

  /**
   * The resource cached for the ad from the given URL, or null.
   */
  Resource geResourceForURL(Ad ad, String originalURL) throws DAOException;

  void add(Resource resource) throws DAOException;

  /**
   * After this, geResourceForURL returns null for the ad's URLs.
   */
  void deleteResourcesForAd(Ad ad) throws DAOException;
}
