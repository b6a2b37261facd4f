/*
 * Owns the SQLite file cache.db at schema version 4 and creates its four tables: cache, ads,
 * offline_events and resource, plus an index on resource by adid and orginal_url. SQLiteOpenHelper
 * calls onCreate for a new file and onUpgrade when the stored version is lower. onUpgrade runs the
 * migration steps in ascending order, so each step builds on the last. The DAOs receive this
 * manager and open the database through it, so every column they read or write must match the
 * statements defined here.
 */
package com.garvevo.mobilesdk.persistence.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.Cache;
import com.garvevo.mobilesdk.model.internal.MediationAction;
import com.garvevo.mobilesdk.persistence.metadata.CacheMetadata;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Sqlite database manager
 *
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cache.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, passing the
     * stored version as oldVersion.
     */
    private static final int DATABASE_VERSION = 4;

    private static final String SQL_CREATE_CACHE_TABLE =
            "CREATE TABLE " + CacheMetadata.TABLE_NAME + " ("
                    + CacheMetadata._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + CacheMetadata.PLACEMENT_ID + " TEXT);";
    /**
     * Ads point to their cache through cache_id without a declared foreign key, so removing a
     * cache row does not remove its ads in the database. mediation_action defaults to the
     * CALL_AGAIN constant name, the same default the version-2 step adds.
     */
    private static final String SQL_CREATE_AD_TABLE =
            "CREATE TABLE ads ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "type TEXT, "
                    + "status TEXT, "
                    + "animation TEXT, "
                    + "cache_id INTEGER, "
                    + "html_content TEXT, "
                    + "html_uri TEXT, "
                    + "refresh_interval INTEGER, "
                    + "resources_path TEXT, "
                    + "timestamp INTEGER, "
                    + "expiration_date INTEGER, "
                    + "allow_offline_display INTEGER, "
                    + "ad_count_url TEXT DEFAULT NULL, "
                    + "delivery_id TEXT DEFAULT NULL, "
                    + "manifest_url TEXT DEFAULT NULL, "
                    + "mediation_partner TEXT DEFAULT NULL, "
                    + "cache_size INTEGER,"
                    + "mediation_action TEXT DEFAULT '" + MediationAction.CALL_AGAIN + "', "
                    + "failed_mediation_providers TEXT DEFAULT NULL);";
    private static final String SQL_CREATE_OFFLINE_EVENTS_TABLE =
            "CREATE TABLE offline_events ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "url TEXT, "
                    + "timestamp INTEGER DEFAULT 0, "
                    + "type TEXT);";
    /**
     * The index created in onCreate covers adid and orginal_url, so lookups by ad and URL can use
     * it.
     */
    private static final String SQL_CREATE_RESOURCE_TABLE =
            "CREATE TABLE resource ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "orginal_url TEXT, "
                    + "adid INTEGER DEFAULT 0, "
                    + "local_file TEXT);";

    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(DatabaseManager.class);
    private SQLiteDatabase db;
    private Context context;

    public DatabaseManager(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Only the application context is kept, so the manager does not hold a reference to an
        // Activity passed in.
        this.context = context.getApplicationContext();
    }

    /*
     * (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        this.db = db;
        LOGGER.d("onCreate() called.");
        this.db.execSQL(SQL_CREATE_CACHE_TABLE);
        this.db.execSQL(SQL_CREATE_AD_TABLE);
        this.db.execSQL(SQL_CREATE_OFFLINE_EVENTS_TABLE);
        this.db.execSQL(SQL_CREATE_RESOURCE_TABLE);
        this.db.execSQL("CREATE INDEX RESOURCE_INDEX ON resource (adid, orginal_url);");
    }

    /**
     * Migrates step by step from older versions; drops and recreates all tables when no migration applies.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        LOGGER.d(MessageFormat.format("Updating caching database from version {0} to {1}.",
                oldVersion, newVersion));
        // dbPresent records whether any migration step ran. With DATABASE_VERSION 4 the helper
        // calls this method only for oldVersion below 4, so the oldVersion < 4 step always runs.
        // The drop-and-recreate branch is reached only if the version is raised without a matching
        // step.
        boolean dbPresent = false;
        // The steps are separate ifs, not else-branches, so a version-1 database gains the two
        // mediation columns here and then passes through the version-3 and version-4 steps in
        // turn.
        if (oldVersion < 2) {
            LOGGER.d("Adding mediation action column to ads table.");
            db.execSQL("ALTER TABLE ads ADD COLUMN mediation_action TEXT DEFAULT '" + MediationAction.CALL_AGAIN + "';");
            db.execSQL("ALTER TABLE ads ADD COLUMN failed_mediation_providers TEXT DEFAULT NULL;");
            dbPresent = true;
        }
        if (oldVersion < 3){
        	migrateToDB3(db, oldVersion, newVersion);
        	dbPresent = true;
        }
        if (oldVersion < 4){
        	migrateToDB4(db, oldVersion, newVersion);
        	dbPresent = true;
        }
        if (!dbPresent) {
            // Everything is dropped first because onCreate issues plain CREATE TABLE and CREATE
            // INDEX statements, which fail if those objects already exist.
            LOGGER.w("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data and recreate the databse.");
            db.execSQL("DROP TABLE IF EXISTS " + CacheMetadata.TABLE_NAME + ";");
            db.execSQL("DROP TABLE IF EXISTS ads;");
            db.execSQL("DROP TABLE IF EXISTS offline_events;");
            db.execSQL("DROP INDEX RESOURCE_INDEX;");
            db.execSQL("DROP TABLE IF EXISTS resource;");
            onCreate(db);
        }
    }
    
    /**
     * Drops and recreates all four tables, which discards every cached ad, cache, offline event
     * and resource row. The statements are plain DROP TABLE, so each table must exist when this
     * runs.
     */
    private void migrateToDB4(SQLiteDatabase db, int oldVersion, int newVersion) {
    	LOGGER.d("Replacing old cache structure to the new one: dropping old entries from cache.");
    
    	db.execSQL("DROP TABLE ads;");
    	db.execSQL("DROP TABLE "+CacheMetadata.TABLE_NAME+";");
    	db.execSQL("DROP TABLE offline_events;");
        db.execSQL("DROP TABLE resource;");
       
        db.execSQL(SQL_CREATE_CACHE_TABLE);
        db.execSQL(SQL_CREATE_AD_TABLE);
        db.execSQL(SQL_CREATE_OFFLINE_EVENTS_TABLE);
        db.execSQL(SQL_CREATE_RESOURCE_TABLE);
    }

    
    /**
     * Converts each old cache row, identified by domain, alias, network id and subnetwork id, into
     * a row keyed by a single placement id built by Cache.buildPlacemetID. The old rows are read
     * into memory first because the table is dropped and recreated afterwards.
     */
    private void migrateToDB3(SQLiteDatabase db, int oldVersion, int newVersion) {
    	LOGGER.d("Replacing old cache structure to the new one, based on a single placement identifier.");
    	
    	//this is a simple migration of the former network/subnetwork/alias to placement id.
    	
    	List<Cache> allCache = new ArrayList<Cache>();
    	Cursor cacheCursor = null;
        try {
			cacheCursor = db.query(true,CacheMetadata.TABLE_NAME,/*columns*/null,/*selection*/null, /*selectionArgs*/null, /*groupBy*/null, /*having*/null, /*orderBy*/ CacheMetadata._ID, null);
			// On an empty table moveToFirst returns false, so nothing is collected and only the
			// table rebuild below takes effect.
			if (cacheCursor.moveToFirst()){
				do{
					long id = cacheCursor.getInt(cacheCursor.getColumnIndex(CacheMetadata._ID));
					String alias = cacheCursor.getString(cacheCursor.getColumnIndex("alias"));
					String domain = cacheCursor.getString(cacheCursor.getColumnIndex("domain"));
					int netId = cacheCursor.getInt(cacheCursor.getColumnIndex("network_id"));
					int subNetId = cacheCursor.getInt(cacheCursor.getColumnIndex("subnetwork_id"));
					
					Cache cache = new Cache(Cache.buildPlacemetID(domain,alias, netId, subNetId));
					cache.setId(id);
					allCache.add(cache);
				}while (cacheCursor.moveToNext());
			}
		} finally {
			if (cacheCursor != null)
				cacheCursor.close();
		}
        
        //drop and create the cache table
        
        db.execSQL("DROP TABLE "+CacheMetadata.TABLE_NAME+";");
        // The new table has only _id and placement_ID, so the old network columns are gone after
        // this point; that is why every row was read above.
        db.execSQL(SQL_CREATE_CACHE_TABLE);
        
        //Insert the cache entries with the new ID!
        for (Cache cache:allCache){
        	ContentValues contentValues = new ContentValues();
        	contentValues.put(CacheMetadata.PLACEMENT_ID, cache.getPlacementId());
        	
        	long oldId = cache.getId();
        	// Rows get fresh AUTOINCREMENT ids, so ads still pointing at the old id are moved to
        	// the new one. Example: an old cache with id 7 that is reinserted as id 1 makes every
        	// ads row with cache_id 7 read cache_id 1. insertOrThrow raises an exception on
        	// failure instead of returning -1.
        	long newId = db.insertOrThrow(CacheMetadata.TABLE_NAME, null, contentValues);
        	
        	//Update the ads entries to the new id
        	ContentValues adsValues = new ContentValues();
        	adsValues.put("cache_id", newId);
        	db.update("ads", adsValues, "cache_id = "+oldId, null);
        }
	}
    
    @Override
    public void close() {
        super.close();
    }

}
