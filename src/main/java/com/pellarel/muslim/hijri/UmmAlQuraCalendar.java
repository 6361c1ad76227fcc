package com.pellarel.muslim.hijri;

import java.util.Calendar;

/** TEMPORARY placeholder so the build compiles; replaced by the praytime branch. */
public class UmmAlQuraCalendar implements Hijri {
	private java.time.chrono.HijrahDate date = java.time.chrono.HijrahDate.now();
	public static UmmAlQuraCalendar getInstance_2() { return new UmmAlQuraCalendar(); }
	public void set(int field, int value) {
		java.time.temporal.ChronoField f = field == Calendar.DATE ? java.time.temporal.ChronoField.DAY_OF_MONTH : field == Calendar.MONTH ? java.time.temporal.ChronoField.MONTH_OF_YEAR : java.time.temporal.ChronoField.YEAR;
		date = date.with(f, value);
	}
	public void add(int field, int days) { date = date.plus(days, java.time.temporal.ChronoUnit.DAYS); }
	public Calendar toGregorianCalendar() {
		java.time.LocalDate d = java.time.LocalDate.from(date);
		Calendar c = Calendar.getInstance();
		c.set(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		return c;
	}
}
