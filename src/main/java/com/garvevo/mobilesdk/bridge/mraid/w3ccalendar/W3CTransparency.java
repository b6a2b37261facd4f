/*
 * The two transparency values a W3CCalendarEvent can carry.
 */
package com.garvevo.mobilesdk.bridge.mraid.w3ccalendar;

public enum W3CTransparency {
	TRANSPARENT,
	OPAQUE
}
