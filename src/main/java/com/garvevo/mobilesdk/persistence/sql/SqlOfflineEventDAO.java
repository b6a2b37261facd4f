/*
 * Keeps offline tracking events as rows of offline_events through the given SQLiteOpenHelper. save
 * inserts a row and writes its row id back into the event, getOfflineEvents reads every row, and
 * delete removes a row by that id. Each method is synchronized on the DAO and turns any exception,
 * SQLite errors and a null event alike, into a DAOException.
 */
package com.garvevo.mobilesdk.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.OfflineEvent;
import com.garvevo.mobilesdk.persistence.DAOException;
import com.garvevo.mobilesdk.persistence.OfflineEventDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the "offline_events" table: tracking URLs kept while the device was offline.
 */
public class SqlOfflineEventDAO implements OfflineEventDAO {
  private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(SqlOfflineEventDAO.class);

  private SQLiteOpenHelper sqlLiteOpenHelper;

  public SqlOfflineEventDAO(SQLiteOpenHelper sqlLiteOpenHelper) {
    this.sqlLiteOpenHelper = sqlLiteOpenHelper;
  }

  @Override
  public synchronized OfflineEvent save(OfflineEvent offlineEvent) throws DAOException {
    try {
      ContentValues contentValues = new ContentValues();
      contentValues.put("url", offlineEvent.getUrl());
      contentValues.put("timestamp", offlineEvent.getTimestamp());
      // Stores the enum's name(), or NULL when the event has no type.
      contentValues.put("type", offlineEvent.getOfflineEventType() == null ? null
          : offlineEvent.getOfflineEventType().name());
      // insertOrThrow throws on failure instead of returning -1, so a saved event does not get -1
      // as its id.
      long id = sqlLiteOpenHelper.getWritableDatabase().insertOrThrow("offline_events", null, contentValues);
      offlineEvent.setId(id);
      return offlineEvent;
    } catch (Exception e) {
      throw new DAOException("Failed to save offline event.", e);
    }
  }

  @Override
  public synchronized List<OfflineEvent> getOfflineEvents() throws DAOException {
    Cursor cursor = null;
    try {
      List<OfflineEvent> events = new ArrayList<OfflineEvent>();
      // All columns, no filter, ascending by timestamp: the oldest event comes first.
      cursor = sqlLiteOpenHelper.getReadableDatabase().query("offline_events", null, null, null, null, null,
          "timestamp");
      while (cursor.moveToNext()) {
        events.add(ObjectMapper.mapOfflineEvent(cursor));
      }
      return events;
    } catch (Exception e) {
      throw new DAOException("Failed to read offline events.", e);
    } finally {
      // Closed on success and on failure alike; the cursor is still null if the query itself
      // threw.
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  @Override
  public synchronized void delete(OfflineEvent offlineEvent) throws DAOException {
    try {
      // Matches the row id set by save; an id with no row deletes nothing, raises no error and is
      // still logged.
      sqlLiteOpenHelper.getWritableDatabase().delete("offline_events", "_id = ?",
          new String[] { String.valueOf(offlineEvent.getId()) });
      LOGGER.d("Offline event deleted: " + offlineEvent.getId());
    } catch (Exception e) {
      throw new DAOException("Failed to delete offline event.", e);
    }
  }
}
