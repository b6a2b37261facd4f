/*
 * Holds one calendar event's details as plain mutable fields, along with string constants for the
 * keys of most of those fields. toString prints every field, including the repeat rule, for
 * logging.
 */
package com.garvevo.mobilesdk.bridge.mraid.w3ccalendar;

import java.util.Calendar;

public class W3CCalendarEvent {
	
	/**
	 * Key names for the event's own fields; the repeat rule's keys are defined in
	 * W3CCalendarRepeatRule instead.
	 */
	public static final String FIELD_ID = "id";
	public static final String FIELD_DESCRIPTION = "description";
	public static final String FIELD_LOCATION = "location";
	public static final String FIELD_SUMMARY = "summary";
	public static final String FIELD_START = "start";
	public static final String FIELD_END = "end";
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_TRANSPARENCY = "transparency";
	public static final String FIELD_REMINDER = "reminder";
	
	private String id;
	private String description;
	private String location;
	private String summary;
	/**
	 * The setters store the given Calendar object itself, so later changes made to it by the
	 * caller show through this event.
	 */
	private Calendar start;
	private Calendar end;
	/**
	 * Status, transparency and recurrence stay null until their setters are called.
	 */
	private W3CCalendarEventStatus status;
	private W3CTransparency transparency;
	private W3CCalendarRepeatRule recurrence;
	private Calendar reminder;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public Calendar getStart() {
		return start;
	}
	public void setStart(Calendar start) {
		this.start = start;
	}
	public Calendar getEnd() {
		return end;
	}
	public void setEnd(Calendar end) {
		this.end = end;
	}
	public W3CCalendarEventStatus getStatus() {
		return status;
	}
	public void setStatus(W3CCalendarEventStatus status) {
		this.status = status;
	}
	public W3CTransparency getTransparency() {
		return transparency;
	}
	public void setTransparency(W3CTransparency transparency) {
		this.transparency = transparency;
	}
	public W3CCalendarRepeatRule getRecurrence() {
		return recurrence;
	}
	public void setRecurrence(W3CCalendarRepeatRule recurrence) {
		this.recurrence = recurrence;
	}
	public Calendar getReminder() {
		return reminder;
	}
	public void setReminder(Calendar reminder) {
		this.reminder = reminder;
	}
	
	@Override
		public String toString() {
			// Calendars print through Calendar.toString, which is long, and the recurrence prints
			// through W3CCalendarRepeatRule.toString.
			return "W3CCalendarEvent [id=" + id + ", description=" + description + ", location="
					+ location + ", summary=" + summary + ", start=" + start + ", end=" + end
					+ ", status=" + status + ", transparency=" + transparency + ", recurrence="
					+ recurrence + ", reminder=" + reminder + "]";
		}
	
	

}
