/*
 * Saves and looks up resource rows in the SQLite "resource" table, each linking an ad ID and an
 * orginal_url to a local_file path. The lookup matches both ad ID and URL and returns null when
 * nothing is stored. add inserts one row, and deleteResourcesForAd removes all rows for an ad.
 * None of these methods is synchronized, unlike the cache DAO's.
 */
package com.garvevo.mobilesdk.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.Resource;
import com.garvevo.mobilesdk.persistence.DAOException;
import com.garvevo.mobilesdk.persistence.ResourceDAO;

public class SqlResouceDAO implements ResourceDAO
{
	private static GarvevoLogger LOGGER = GarvevoLogger.getInstance(SqlResouceDAO.class);

	private SQLiteOpenHelper sqLiteOpenHelper;

	public SqlResouceDAO(SQLiteOpenHelper sqLiteOpenHelper)
	{
		super();
		this.sqLiteOpenHelper = sqLiteOpenHelper;
	}

	@Override
	public Resource geResourceForURL(Ad ad, String originalURL) throws DAOException
	{
		Resource resource = null;

		Cursor resourceCursor = null;

		try
		{
			// The ad ID goes into the clause text while the URL is bound as the ? argument; if
			// several rows match, the lowest _id wins.
			String query = "adid=" + ad.getId() + " AND orginal_url = ?";

			resourceCursor = sqLiteOpenHelper.getReadableDatabase().query(true, "resource", null, query, new String[] { String.valueOf(originalURL) }, null, null, "_id", null);

			if (resourceCursor.moveToFirst())
			{
				resource = ObjectMapper.mapResource(resourceCursor);
			}
		}
		catch (Exception e)
		{
			throw new DAOException("Failed to get Resource.", e);
		}
		finally
		{
			if (resourceCursor != null)
			{
				resourceCursor.close();
			}
		}

		// Logs whether a row was found, e.g. "Found resource false for: 7, url: ..." when nothing
		// matched.
		LOGGER.d("Found resource " + (resource != null) + " for: " + ad.getId() + ", url: " + originalURL);

		return resource;
	}

	@Override
	public void add(Resource entity) throws DAOException
	{
		try
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put("adid", entity.getAdId());
			contentValues.put("orginal_url", entity.getOrginalUrl());
			contentValues.put("local_file", entity.getLocalPath());

			// insertOrThrow throws on failure instead of returning -1, so a failed insert surfaces
			// as DAOException.
			sqLiteOpenHelper.getWritableDatabase().insertOrThrow("resource", null, contentValues);

			LOGGER.d("Saving resource for ad: " + entity.getAdId() + ", orginal: " + entity.getOrginalUrl());
		}
		catch (Exception e)
		{
			throw new DAOException("Failed to create resource.", e);
		}
	}

	@Override
	public void deleteResourcesForAd(Ad ad) throws DAOException
	{
		try
		{
			// delete returns the number of rows removed; zero when the ad had no resources, which
			// is not treated as an error.
			int deletedResources = sqLiteOpenHelper.getWritableDatabase().delete("resource", "adid=" + ad.getId(), null);

			LOGGER.d(deletedResources + " resources for ad [id: " + ad.getId() + "] have been deleted");
		}
		catch (Exception e)
		{
			throw new DAOException("Failed to delete resource.", e);
		}
	}
}
