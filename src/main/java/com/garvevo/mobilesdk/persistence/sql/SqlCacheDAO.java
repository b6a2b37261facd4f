/*
 * Stores cache rows keyed by placement ID in the SQLite "cache" table and reads them back as Cache
 * objects. createCache looks the placement up first and inserts only when no row exists, so
 * repeated calls for one placement return the stored row. deleteCache removes the cache's ads
 * through the injected AdDAO before deleting the cache row, inside one transaction. Every public
 * method is synchronized on the instance and wraps failures in DAOException.
 */
package com.garvevo.mobilesdk.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.Cache;
import com.garvevo.mobilesdk.persistence.AdDAO;
import com.garvevo.mobilesdk.persistence.CacheDAO;
import com.garvevo.mobilesdk.persistence.DAOException;

import java.util.ArrayList;
import java.util.List;

public class SqlCacheDAO implements CacheDAO
{
	/**
	 * Supplies the readable and writable databases; each method asks it again rather than keeping
	 * a database reference.
	 */
	private SQLiteOpenHelper sqlLiteOpenHelper;

	/**
	 * Used only by deleteCache to find and delete a cache's ads before its row goes.
	 */
	private AdDAO adDAO;

	public SqlCacheDAO(SQLiteOpenHelper sqlLiteOpenHelper, AdDAO adDAO)
	{
		super();
		this.sqlLiteOpenHelper = sqlLiteOpenHelper;
		this.adDAO = adDAO;
	}

	@Override
	public synchronized Cache createCache(Cache newCache) throws DAOException
	{
		// The lookup runs under the same lock as the insert, so two calls for one placement on
		// this instance cannot both see null and insert twice.
		Cache cache = getCache(newCache.getPlacementId());

		if (cache == null)
		{
			try
			{
				ContentValues contentValues = new ContentValues();
				contentValues.put("placement_ID", newCache.getPlacementId());

				// insertOrThrow returns the new row ID, which becomes the Cache's ID; a failed
				// insert throws and is wrapped below.
				long id = sqlLiteOpenHelper.getWritableDatabase().insertOrThrow("cache", null, contentValues);

				newCache.setId(id);
			}
			catch (Exception e)
			{
				throw new DAOException("Failed to create cache.", e);
			}
		}
		else
		{
			// Returns the stored cache instead of the argument, so the caller gets the existing
			// row's ID.
			newCache = cache;
		}

		return newCache;
	}

	@Override
	public synchronized void deleteCache(Cache entity) throws DAOException
	{
		try
		{
			// If any step throws, setTransactionSuccessful is skipped and endTransaction rolls
			// back the changes made on this database.
			sqlLiteOpenHelper.getWritableDatabase().beginTransaction();

			try
			{
				List<Ad> ads = adDAO.getAds(entity);

				for (Ad ad : ads)
				{
					adDAO.deleteAd(ad);
				}
				sqlLiteOpenHelper.getWritableDatabase().delete("cache", "_id=" + entity.getId(), null);

				sqlLiteOpenHelper.getWritableDatabase().setTransactionSuccessful();
			}
			finally
			{
				sqlLiteOpenHelper.getWritableDatabase().endTransaction();
			}
		}
		catch (Exception e)
		{
			throw new DAOException("Failed to delete cache.", e);
		}
	}

	@Override
	public synchronized List<Cache> getAllCaches() throws DAOException
	{
		try
		{
			List<Cache> allCache = new ArrayList<Cache>();
			Cursor cacheCursor = null;

			try
			{
				// Distinct query over every row, ordered by _id; an empty table leaves moveToFirst
				// false and returns an empty list.
				cacheCursor = sqlLiteOpenHelper.getReadableDatabase().query(true, "cache", null, null, null, null, null, "_id", null);

				if (cacheCursor.moveToFirst())
				{
					do
					{
						Cache cache = ObjectMapper.mapCache(cacheCursor);

						allCache.add(cache);
					}
					while (cacheCursor.moveToNext());
				}
			}
			finally
			{
				if (cacheCursor != null)
				{
					cacheCursor.close();
				}
			}

			return allCache;
		}
		catch (Exception e)
		{
			throw new DAOException("Failed to read all caches.", e);
		}
	}

	@Override
	public synchronized Cache getCache(String placementID) throws DAOException
	{
		Cursor cacheCursor = null;
		Cache cache = null;

		try
		{
			// String.valueOf turns a null placement ID into the text "null", so the bound argument
			// is never null; if several rows match, only the lowest _id is mapped.
			cacheCursor = sqlLiteOpenHelper.getReadableDatabase().query(true, "cache", null, "placement_ID=?", new String[] { String.valueOf(placementID) }, null, null, "_id", null);

			if (cacheCursor.moveToFirst())
			{
				cache = ObjectMapper.mapCache(cacheCursor);
			}
			else
			{
				cache = null;
			}
		}
		catch (Exception e)
		{
			throw new DAOException("Failed to get cache.", e);
		}
		finally
		{
			if (cacheCursor != null)
			{
				cacheCursor.close();
			}
		}

		return cache;
	}
}
