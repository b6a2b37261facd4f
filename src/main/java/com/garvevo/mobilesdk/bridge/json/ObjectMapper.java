/*
 * Parses JSON strings from the bridge into ExpandProperties, ResizeProperties and
 * W3CCalendarEvent, with the calendar path handing a nested recurrence object to mapRepeatRule.
 * The helpers optString, optCalendar and optInts give null for an absent key, so unset model
 * fields stay null. Nothing is caught here: JSONException, ParseException from a date, and
 * IllegalArgumentException from an unknown enum name or color all go back to the caller.
 */
package com.garvevo.mobilesdk.bridge.json;

import android.graphics.Color;

import com.garvevo.mobilesdk.bridge.mraid.w3ccalendar.CalendarUtils;
import com.garvevo.mobilesdk.bridge.mraid.w3ccalendar.W3CCalendarEvent;
import com.garvevo.mobilesdk.bridge.mraid.w3ccalendar.W3CCalendarEventStatus;
import com.garvevo.mobilesdk.bridge.mraid.w3ccalendar.W3CCalendarRepeatRule;
import com.garvevo.mobilesdk.bridge.mraid.w3ccalendar.W3CTransparency;
import com.garvevo.mobilesdk.model.internal.ExpandProperties;
import com.garvevo.mobilesdk.model.internal.ResizeProperties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

/**
 * Maps the JSON objects the page passes through the bridge to the SDK's model classes.
 */
public class ObjectMapper {

	/**
	 * Keys: width, height, useCustomClose, useBackground, backgroundColor ("#rrggbb" or a number),
	 * backgroundOpacity (0..1). Missing keys keep the defaults; a null or empty string gives the
	 * defaults.
	 */
	public static ExpandProperties mapExpandProperties(String json) throws JSONException {
		// A null or blank string returns this object untouched, with whatever the constructor set.
		ExpandProperties properties = new ExpandProperties();
		if (json == null || json.trim().length() == 0) {
			return properties;
		}
		// Malformed JSON throws JSONException here; it is not mapped to defaults.
		JSONObject object = new JSONObject(json);
		// Width and height are set only when present; getInt throws JSONException for a value that
		// is not a number or a numeric string.
		if (object.has("width")) {
			properties.setWidth(object.getInt("width"));
		}
		if (object.has("height")) {
			properties.setHeight(object.getInt("height"));
		}
		// These two flags are set on every call: an absent key or a non-boolean value gives false.
		properties.setUseCustomClose(object.optBoolean("useCustomClose", false));
		properties.setUseBackground(object.optBoolean("useBackground", false));
		if (object.has("backgroundColor")) {
			Object color = object.get("backgroundColor");
			// A number is stored as given, while a string goes through Color.parseColor and the
			// mask removes the alpha byte, e.g. "#80FF0000" becomes 0xFF0000; an unknown color
			// string throws IllegalArgumentException.
			properties.setBackgroundColor(color instanceof Number ? ((Number) color).intValue()
					: Color.parseColor(color.toString()) & 0xFFFFFF);
		}
		if (object.has("backgroundOpacity")) {
			// The opacity is stored as read; no 0..1 range check is made here.
			properties.setBackgroundOpacity(object.getDouble("backgroundOpacity"));
		}
		return properties;
	}

	public static ResizeProperties mapResizeProperties(String json) throws JSONException {
		// There is no blank check here, unlike mapExpandProperties, so the text must be a JSON
		// object.
		JSONObject object = new JSONObject(json);
		ResizeProperties properties = new ResizeProperties();
		// optInt also falls back to the default when the value is not numeric; width and height
		// fall back to FULL_SCREEN_SIZE and the offsets to USE_PARENT_OFFSET.
		properties.setWidth(object.optInt(ResizeProperties.FIELD_WIDTH, ResizeProperties.FULL_SCREEN_SIZE));
		properties.setHeight(object.optInt(ResizeProperties.FIELD_HEIGHT, ResizeProperties.FULL_SCREEN_SIZE));
		properties.setOffsetX(object.optInt(ResizeProperties.FIELD_OFFSET_X, ResizeProperties.USE_PARENT_OFFSET));
		properties.setOffsetY(object.optInt(ResizeProperties.FIELD_OFFSET_Y, ResizeProperties.USE_PARENT_OFFSET));
		// An absent or non-boolean value gives true.
		properties.setAllowOffscrean(object.optBoolean(ResizeProperties.FIELD_ALLOW_OFFSCREEN, true));
		if (object.has(ResizeProperties.FIELD_CUSTOM_CLOSE_POSITION)) {
			// The close position is set only when the key exists; its string is parsed by
			// parseSrting.
			properties.setCustomClosePosition(ResizeProperties.ClosePosition.parseSrting(
					object.getString(ResizeProperties.FIELD_CUSTOM_CLOSE_POSITION)));
		}
		return properties;
	}

	/**
	 * Maps a W3C calendar event (MRAID 2 createCalendarEvent); dates are ISO 8601 strings.
	 */
	public static W3CCalendarEvent mapCalendarEvent(String json) throws JSONException, ParseException {
		JSONObject object = new JSONObject(json);
		W3CCalendarEvent event = new W3CCalendarEvent();
		// Absent keys and JSON nulls both leave the field null.
		event.setId(optString(object, W3CCalendarEvent.FIELD_ID));
		event.setDescription(optString(object, W3CCalendarEvent.FIELD_DESCRIPTION));
		event.setLocation(optString(object, W3CCalendarEvent.FIELD_LOCATION));
		event.setSummary(optString(object, W3CCalendarEvent.FIELD_SUMMARY));
		// Start, end and reminder are ISO 8601 strings; one bad date throws ParseException and no
		// event is returned.
		event.setStart(optCalendar(object, W3CCalendarEvent.FIELD_START));
		event.setEnd(optCalendar(object, W3CCalendarEvent.FIELD_END));
		event.setReminder(optCalendar(object, W3CCalendarEvent.FIELD_REMINDER));
		String status = optString(object, W3CCalendarEvent.FIELD_STATUS);
		if (status != null) {
			// Locale.US makes the upper-casing independent of the device locale, so a lowercase
			// name matches its upper-case constant; a name with no constant throws
			// IllegalArgumentException.
			event.setStatus(W3CCalendarEventStatus.valueOf(status.toUpperCase(Locale.US)));
		}
		String transparency = optString(object, W3CCalendarEvent.FIELD_TRANSPARENCY);
		if (transparency != null) {
			event.setTransparency(W3CTransparency.valueOf(transparency.toUpperCase(Locale.US)));
		}
		// The recurrence is read only when it is a JSON object; any other value is ignored.
		JSONObject recurrence = object.optJSONObject("recurrence");
		if (recurrence != null) {
			event.setRecurrence(mapRepeatRule(recurrence));
		}
		return event;
	}

	private static W3CCalendarRepeatRule mapRepeatRule(JSONObject object) throws JSONException, ParseException {
		W3CCalendarRepeatRule rule = new W3CCalendarRepeatRule();
		String frequency = optString(object, W3CCalendarRepeatRule.FIELD_FREQUENCY);
		if (frequency != null) {
			rule.setFrequency(W3CCalendarRepeatRule.Frequency.valueOf(frequency.toUpperCase(Locale.US)));
		}
		// An absent interval defaults to 1.
		rule.setInterval(object.optInt(W3CCalendarRepeatRule.FIELD_INTERVAL, 1));
		rule.setExpires(optCalendar(object, W3CCalendarRepeatRule.FIELD_EXPIRES));
		JSONArray exceptions = object.optJSONArray(W3CCalendarRepeatRule.FIELD_EXCEPTION_DATES);
		if (exceptions != null) {
			// The array has one slot per JSON element, and each one must parse as an ISO 8601 date
			// or the whole rule fails.
			Calendar[] dates = new Calendar[exceptions.length()];
			for (int i = 0; i < dates.length; i++) {
				dates[i] = CalendarUtils.fromISO8601(exceptions.getString(i));
			}
			rule.setExceptionDates(dates);
		}
		// Each day, week and month list stays null when its key is absent or is not an array.
		rule.setDaysInWeek(optInts(object, W3CCalendarRepeatRule.FIELD_DAYS_IN_WEEK));
		rule.setDaysInMonth(optInts(object, W3CCalendarRepeatRule.FIELD_DAYS_IN_MONTH));
		rule.setDaysInYear(optInts(object, W3CCalendarRepeatRule.FIELD_DAYS_IN_YEAR));
		rule.setWeeksInMonth(optInts(object, W3CCalendarRepeatRule.FIELD_WEEKS_IN_MONTH));
		rule.setMonthsInYear(optInts(object, W3CCalendarRepeatRule.FIELD_MONTHS_IN_YEAR));
		return rule;
	}

	private static String optString(JSONObject object, String key) {
		// isNull is true for an absent key and for JSON null, so neither reaches optString and
		// both return null.
		return object.isNull(key) ? null : object.optString(key, null);
	}

	private static Calendar optCalendar(JSONObject object, String key) throws ParseException {
		String value = optString(object, key);
		return value == null ? null : CalendarUtils.fromISO8601(value);
	}

	private static int[] optInts(JSONObject object, String key) throws JSONException {
		// A missing key or a non-array value returns null rather than an empty array.
		JSONArray array = object.optJSONArray(key);
		if (array == null) {
			return null;
		}
		int[] values = new int[array.length()];
		for (int i = 0; i < values.length; i++) {
			// A non-numeric element throws JSONException.
			values[i] = array.getInt(i);
		}
		return values;
	}
}
