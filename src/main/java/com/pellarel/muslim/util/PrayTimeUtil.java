package com.pellarel.muslim.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Prayer times from the sun's position on the day (declination and equation of time from the
 * usual low-precision solar formulas, good to about a minute): Fajr and Isha at a depression angle
 * of the sun, Asr by the length of shadows, Maghrib at sunset or at an angle.
 */
public class PrayTimeUtil {
	/**
	 * Per pref_setting_calculation_method, in the settings list's order: Fajr angle, Maghrib angle
	 * (0: at sunset), Isha angle, Isha in minutes after Maghrib (used instead of the angle if not 0).
	 */
	private static final double[][] METHODS = {
		{16, 4, 14, 0},		// Ithna Ashari
		{18, 0, 18, 0},		// University of Islamic Sciences, Karachi
		{15, 0, 15, 0},		// ISNA
		{18, 0, 17, 0},		// Muslim World League
		{18.5, 0, 0, 90},	// Umm al-Qura, Makkah
		{19.5, 0, 17.5, 0},	// Egyptian General Authority of Survey
		{17.7, 4.5, 14, 0},	// Institute of Geophysics, University of Tehran
		{18, 0, 17, 0},		// Custom
	};
	/** Depression of the sun's centre at sunrise and sunset (refraction plus half the disc). */
	private static final double RISE_SET = 0.833;

	/**
	 * @return today's Fajr, Sunrise, Dhuhr, Asr, Maghrib and Isha as "HH:mm" (24 h) in the zone
	 * given in hours; six "-" when the coordinates are unset (1000) or out of range
	 */
	public static ArrayList<String> Util_Praytime(Context context, double latitude, double longitude, double timeZoneHours) {
		return Util_Praytime(context, Calendar.getInstance(), latitude, longitude, timeZoneHours);
	}

	/**
	 * day supplies only the calendar date; its time of day and zone are not read.
	 */
	static ArrayList<String> Util_Praytime(Context context, Calendar day, double lat, double lng, double zone) {
		ArrayList<String> list = new ArrayList<String>();
		// This also rejects the 1000 marker for unset coordinates. The list always has six
		// entries.
		if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
			for (int i = 0; i < 6; i++)
				list.add("-");
			return list;
		}
		SharedPreferences sp = context.getSharedPreferences("user_pref.pref", Context.MODE_PRIVATE);
		// The stored index must be 0..7; the default of 3 is Muslim World League.
		double[] m = METHODS[sp.getInt("pref_setting_calculation_method", 3)];
		// Juristic method 1 takes the shadow as twice the object's length; any other value takes
		// it as once.
		double asrFactor = sp.getInt("pref_setting_Juristic_method", 0) == 1 ? 2 : 1;
		int highLat = sp.getInt("pref_setting_highlat_adjust", 0);

		// Julian day at local mean midnight; times below are hours of local mean time
		double jd = julianDay(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)) - lng / 360;
		// Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha: guesses, refined with the sun at each time
		double[] t = {5, 6, 12, 13, 18, 18, 18};
		// The sun's position depends on the time being solved for, so each pass recomputes every
		// time from the previous pass's times.
		for (int pass = 0; pass < 2; pass++)
			t = new double[] {
				sunAngleTime(jd, t[0], lat, m[0], true),
				sunAngleTime(jd, t[1], lat, RISE_SET, true),
				noon(jd, t[2]),
				sunAngleTime(jd, t[3], lat, -asrAltitude(jd, t[3], lat, asrFactor), false),
				sunAngleTime(jd, t[4], lat, RISE_SET, false),
				sunAngleTime(jd, t[5], lat, m[1] == 0 ? RISE_SET : m[1], false),
				sunAngleTime(jd, t[6], lat, m[2], false)};

		// Where the sun stays above an angle (or is clamped to its lowest point), the time is
		// limited to a portion of the night from sunset to sunrise
		double night = fixHour(t[1] - t[4]);
		if (highLat != 0) {
			// Fajr is limited counting back from sunrise; Maghrib and Isha are limited counting
			// forward from sunset.
			t[0] = adjust(t[0], t[1], m[0], night, highLat, true);
			if (m[1] != 0)
				t[5] = adjust(t[5], t[4], m[1], night, highLat, false);
			if (m[3] == 0)
				t[6] = adjust(t[6], t[4], m[2], night, highLat, false);
		}
		// A fixed Isha interval overrides both the angle and any high-latitude limit. For example,
		// Maghrib at 18.5 h plus 90/60 gives Isha at 20.0 h.
		if (m[3] != 0)
			t[6] = t[5] + m[3] / 60;

		for (int i = 0; i < t.length; i++) {
			if (i == 4)
				continue; // sunset is not listed
			// Local mean time becomes zone time by adding the zone and subtracting 15 degrees per
			// hour of longitude. For Mecca (39.83 E, zone 3) that is +3 - 2.655 = +0.345 h. The %
			// 1440 turns a time rounded up to 24:00 into 00:00.
			int min = (int) Math.round(fixHour(t[i] + zone - lng / 15) * 60) % 1440;
			// Locale.US keeps ASCII digits whatever the device locale.
			list.add(String.format(Locale.US, "%02d:%02d", min / 60, min % 60));
		}
		return list;
	}

	/** @return {declination in degrees, equation of time in hours} of the sun at Julian day jd */
	private static double[] sun(double jd) {
		// Days since the J2000.0 epoch.
		double d = jd - 2451545.0;
		double g = Math.toRadians(357.529 + 0.98560028 * d);
		double q = 280.459 + 0.98564736 * d;
		double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
		double e = Math.toRadians(23.439 - 0.00000036 * d);
		// Right ascension, in hours.
		double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
		// The equation of time is the mean longitude minus the right ascension, both in hours.
		return new double[] {Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(l))), q / 15 - ra};
	}

	/** Local mean time of solar noon, with the sun taken at time t. */
	private static double noon(double jd, double t) {
		// Solar noon in local mean time is 12 h minus the equation of time.
		return fixHour(12 - sun(jd + t / 24)[1]);
	}

	/**
	 * Time when the sun is at the given depression below the horizon (negative: altitude above),
	 * before noon if morning; where it never gets there, the time of its nearest approach.
	 */
	private static double sunAngleTime(double jd, double t, double lat, double angle, boolean morning) {
		double decl = Math.toRadians(sun(jd + t / 24)[0]), phi = Math.toRadians(lat);
		// The hour angle H satisfies cos H = (-sin a - sin δ sin φ) / (cos δ cos φ). A value
		// outside -1..1 means the sun never reaches the angle that day.
		double cos = (-Math.sin(Math.toRadians(angle)) - Math.sin(decl) * Math.sin(phi)) / (Math.cos(decl) * Math.cos(phi));
		// Clamping gives H = 0 (noon, highest point) or 12 h (midnight, lowest point) instead of
		// NaN.
		double h = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15;
		return noon(jd, t) + (morning ? -h : h);
	}

	/** Sun's altitude at which a shadow is factor times the object's length plus its noon shadow. */
	private static double asrAltitude(double jd, double t, double lat, double factor) {
		double decl = sun(jd + t / 24)[0];
		// The Asr altitude satisfies cot(alt) = factor + tan|φ - δ|. At the equator with δ = 0 and
		// factor 1, this gives atan(1) = 45°. The caller negates it, because sunAngleTime takes a
		// depression.
		return Math.toDegrees(Math.atan(1 / (factor + Math.tan(Math.toRadians(Math.abs(lat - decl))))));
	}

	/** rule 1: middle of the night, 2: one-seventh of the night, 3: angle/60 of the night. */
	private static double adjust(double time, double base, double angle, double night, int rule, boolean before) {
		// For example, a 10 h night with rule 3 and an 18° angle gives 10 × 18/60 = 3 h.
		double portion = night * (rule == 1 ? 1 / 2.0 : rule == 2 ? 1 / 7.0 : angle / 60);
		// fixHour keeps the gap within 0..24 even when a time has wrapped past midnight.
		double diff = before ? fixHour(base - time) : fixHour(time - base);
		return diff > portion ? base + (before ? -portion : portion) : time;
	}

	private static double julianDay(int y, int m, int d) {
		// January and February count as months 13 and 14 of the previous year. For example,
		// julianDay(2000, 1, 1) = 2452653 + 428 + 1 - 13 - 1524.5 = 2451544.5.
		if (m <= 2) {
			y--;
			m += 12;
		}
		// Integer division, which the Gregorian correction 2 - a + a/4 relies on.
		int a = y / 100;
		return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + 2 - a + a / 4 - 1524.5;
	}

	private static double fixHour(double h) {
		// Wraps into [0, 24) for negative hours too, so -1 becomes 23.
		return h - 24 * Math.floor(h / 24);
	}
}
