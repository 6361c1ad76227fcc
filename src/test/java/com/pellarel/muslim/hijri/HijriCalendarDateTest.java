/*
 * Checks HijriCalendarDate.ummalQuraCalendar, which maps a Gregorian calendar plus a day offset to
 * an int array of weekday, day, month and year, against known Umm al-Qura dates. The weekday
 * numbering follows Calendar's: Sunday is 1, Monday 2 and Thursday 5. The offset moves only the
 * Hijri date, and the passed calendar must be left unchanged.
 */
package com.pellarel.muslim.hijri;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class HijriCalendarDateTest {

    /**
     * The month argument is a zero-based Calendar constant such as Calendar.MARCH.
     */
    private static int[] hijri(int year, int month, int day, int offset) {
        return HijriCalendarDate.ummalQuraCalendar(new GregorianCalendar(year, month, day), offset);
    }

    @Test
    public void convertsKnownDates() {
        // {weekday, day, month, year}: 1 Ramadan 1445 was Monday 11 March 2024
        assertArrayEquals(new int[] {2, 1, 9, 1445}, hijri(2024, Calendar.MARCH, 11, 0));
        assertArrayEquals(new int[] {1, 10, 12, 1445}, hijri(2024, Calendar.JUNE, 16, 0));
        assertArrayEquals(new int[] {1, 1, 1, 1446}, hijri(2024, Calendar.JULY, 7, 0));
        assertArrayEquals(new int[] {5, 1, 9, 1444}, hijri(2023, Calendar.MARCH, 23, 0));
    }

    @Test
    public void dayOffsetMovesTheHijriDateButNotTheWeekday() {
        Calendar sunday = new GregorianCalendar(2024, Calendar.MARCH, 10, 15, 30);
        long before = sunday.getTimeInMillis();
        // Offset +1 turns Sunday 29 Sha'ban into 1 Ramadan. The weekday stays 1 because only the
        // Hijri fields move.
        assertArrayEquals(new int[] {1, 1, 9, 1445}, HijriCalendarDate.ummalQuraCalendar(sunday, 1));
        assertArrayEquals(new int[] {1, 28, 8, 1445}, HijriCalendarDate.ummalQuraCalendar(sunday, -1));
        // The caller's calendar must keep its instant, so the conversion cannot add the offset to
        // it in place.
        assertEquals(before, sunday.getTimeInMillis());
    }

    @Test
    public void monthsEndAfter29Or30Days() {
        // Sha'ban 1445 has 29 days, Ramadan 1445 has 30 (Eid al-Fitr on 10 April 2024)
        assertArrayEquals(new int[] {1, 29, 8, 1445}, hijri(2024, Calendar.MARCH, 10, 0));
        assertArrayEquals(new int[] {3, 30, 9, 1445}, hijri(2024, Calendar.APRIL, 9, 0));
        // Offset +1 on 30 Ramadan rolls over into month 10, day 1.
        assertArrayEquals(new int[] {3, 1, 10, 1445}, hijri(2024, Calendar.APRIL, 9, 1));
    }
}
