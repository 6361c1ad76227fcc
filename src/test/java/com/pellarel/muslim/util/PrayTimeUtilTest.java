package com.pellarel.muslim.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Reference times were checked against an independent implementation (adhan-js, same angles)
 * and agree with published tables to a minute.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayTimeUtilTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private static final Calendar MARCH_11 = new GregorianCalendar(2024, Calendar.MARCH, 11);

	private void set(String key, int value) {
		// This is the preferences file the app reads. commit() writes synchronously, so the next
		// calculation sees the value.
		context.getSharedPreferences("user_pref.pref", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	/**
	 * Minutes since midnight, e.g. "04:31" gives 271.
	 */
	private static int minutes(String hhmm) {
		String[] s = hhmm.split(":");
		return Integer.parseInt(s[0]) * 60 + Integer.parseInt(s[1]);
	}

	/** Each time within a minute of the expected "HH:mm" (space separated). */
	private static void assertNear(String expected, List<String> actual) {
		String[] e = expected.split(" ");
		assertEquals(actual.toString(), e.length, actual.size());
		for (int i = 0; i < e.length; i++)
			assertTrue(expected + " vs " + actual, Math.abs(minutes(e[i]) - minutes(actual.get(i))) <= 1);
	}

	@Test
	public void referenceTimesForLondonAndMecca() {
		// default method: Muslim World League
		assertNear("04:31 06:23 12:10 15:17 17:59 19:44",
				PrayTimeUtil.Util_Praytime(context, MARCH_11, 51.5074, -0.1278, 0));
		set("pref_setting_calculation_method", 4);
		assertNear("05:17 06:33 12:31 15:55 18:29 19:59",
				PrayTimeUtil.Util_Praytime(context, MARCH_11, 21.4225, 39.8262, 3));
	}

	@Test
	public void eachCalculationMethodUsesItsAnglesOrInterval() {
		// Cairo: Fajr, Maghrib, Isha per method, in the order of the settings list
		String[] expected = {"04:59 18:16 19:02", "04:50 18:01 19:21", "05:04 18:01 19:07",
				"04:50 18:01 19:16", "04:48 18:01 19:31", "04:43 18:01 19:18",
				"04:51 18:18 19:02", "04:50 18:01 19:16"};
		// The index is the method's position in the settings list.
		for (int method = 0; method < expected.length; method++) {
			set("pref_setting_calculation_method", method);
			List<String> t = PrayTimeUtil.Util_Praytime(context, MARCH_11, 30.0444, 31.2357, 2);
			assertNear(expected[method], Arrays.asList(t.get(0), t.get(4), t.get(5)));
			// Sunrise, Dhuhr and Asr are the same under every method.
			assertNear("06:09 12:05 15:29", t.subList(1, 4));
		}
	}

	@Test
	public void hanafiAsrIsLaterThanStandard() {
		// This overload takes no date. Both calls use the same one, so only the difference
		// matters.
		List<String> standard = PrayTimeUtil.Util_Praytime(context, 24.8607, 67.0011, 5);
		set("pref_setting_Juristic_method", 1);
		List<String> hanafi = PrayTimeUtil.Util_Praytime(context, 24.8607, 67.0011, 5);
		int later = minutes(hanafi.get(3)) - minutes(standard.get(3));
		// Hanafi Asr must come 30 to 120 minutes later.
		assertTrue("Asr " + standard + " " + hanafi, later > 30 && later < 120);
		// Every other time is unchanged.
		assertEquals(standard.subList(0, 3), hanafi.subList(0, 3));
		assertEquals(standard.subList(4, 6), hanafi.subList(4, 6));
	}

	@Test
	public void highLatitudeRulesKeepFajrAndIshaInTheNightAt60North() {
		// Helsinki near midsummer: the sun never goes 17-18 degrees down; without a rule both
		// fall at its lowest point (night from sunset 21:50 to sunrise 02:54)
		Calendar june20 = new GregorianCalendar(2024, Calendar.JUNE, 20);
		assertNear("00:22 02:54 12:22 17:04 21:50 00:22",
				PrayTimeUtil.Util_Praytime(context, june20, 60.1699, 24.9384, 2));
		// Indexed by rule minus 1.
		String[] expected = {"00:22 00:22", "02:10 22:33", "01:23 23:16"}; // Fajr, Isha
		for (int rule = 1; rule <= 3; rule++) {
			set("pref_setting_highlat_adjust", rule);
			List<String> t = PrayTimeUtil.Util_Praytime(context, june20, 60.1699, 24.9384, 2);
			// Fajr is at index 0 and Isha at index 5.
			assertNear(expected[rule - 1], Arrays.asList(t.get(0), t.get(5)));
		}
	}

	@Test
	public void todaysSixTimesAreInOrderAcrossZones() {
		// The places include half-hour zones (5.5, 3.5), a negative offset and the southern
		// hemisphere.
		double[][] places = {{21.4225, 39.8262, 3}, {28.6139, 77.2090, 5.5}, {-6.2088, 106.8456, 7},
				{40.7128, -74.0060, -5}, {-33.8688, 151.2093, 10}, {35.6892, 51.3890, 3.5}};
		for (double[] p : places) {
			List<String> t = PrayTimeUtil.Util_Praytime(context, p[0], p[1], p[2]);
			assertEquals(6, t.size());
			for (int i = 1; i < 6; i++)
				assertTrue(t.toString(), minutes(t.get(i - 1)) < minutes(t.get(i)));
			// Dhuhr is near 12:00 of local mean time, so the zone's half hour must show
			double meanNoon = 12 + p[2] - p[1] / 15;
			assertTrue(t.toString(), Math.abs(minutes(t.get(2)) - meanNoon * 60) < 20);
		}
	}

	@Test
	public void unsetCoordinatesGiveSixPlaceholders() {
		assertEquals(Arrays.asList("-", "-", "-", "-", "-", "-"),
				PrayTimeUtil.Util_Praytime(context, 1000, 1000, 0));
	}
}
