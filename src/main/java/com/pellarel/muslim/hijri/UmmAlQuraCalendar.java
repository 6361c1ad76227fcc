package com.pellarel.muslim.hijri;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A Hijri date in the Umm al-Qura calendar (the JDK's HijrahDate). Fields are kept as set and
 * resolved leniently when used, so a day past the month's end rolls into the next month.
 */
public class UmmAlQuraCalendar implements Hijri {
    /**
     * month is 1..12 here, unlike Calendar.MONTH's 0..11. date may lie past the month's end until
     * resolved.
     */
    private int year, month, date;

    /** @return today's Hijri date */
    public static UmmAlQuraCalendar getInstance() {
        UmmAlQuraCalendar cal = new UmmAlQuraCalendar();
        cal.setDate(HijrahDate.now());
        return cal;
    }

    /** @param field Calendar.DATE, Calendar.MONTH (1..12, see Hijri) or Calendar.YEAR */
    public void set(int field, int value) {
        if (field == Calendar.DATE)
            date = value;
        else if (field == Calendar.MONTH)
            month = value;
        else if (field == Calendar.YEAR)
            year = value;
        else
            throw new IllegalArgumentException("field " + field);
    }

    /** @param field Calendar.DAY_OF_MONTH */
    public void add(int field, int amount) {
        if (field != Calendar.DAY_OF_MONTH)
            throw new IllegalArgumentException("field " + field);
        // Resolving first means a day set past the month's end counts from the real date. After
        // this call the fields are normalised.
        setDate(resolve().plus(amount, ChronoUnit.DAYS));
    }

    @Override
    public Calendar toGregorianCalendar() {
        LocalDate day = LocalDate.from(resolve());
        // GregorianCalendar months are 0-based.
        return new GregorianCalendar(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
    }

    private HijrahDate resolve() {
        // Counting from day 1 makes the fields lenient. Day 31 of a 30-day month becomes day 1 of
        // the next month, and day 0 becomes the previous month's last day.
        return HijrahDate.of(year, month, 1).plus(date - 1, ChronoUnit.DAYS);
    }

    private void setDate(HijrahDate hijri) {
        year = hijri.get(ChronoField.YEAR);
        month = hijri.get(ChronoField.MONTH_OF_YEAR);
        date = hijri.get(ChronoField.DAY_OF_MONTH);
    }
}
