/*
 * Shared US-locale pattern for ISO 8601 timestamps with a numeric zone offset.
 */
package com.selvivex.lib;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    public static final SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

}
