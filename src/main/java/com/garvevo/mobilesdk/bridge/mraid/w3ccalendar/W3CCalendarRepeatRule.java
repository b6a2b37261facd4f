/*
 * Describes how a calendar event repeats and turns that description into an RFC 5545
 * recurrence-rule string. The setters fill in the frequency, interval, end date and the BY-lists.
 * toRFC5545 then reads whichever of them are set, in a fixed order, and joins the parts with
 * semicolons. Arrays are kept as given, so the caller's later edits to them change the output.
 */
package com.garvevo.mobilesdk.bridge.mraid.w3ccalendar;

import java.util.Arrays;
import java.util.Calendar;

public class W3CCalendarRepeatRule {

	public static final String FIELD_FREQUENCY = "frequency";
	public static final String FIELD_INTERVAL = "interval";
	public static final String FIELD_EXPIRES = "expires";
	public static final String FIELD_EXCEPTION_DATES = "exceptionDates";
	public static final String FIELD_DAYS_IN_WEEK = "daysInWeek";
	public static final String FIELD_DAYS_IN_MONTH = "daysInMonth";
	public static final String FIELD_DAYS_IN_YEAR = "daysInYear";
	public static final String FIELD_WEEKS_IN_MONTH = "weeksInMonth";
	public static final String FIELD_MONTHS_IN_YEAR = "monthsInYear";
	
	/**
	 * Turns a day index into its RFC 5545 day code, 0 for SU through 6 for SA; toRFC5545 throws
	 * ArrayIndexOutOfBoundsException for any index outside 0 to 6.
	 */
	private static final WeekDay[] WEEK_DAYS = {WeekDay.SU, WeekDay.MO, WeekDay.TU, WeekDay.WE, WeekDay.TH, WeekDay.FR, WeekDay.SA};
	
	public enum Frequency {
		SECONDLY,
		MINUTELY,
		HOURLY,
		DAILY,
		WEEKLY,
		MONTHLY,
		YEARLY
	}
	
	public enum WeekDay {
		SU,
		MO,
		TU,
		WE,
		TH,
		FR,
		SA
	}
	
	private Frequency frequency;
	/**
	 * Defaults to 1, and toRFC5545 writes INTERVAL only when the value is above 1, so 1, 0 and
	 * negative values all leave it out.
	 */
	private int interval = 1;
	private Calendar expires;
	private Calendar[] exceptionDates;
	/**
	 * Indexes into WEEK_DAYS, not Calendar day constants, where Sunday is 1.
	 */
	private int[] daysInWeek;
	private int[] daysInMonth;
	private int[] daysInYear;
	/**
	 * Week numbers counting from the start when positive and from the end when negative; toRFC5545
	 * expands them into BYMONTHDAY days.
	 */
	private int[] weeksInMonth;
	private int[] monthsInYear;
	
	public Frequency getFrequency() {
		return frequency;
	}
	public void setFrequency(Frequency frequency) {
		this.frequency = frequency;
	}
	public int getInterval() {
		return interval;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	public Calendar getExpires() {
		return expires;
	}
	public void setExpires(Calendar expires) {
		this.expires = expires;
	}
	public Calendar[] getExceptionDates() {
		return exceptionDates;
	}
	public void setExceptionDates(Calendar[] exceptionDates) {
		this.exceptionDates = exceptionDates;
	}
	public int[] getDaysInWeek() {
		return daysInWeek;
	}
	public void setDaysInWeek(int[] daysInWeek) {
		this.daysInWeek = daysInWeek;
	}
	public int[] getDaysInMonth() {
		return daysInMonth;
	}
	public void setDaysInMonth(int[] daysInMonth) {
		this.daysInMonth = daysInMonth;
	}
	public int[] getDaysInYear() {
		return daysInYear;
	}
	public void setDaysInYear(int[] daysInYear) {
		this.daysInYear = daysInYear;
	}
	public int[] getWeeksInMonth() {
		return weeksInMonth;
	}
	public void setWeeksInMonth(int[] weeksInMonth) {
		this.weeksInMonth = weeksInMonth;
	}
	public int[] getMonthsInYear() {
		return monthsInYear;
	}
	public void setMonthsInYear(int[] monthsInYear) {
		this.monthsInYear = monthsInYear;
	}
	
	@Override
	public String toString() {
		return "CalendarRepeatRule [frequency=" + frequency + ", interval=" + interval + ", expires="
				+ expires + ", exceptionDates=" + Arrays.toString(exceptionDates) + ", daysInWeek="
				+ Arrays.toString(daysInWeek) + ", daysInMonth=" + Arrays.toString(daysInMonth)
				+ ", daysInYear=" + Arrays.toString(daysInYear) + ", weeksInMonth="
				+ Arrays.toString(weeksInMonth) + ", monthsInYear=" + Arrays.toString(monthsInYear)
				+ "]";
	}
	
	/**
	 * Convert the calendar repeat rule into RFC5545 format.
	 * 
	 * @return - The calendar repeat rule in RFC5545 format.
	 */
	public String toRFC5545() {
		StringBuilder sb = new StringBuilder();
		// Records whether any part has been written yet, so that a semicolon goes only between
		// parts and never at the front.
		boolean startedRule = false;
		
		if (frequency != null) {
			sb.append("FREQ=" + frequency.name());
			
			startedRule = true;
		}
		
		if (interval > 1) {
			if (startedRule) sb.append(";");
			
			sb.append("INTERVAL=" + interval);
			
			startedRule = true;
		}
		
		if (expires != null) {
			if (startedRule) sb.append(";");
			
			// The UNTIL value is formatted by CalendarUtils.fromCalendarToRFC5545.
			sb.append("UNTIL=" + CalendarUtils.fromCalendarToRFC5545(expires));
			
			startedRule = true;
		}
		
		// Parts are written in the order FREQ, INTERVAL, UNTIL, BYMONTH, BYDAY, BYMONTHDAY,
		// BYYEARDAY, then the weeks; an empty array still writes its key with no values, for
		// example "BYMONTH=".
		if (monthsInYear != null) {
			if (startedRule) sb.append(";");
			
			sb.append("BYMONTH=");
			String value;
			
			// Commas go between values only, so {1, 6} gives "BYMONTH=1,6".
			for (int i=0; i<monthsInYear.length; i++) {
				value = "" + monthsInYear[i];
				sb.append(value);
			
				if (i<monthsInYear.length-1) sb.append(",");
			}
			
			startedRule = true;
		}
		
		if (daysInWeek != null) {
			if (startedRule) sb.append(";");
			
			sb.append("BYDAY=");
			int value;
			
			for (int i = 0; i<daysInWeek.length; i++) {
				value = daysInWeek[i];
				// Each index is looked up in WEEK_DAYS, so {1, 3} gives "BYDAY=MO,WE".
				sb.append(WEEK_DAYS[value].name());
				
				if (i<daysInWeek.length-1) sb.append(",");
			}
			
			startedRule = true;
		}
		
		if (daysInMonth != null) {
			if (startedRule) sb.append(";");
			
			sb.append("BYMONTHDAY=");
			String value;
			
			// Values are written as given, so {1, -1} gives "BYMONTHDAY=1,-1".
			for (int i = 0; i<daysInMonth.length; i++) {
				value = "" + daysInMonth[i];
				sb.append(value);
				
				if (i<daysInMonth.length-1) sb.append(",");
			}
			
			startedRule = true;
		}
		
		if (daysInYear != null) {
			if (startedRule) sb.append(";");
			
			sb.append("BYYEARDAY=");
			String value;
			
			for (int i=0; i<daysInYear.length; i++) {
				value = "" + daysInYear[i];
				sb.append(value);
				
				if (i<daysInYear.length-1) sb.append(",");
			}
			
			startedRule = true;
		}
		
		if (weeksInMonth != null) {
			if (startedRule) sb.append(";");
			
			// Week n of the month is written as its days 7n-6 to 7n, and week -n as its days
			// counted from the end, so {2} gives "BYMONTHDAY=8,9,10,11,12,13,14".
			sb.append("BYMONTHDAY=");
			int value;
			
			for (int i=0; i<weeksInMonth.length; i++) {
				// Week 2 starts at 8, and week -1 starts at -7 and runs through -1, the month's
				// last seven days.
				value = weeksInMonth[i] > 0 ? 7 * weeksInMonth[i] - 6 : 7 * weeksInMonth[i];
				for (int day = value; day < value + 7; day++) {
					sb.append(day);
					
					// A comma follows every day except the last day of the last week, so {1, 2}
					// lists 1 through 14 joined by commas.
					if (day < value + 6 || i<weeksInMonth.length-1) sb.append(",");
				}
			}
		}
		
		return sb.toString();
	}
	
	
	
	
	

}
