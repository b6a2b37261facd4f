package com.garvevo.mobilesdk.persistence;

import android.content.Context;

import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.persistence.sql.DatabaseManager;
import com.garvevo.mobilesdk.persistence.sql.SqlAdDAO;
import com.garvevo.mobilesdk.persistence.sql.SqlCacheDAO;
import com.garvevo.mobilesdk.persistence.sql.SqlOfflineEventDAO;
import com.garvevo.mobilesdk.persistence.sql.SqlResouceDAO;

/**
 * Offers persistence of the SDK.
 * 
 * 
 */
public class PersistenceClient {
	/**
	 * Logger.
	 */
	private static final GarvevoLogger log = GarvevoLogger
			.getInstance(PersistenceClient.class);

	private static AdDAO adDAO;
	private static CacheDAO cacheDAO;
	private static OfflineEventDAO offlineEventDAO;
	private static ResourceDAO resourceDAO;
	private static boolean connected = false;

	/**
	 * Connects the client.
	 * 
	 * @param context
	 *            a context reference, used to setup the persistence layer
	 *            environment
	 */
	public static void connect(Context context) {
		// Only the first call builds the DAOs. Later calls, even with a different context, keep
		// the existing instances, and all four DAOs share one DatabaseManager.
		if (!connected) {
			DatabaseManager dbManager = new DatabaseManager(context);
			adDAO = new SqlAdDAO(dbManager);
			// Built after adDAO because it is handed that instance; swapping these lines would
			// pass null.
			cacheDAO = new SqlCacheDAO(dbManager, adDAO);
			offlineEventDAO = new SqlOfflineEventDAO(dbManager);
			resourceDAO = new SqlResouceDAO(dbManager);
			log.d("PersistenceClient connected!");
			connected = true;
		}
	}

	/**
	 * Returns the Cache DAO
	 * 
	 * @return the cache dao
	 */
	public static CacheDAO getCacheDAO() {
		// Returns null until connect has been called, as do the other getters.
		return cacheDAO;
	}

	/**
	 * Returns the Ad DAO
	 * 
	 * @return the ad dao
	 */
	public static AdDAO getAdDAO() {
		return adDAO;
	}

	/**
	 * Returns the OfflineEventDAO
	 * 
	 * @return the OfflineEventDAO
	 */
	public static OfflineEventDAO getOfflineEventDAO() {
		return offlineEventDAO;
	}

	/**
	 * Returns the ResourceDAO
	 * 
	 * @return the ResourceDAO
	 */
	public static ResourceDAO getResourceDAO() {
		return resourceDAO;
	}

}
