package com.google.analytics.tracking.android;

import java.util.Map;

/**
 * Stand-in for Google Analytics v3's Tracker (served by no registry): keeps fields and sends hits.
 */
public interface Tracker {

    void set(String key, String value);

    void send(Map<String, String> params);
}
