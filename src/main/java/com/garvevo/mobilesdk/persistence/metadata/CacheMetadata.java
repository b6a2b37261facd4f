package com.garvevo.mobilesdk.persistence.metadata;

import android.provider.BaseColumns;

/**
 * Metadata aggregation class for the Cache table
 * @see BaseColumns
 */
public class CacheMetadata implements BaseColumns {

  /**
   * Table name
   */
  public static final String TABLE_NAME = "cache";

  /**
   * Column name: Placement identifier.
   */
  public static final String PLACEMENT_ID = "placement_ID";


}
