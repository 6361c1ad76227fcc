package com.pellarel.muslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellarel.muslim.activity.HomeActivity;
import com.pellarel.muslim.util.PrayTimeToolUtil;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Date;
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
		app.getSharedPreferences("user_pref.pref", 0).edit().putInt("pref_date_offset", 1).commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		assertNull(ShadowDialog.getLatestDialog());
		PrayTimeToolUtil tool = new PrayTimeToolUtil(app);
		assertEquals(tool.praytime_nameStrings[tool.getCurrentTimePosition()], text(home, R.id.tv_period));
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
		assertEquals(app.getResources().getStringArray(R.array.pray_name_list_en)[0], text(home, R.id.tv_period));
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
