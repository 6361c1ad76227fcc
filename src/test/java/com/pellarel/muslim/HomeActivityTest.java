/*
 * Builds home in Robolectric after storing a place and moving the device clock, then checks what
 * home shows. The checks cover the current prayer's name, a negative countdown, both dates, the
 * place, the night progress and the share menu. The clock is moved by replacing the JVM's default
 * time zone. The place keeps its own zone while the device's local time changes, and the zone is
 * restored after each test.
 */
package com.pellarel.muslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellarel.muslim.activity.HomeActivity;
import com.pellarel.muslim.util.PrayTimeToolUtil;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Home shows the next prayer, the time left, the dates and the place; its menu shares the app. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private final TimeZone deviceZone = TimeZone.getDefault();
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void restoreZone() {
		TimeZone.setDefault(deviceZone);
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void showsPrayerCountdownDatesAndPlace() {
		PrayerAlarmTest.placeDeviceAtLocalHour(app, 13);
		// With pref_date_offset 1, home shows tomorrow's Hijri date. The expected value is
		// therefore computed from LocalDate.now() plus one day, written day/month/year without
		// padding.
		app.getSharedPreferences("user_pref.pref", 0).edit().putInt("pref_date_offset", 1).commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		// No location dialog appears because a place is already stored; "Test" is the name the
		// helper saves.
		assertNull(ShadowDialog.getLatestDialog());
		PrayTimeToolUtil tool = new PrayTimeToolUtil(app);
		assertEquals(tool.praytime_nameStrings[tool.getCurrentTimePosition()], text(home, R.id.tv_period));
		// The countdown is negative and zero-padded, e.g. -01:05:09.
		assertTrue(text(home, R.id.tv_left_time).matches("-\\d\\d:\\d\\d:\\d\\d"));
		assertEquals("Test", text(home, R.id.location));
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(home, R.id.date_date));
		HijrahDate hijri = HijrahDate.from(LocalDate.now().plusDays(1));
		assertEquals(hijri.get(ChronoField.DAY_OF_MONTH) + "/" + hijri.get(ChronoField.MONTH_OF_YEAR) + "/"
				+ hijri.get(ChronoField.YEAR), text(home, R.id.date_muslim));
	}

	@Test
	public void afterTheLastPrayerShowsTheFirstOfTomorrow() {
		PrayerAlarmTest.placeDeviceAtLocalHour(app, 22);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// At 22:00 local time, the period shown is the first name in the list, the next day's
		// first prayer.
		assertEquals(app.getResources().getStringArray(R.array.pray_name_list_en)[0], text(home, R.id.tv_period));
	}

	/** Sets the device's clock to this local time through its zone; the place keeps its own zone. */
	private static void setClock(LocalTime time) {
		long day = 24 * 3600 * 1000L;
		// The offset is the target time of day minus the current UTC time of day, folded into [-12
		// h, 12 h). Adding a day keeps Java's % from going negative. E.g. at 10:00 UTC with target
		// 22:10:20, the sum is 48:10:20, which is 0:10:20 mod 24 h and -11:49:40 after the 12 h
		// shift; 10:00 minus 11:49:40 is 22:10:20.
		long offset = (time.toSecondOfDay() * 1000L - System.currentTimeMillis() % day + day + day / 2) % day - day / 2;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "clock"));
	}

	/** A place at 21.4 N on the zero meridian, in UTC, where Isha is before 21:00 all year; its times. */
	private List<String> placeNearGreenwich() {
		app.getSharedPreferences("loc.pref", 0).edit().putString("Place", "Test").putFloat("Latitude", 21.4f)
				.putFloat("Longitude", 0f).putString("zoneId", "UTC").commit();
		return new PrayTimeToolUtil(app).getPraytimeDatalist();
	}

	@Test
	public void afterIshaTheCountdownRunsToTomorrowsFirstPrayer() {
		setClock(LocalTime.of(22, 10, 20));
		// Fajr is read in the place's UTC zone. The countdown is 24 h minus the time since Fajr,
		// e.g. Fajr 05:20 and now 22:10:20 give -07:09:40.
		LocalTime fajr = LocalTime.parse(placeNearGreenwich().get(0));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The second time is 20 s earlier, so the text must follow the clock on each tick rather
		// than only count down.
		for (LocalTime now : new LocalTime[] {LocalTime.of(22, 10, 20), LocalTime.of(22, 10)}) {
			setClock(now);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the screen's ticker
			long left = Duration.ofDays(1).minus(Duration.between(fajr, now)).getSeconds();
			assertEquals(String.format("-%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60),
					text(home, R.id.tv_left_time));
		}
	}

	@Test
	public void atNightTheArcIsTheShareOfIshaToFajrThatHasPassed() {
		setClock(LocalTime.of(21, 0));
		List<String> times = placeNearGreenwich();
		PrayTimeToolUtil tool = new PrayTimeToolUtil(app);
		LocalTime isha = LocalTime.parse(times.get(5));
		// The night runs from Isha to the next Fajr, that is 24 h minus Fajr-to-Isha. E.g. Isha
		// 19:30 and Fajr 05:00 give 9 h 30 min, or 34200 s.
		long night = Duration.ofDays(1).minus(Duration.between(LocalTime.parse(times.get(0)), isha)).getSeconds();
		setClock(isha.plusSeconds(night / 4)); // before midnight
		assertEquals(25, tool.getProgress());
		// In that example, 25% lands at 21:52:30 and 70% at 02:09, one on each side of midnight.
		setClock(isha.plusSeconds(night * 7 / 10)); // after midnight, before Fajr
		assertEquals(70, tool.getProgress());
	}

	@Test
	public void shareFromTheMenuStartsAChooserWithTheText() {
		app.getSharedPreferences("loc.pref", 0).edit().putString("Place", "Mecca").commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.title_btn_setting_).performClick();
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.menu_share).performClick();

		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Hi,i find a good muslim app,take a look!", share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(!menu.isShowing());
	}
}
