package com.pellarel.muslim.hijri;

import java.util.Calendar;

/**
 * A Hijri date. The Hijri constants define the months and eras of Hijri calendar.
 */
public interface Hijri {

    /**
     * @return The Gregorian calendar which represents this Hijri date.
     */
    public Calendar toGregorianCalendar();

    /** The Hijri months constants */
    public static final int MUHARRAM = 1, SAFAR = 2, RABI_I = 3, RABI_II = 4,
            JUMADA_I = 5, JUMADA_II = 6, RAJAB = 7, SHAABAN = 8, RAMADAN = 9,
            SHAWWAL = 10, DHU_AL_QIDAH = 11, DHU_AL_HIJJAH = 12;

    /** The Hijri eras constants */
    public static final int AH = 1, BH = 0;

}
