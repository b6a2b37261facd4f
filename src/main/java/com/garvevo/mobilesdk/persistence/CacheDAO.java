package com.garvevo.mobilesdk.persistence;

import com.garvevo.mobilesdk.model.internal.Cache;

import java.util.List;

/**
 * Cache DAO interface
 * 
 * 
 */
public interface CacheDAO {

  /**
   * Creates a new cache
   * 
   * @param newCache
   *          the new cache to create
   * @return the created cache. May now have an assigned ID
   * @throws DAOException
   */
  Cache createCache(Cache newCache) throws DAOException;

  /**
   * Retrieves a cache by its placement ID
   * 
   * @param placementID
   * @return the cache, or null if none found
   * @throws DAOException
   */
  Cache getCache(String placementID) throws DAOException;

  /**
   * Retrieves all caches
   * 
   * @return the list of caches holding all the entries
   */
  List<Cache> getAllCaches() throws DAOException;

  /**
   * Deletes a cache
   * 
   * @param cache
   *          the cache to delete
   * @throws DAOException
   */
  void deleteCache(Cache cache) throws DAOException;
  
}
