package com.garvevo.mobilesdk.bridge.mraid.w3ccalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date conversions of the calendar bridge: W3C (ISO 8601) strings from the page in, RFC 5545 UTC
 * date-times out.
 */
public class CalendarUtils {

	/**
	 * The Z is a literal, so it is only correct because the formatter below is set to UTC; 14:30
	 * at +02:00 gives T123000Z.
	 */
	private static final String RFC5545_PATTERN = "yyyyMMdd'T'HHmmss'Z'";
	private static final String[] ISO8601_PATTERNS = {
		"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ",
		"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"
	};

	public static String fromCalendarToRFC5545(Calendar calendar) {
		// A new formatter is made on every call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat(RFC5545_PATTERN, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(calendar.getTime());
	}

	/**
	 * Parses an ISO 8601 date or date-time; a trailing Z or an offset with a colon is accepted.
	 */
	public static Calendar fromISO8601(String text) throws ParseException {
		// Rewrites the offset into the form pattern Z accepts: a trailing Z becomes +0000 and
		// +02:00 becomes +0200.
		String normalized = text.trim().replaceAll("Z$", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
		// Longer patterns are tried first. Non-lenient parsing rejects a 13th month instead of
		// rolling it over, and patterns without an offset are read in the device's default time
		// zone.
		for (String pattern : ISO8601_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			try {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(format.parse(normalized));
				return calendar;
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		throw new ParseException("Not an ISO 8601 date: " + text, 0);
	}
}
