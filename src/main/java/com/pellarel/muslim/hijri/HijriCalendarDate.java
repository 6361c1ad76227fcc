package com.pellarel.muslim.hijri;

import java.util.Calendar;

/** TEMPORARY placeholder so the build compiles; replaced by the praytime branch. */
public class HijriCalendarDate {
	public static int[] ummalQuraCalendar(Calendar date, int dayOffset) {
		java.time.chrono.HijrahDate h = java.time.chrono.HijrahDate.from(java.time.LocalDate.of(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)).plusDays(dayOffset));
		return new int[] { date.get(Calendar.DAY_OF_WEEK), h.get(java.time.temporal.ChronoField.DAY_OF_MONTH), h.get(java.time.temporal.ChronoField.MONTH_OF_YEAR), h.get(java.time.temporal.ChronoField.YEAR) };
	}
}
