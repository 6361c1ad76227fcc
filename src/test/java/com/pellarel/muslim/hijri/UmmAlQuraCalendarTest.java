package com.pellarel.muslim.hijri;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class UmmAlQuraCalendarTest {

    private static String gregorian(int date, int month, int year, int addDays) {
        // set and add as CalendarActivity does for a holiday
        UmmAlQuraCalendar cal = UmmAlQuraCalendar.getInstance();
        cal.set(Calendar.DATE, date);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);
        cal.add(Calendar.DAY_OF_MONTH, addDays);
        Calendar c = cal.toGregorianCalendar();
        // Calendar.MONTH counts from 0, so it is shifted by one for printing.
        return String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DATE));
    }

    @Test
    public void hijriDatesTurnIntoGregorianDates() {
        assertEquals("2024-03-11", gregorian(1, Hijri.RAMADAN, 1445, 0));
        assertEquals("2024-06-16", gregorian(10, Hijri.DHU_AL_HIJJAH, 1445, 0));
        assertEquals("2024-07-07", gregorian(1, Hijri.MUHARRAM, 1446, 0));
        // the day offset rolls across a month's and a year's end
        assertEquals("2024-03-10", gregorian(1, Hijri.RAMADAN, 1445, -1));
        // 29 Dhu al-Hijjah plus 2 days lands on 1 Muharram 1446, the same date checked above.
        assertEquals("2024-07-07", gregorian(29, Hijri.DHU_AL_HIJJAH, 1445, 2));
        // Dhu al-Hijjah 1445 has 30 days; day 30 of a 29-day month is the 1st of the next
        assertEquals("2024-03-11", gregorian(30, Hijri.SHAABAN, 1445, 0));
    }
}
