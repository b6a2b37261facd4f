/*
 * The four states a calendar event's status can take.
 */
package com.garvevo.mobilesdk.bridge.mraid.w3ccalendar;

public enum W3CCalendarEventStatus {
	PENDING,
	TENTATIVE,
	CONFIRMED,
	CANCELLED
}
