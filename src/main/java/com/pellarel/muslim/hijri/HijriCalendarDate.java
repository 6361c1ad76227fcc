package com.pellarel.muslim.hijri;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Calendar;

/**
 * Converts Gregorian dates to the Umm al-Qura calendar (the JDK's HijrahDate).
 */
public class HijriCalendarDate {

    /**
     * @param date      a Gregorian date; it is not changed
     * @param dayOffset days added before converting (the user's Hijri correction)
     * @return {weekday of date (1 = Sunday, as Calendar.DAY_OF_WEEK), Hijri day, Hijri month
     *         1..12, Hijri year}; the weekday stays that of the given day, since callers lay out
     *         real days and only relabel them
     */
    public static int[] ummalQuraCalendar(Calendar date, int dayOffset) {
        // Calendar.MONTH is 0-based and LocalDate's month is 1-based, hence the +1. The offset
        // moves the day itself, so an offset of 1 on a month's last day yields the next month's
        // first day.
        LocalDate day = LocalDate.of(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH)).plusDays(dayOffset);
        // HijrahDate.from throws DateTimeException for days outside the range covered by the JDK's
        // Umm al-Qura data.
        HijrahDate hijri = HijrahDate.from(day);
        return new int[] { date.get(Calendar.DAY_OF_WEEK), hijri.get(ChronoField.DAY_OF_MONTH),
                hijri.get(ChronoField.MONTH_OF_YEAR), hijri.get(ChronoField.YEAR) };
    }
}
