package com.garvevo.mobilesdk.persistence;

import com.garvevo.mobilesdk.model.internal.OfflineEvent;

import java.util.List;

/**
 * Offline event DAO interface
 */
public interface OfflineEventDAO {

  /**
   * Stores the event; the returned event has its id.
   */
  OfflineEvent save(OfflineEvent offlineEvent) throws DAOException;

  /**
   * SqlOfflineEventDAO returns them oldest first by timestamp, or an empty list when none are
   * stored.
   */
  List<OfflineEvent> getOfflineEvents() throws DAOException;

  void delete(OfflineEvent offlineEvent) throws DAOException;
}
