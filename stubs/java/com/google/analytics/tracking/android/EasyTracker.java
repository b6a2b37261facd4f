package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's EasyTracker (served by no registry; a plain stand-in that
 * sends nothing): one tracker per process that keeps the fields set on it, takes the tracking id
 * from the string resource ga_trackingId when there is one, and logs each hit (tag "GAV3") with
 * the kept fields and the hit's own parameters.
 */
public class EasyTracker implements Tracker {

    private static EasyTracker instance;

    private final Map<String, String> fields = new HashMap<String, String>();

    private EasyTracker(Context context) {
        int id = context.getResources().getIdentifier("ga_trackingId", "string", context.getPackageName());
        if (id != 0) {
            fields.put("&tid", context.getString(id));
        }
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker(context);
        }
        return instance;
    }

    @Override
    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    @Override
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        Log.i("GAV3", "Hit: " + hit);
    }
}
