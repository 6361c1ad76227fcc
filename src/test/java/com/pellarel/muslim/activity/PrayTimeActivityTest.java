/*
 * Tests PrayTimeActivity, the screen of the day's six prayer times. With a saved place, it must
 * show the same names and times as PrayTimeToolUtil, highlight the current prayer, step the day
 * with Gregorian and Hijri dates, and switch each prayer's alarm flag. A place picked while on
 * summer time must get the times for its current offset. Without a saved place, the screen shows
 * placeholders until a city is picked in its location dialog. The static helpers savePlace, start,
 * row and text are package-visible, and CalendarActivityTest also uses text.
 */
package com.pellarel.muslim.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarel.muslim.R;
import com.pellarel.muslim.util.PrayTimeToolUtil;
import com.pellarel.muslim.util.PrayTimeUtil;
import com.pellarel.muslim.util.ZipUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrayTimeActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	static void savePlace(Context c, String place, float lat, float lng, String zoneId) {
		// Same loc.pref keys the screen and PrayTimeToolUtil read; commit() makes them readable at
		// once.
		c.getSharedPreferences("loc.pref", Context.MODE_PRIVATE).edit().putString("Place", place)
				.putFloat("Latitude", lat).putFloat("Longitude", lng).putString("zoneId", zoneId).commit();
	}

	static PrayTimeActivity start() {
		PrayTimeActivity a = Robolectric.buildActivity(PrayTimeActivity.class).setup().get();
		// Runs work the activity posted while starting, so the list is filled before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static View row(PrayTimeActivity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.praytime_ll);
		// Builds the row through the adapter, so rows that were never laid out can still be
		// checked.
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int icon(View row) {
		// The resource id the alarm icon was created from, as recorded by the shadow drawable.
		return shadowOf(((ImageView) row.findViewById(R.id.alarm_iv)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * shift is in days from today; the test uses -1, 0 and +1 with calender_ labels 0, 1 and 2.
	 */
	private void assertDay(PrayTimeActivity a, int shift, String label) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, shift);
		HijrahDate hijri = HijrahDate.from(LocalDate.now().plusDays(shift));
		assertEquals(new SimpleDateFormat("dd").format(day.getTime()), text(a.getWindow().getDecorView(), R.id.pt_tv_date));
		assertEquals(new SimpleDateFormat("MM/yyyy").format(day.getTime()), text(a.getWindow().getDecorView(), R.id.pt_tv_monthyear));
		// The Hijri day and month are not zero-padded, unlike the Gregorian "dd" and "MM/yyyy".
		assertEquals("" + hijri.get(ChronoField.DAY_OF_MONTH), text(a.getWindow().getDecorView(), R.id.pt_tv_Hdate));
		assertEquals(hijri.get(ChronoField.MONTH_OF_YEAR) + "/" + hijri.get(ChronoField.YEAR),
				text(a.getWindow().getDecorView(), R.id.pt_tv_Hmonthyear));
		assertEquals(label, text(a.getWindow().getDecorView(), R.id.pt_tv_datename));
	}

	@Test
	public void listsSixNamedTimesForThePlaceMovesTheDayAndSwitchesAnAlarm() {
		// a +5:30 zone: the screen must show the home screen's times
		savePlace(app, "New Delhi", 28.61f, 77.21f, "Asia/Kolkata");
		PrayTimeActivity a = start();
		assertEquals("New Delhi", text(a.getWindow().getDecorView(), R.id.txt_loc));
		assertEquals(6, ((ListView) a.findViewById(R.id.praytime_ll)).getAdapter().getCount());
		String[] names = app.getResources().getStringArray(R.array.pray_name_list_en);
		PrayTimeToolUtil home = new PrayTimeToolUtil(app);
		List<String> times = home.getPraytimeDatalist();
		// % 6 folds position 6, after the last prayer, onto row 0, so at most one row shows
		// progress.
		int current = home.getCurrentTimePosition() % 6;
		for (int i = 0; i < 6; i++) {
			View row = row(a, i);
			assertEquals(names[i], text(row, R.id.timelabel));
			// Times are 24-hour HH:mm strings with two digits each.
			assertTrue(times.get(i).matches("\\d\\d:\\d\\d"));
			assertEquals(times.get(i), text(row, R.id.timeText));
			assertEquals(i == current, row.findViewById(R.id.progress_ll).getVisibility() == View.VISIBLE);
		}

		String[] labels = app.getResources().getStringArray(R.array.calender_);
		assertDay(a, 0, labels[1]);
		// Back once gives yesterday; forward twice from there gives tomorrow.
		a.findViewById(R.id.btn_predate).performClick();
		assertDay(a, -1, labels[0]);
		a.findViewById(R.id.btn_nextdate).performClick();
		a.findViewById(R.id.btn_nextdate).performClick();
		assertDay(a, 1, labels[2]);

		ListView list = (ListView) a.findViewById(R.id.praytime_ll);
		// A prayer's alarm starts on, so the first click turns it off.
		assertEquals(R.drawable.ic_alarm_on_green, icon(row(a, 2)));
		list.performItemClick(row(a, 2), 2, 2);
		// pray_2 is read with default true, so a missing key fails as well as a true value.
		assertFalse(app.getSharedPreferences("user_pref.pref", 0).getBoolean("pray_2", true));
		assertEquals(R.drawable.ic_alarm_off_green, icon(row(a, 2)));
		// Only the clicked row changes; row 3 keeps its on icon.
		assertEquals(R.drawable.ic_alarm_on_green, icon(row(a, 3)));
		// A second click on the same row turns the alarm back on.
		list.performItemClick(row(a, 2), 2, 2);
		assertTrue(app.getSharedPreferences("user_pref.pref", 0).getBoolean("pray_2", false));
		assertEquals(R.drawable.ic_alarm_on_green, icon(row(a, 2)));
	}

	/** Picks a city in the screen's location dialog by a manual search. */
	private static void pickCity(PrayTimeActivity a, String city) {
		// Tapping the place name opens the location dialog, where manual search is chosen.
		a.findViewById(R.id.txt_loc).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.menu_manual).performClick();
		((TextView) dialog.findViewById(R.id.et_search_place)).setText(city);
		dialog.findViewById(R.id.btn_search_place).performClick();
		ListView places = (ListView) dialog.findViewById(R.id.lv_place_change);
		// Picks the first search result; the view comes from the adapter because the dialog's list
		// is not laid out.
		places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
	}

	@Test
	public void aPlaceOnSummerTimeGetsTheTimesOfItsCurrentOffset() throws Exception {
		// Sydney's summer time and London's together cover the whole year.
		boolean sydneySummer = ZoneId.of("Australia/Sydney").getRules().isDaylightSavings(Instant.now());
		// Whichever of the two zones is on summer time now is used, so the offset under test
		// always includes the summer shift.
		String city = sydneySummer ? "Sydney" : "London";
		ZoneId zone = ZoneId.of(sydneySummer ? "Australia/Sydney" : "Europe/London");
		// Unpacks the bundled databases straight from db.zip, so the city search works without
		// running the splash.
		ZipUtil.unzipFile(app.getAssets().open("db.zip"), app.getFilesDir().getAbsolutePath());
		// A place is saved first, so picking the city must replace it, zone included.
		savePlace(app, "Cairo", 30.04f, 31.24f, "Africa/Cairo");
		PrayTimeActivity a = start();
		pickCity(a, city);

		SharedPreferences loc = app.getSharedPreferences("loc.pref", Context.MODE_PRIVATE);
		// Expected times come from the coordinates the pick stored and the zone's offset now in
		// hours. Example: 3600 s gives 1.0 and 39600 s gives 11.0.
		List<String> expected = PrayTimeUtil.Util_Praytime(app, loc.getFloat("Latitude", 0),
				loc.getFloat("Longitude", 0), zone.getRules().getOffset(Instant.now()).getTotalSeconds() / 3600.0);
		assertEquals(expected, new PrayTimeToolUtil(app).getPraytimeDatalist());
		// A fresh instance reads only what was saved, so the times must match there as well as on
		// the screen that made the pick.
		PrayTimeActivity again = start();
		for (int i = 0; i < 6; i++) {
			assertEquals(expected.get(i), text(row(a, i), R.id.timeText));
			assertEquals(expected.get(i), text(row(again, i), R.id.timeText));
		}
	}

	@Test
	public void withoutASavedPlaceShowsSixPlaceholdersUntilOneIsPicked() throws InterruptedException {
		// the start unpacks geography.db, which the location dialog searches
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Waits, as launchSplash does, until the splash starts its next screen, by which time
		// geography.db is unpacked.
		for (int i = 0; i < 200 && shadowOf(splash).getNextStartedActivity() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		PrayTimeActivity a = start();
		// With no saved place, the place label shows the main_location_set text.
		assertEquals(app.getString(R.string.main_location_set), text(a.getWindow().getDecorView(), R.id.txt_loc));
		assertEquals(6, ((ListView) a.findViewById(R.id.praytime_ll)).getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			// Every time is "-" and no row is highlighted.
			assertEquals("-", text(row(a, i), R.id.timeText));
			assertEquals(View.GONE, row(a, i).findViewById(R.id.progress_ll).getVisibility());
		}

		// Picking a city refreshes the open screen, so the same instance must show the new place
		// and times.
		pickCity(a, "Cairo");
		assertEquals("Cairo", text(a.getWindow().getDecorView(), R.id.txt_loc));
		PrayTimeToolUtil home = new PrayTimeToolUtil(app);
		int current = home.getCurrentTimePosition() % 6;
		for (int i = 0; i < 6; i++) {
			assertEquals(home.getPraytimeDatalist().get(i), text(row(a, i), R.id.timeText));
			assertEquals(i == current, row(a, i).findViewById(R.id.progress_ll).getVisibility() == View.VISIBLE);
		}
	}
}
