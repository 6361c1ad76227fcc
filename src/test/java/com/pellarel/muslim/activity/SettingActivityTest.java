/*
 * Drives the settings screen under Robolectric and checks that each saved choice changes what the
 * prayer and calendar screens show. The helper pick opens one setting row's dialog, checks the
 * list against its string array and the radio mark on the saved entry, clicks a choice and tears
 * the activity down. The helper prayerScreen rebuilds the prayer screen and reads its six name and
 * time pairs plus the Hijri day. The main test depends on call order: each pick must persist so
 * every screen built later reflects all earlier picks.
 */
package com.pellarel.muslim.activity;

import static com.pellarel.muslim.activity.PrayTimeActivityTest.row;
import static com.pellarel.muslim.activity.PrayTimeActivityTest.savePlace;
import static com.pellarel.muslim.activity.PrayTimeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pellarel.muslim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Opens the row's dialog, checks it lists the choices with the saved one marked, picks one, leaves. */
	private void pick(int rowId, int arrayId, int saved, int position) {
		// setup() takes the activity through create, start and resume, so its rows exist and
		// accept clicks.
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		c.get().findViewById(rowId).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = (ListView) dialog.findViewById(R.id.listView);
		String[] choices = app.getResources().getStringArray(arrayId);
		// The dialog must show exactly one row per entry of the string array.
		assertEquals(choices.length, list.getAdapter().getCount());
		View item = list.getAdapter().getView(position, null, list);
		assertEquals(choices[position], text(item, R.id.title));
		// The saved position is the entry expected to be marked before the click. For the
		// calculation method that is index 3.
		View marked = list.getAdapter().getView(saved, null, list).findViewById(R.id.selectedImageView);
		assertEquals(R.drawable.radio_button_selected,
				shadowOf(((android.widget.ImageView) marked).getDrawable()).getCreatedFromResId());
		// Clicking the item must both save the choice and dismiss the dialog, which the next line
		// checks.
		list.performItemClick(item, position, position);
		assertFalse(dialog.isShowing());
		// Destroying the activity means the next pick builds a fresh one that has to read the
		// saved values back.
		c.pause().stop().destroy();
	}

	/** Names, times and Hijri day that the prayer screen shows. */
	private List<String> prayerScreen() {
		PrayTimeActivity a = PrayTimeActivityTest.start();
		List<String> shown = new ArrayList<String>();
		// The list is laid out with the name at index 2i and the time at 2i+1, and the Hijri day
		// at index 12. So index 1 is the first time, 5 the third and 7 the fourth.
		for (int i = 0; i < 6; i++) {
			shown.add(text(row(a, i), R.id.timelabel));
			shown.add(text(row(a, i), R.id.timeText));
		}
		shown.add(text(a.getWindow().getDecorView(), R.id.pt_tv_Hdate));
		return shown;
	}

	@Test
	public void eachChoiceIsSavedAndChangesWhatTheAppShows() throws Exception {
		// Fixes a known place and zone so the prayer times can be computed and compared before and
		// after the picks.
		savePlace(app, "New York", 40.7128f, -74.006f, "America/New_York");
		List<String> before = prayerScreen();
		pick(R.id.layout_prayer_names_setting, R.array.pray_name_list, 0, 1);
		pick(R.id.layout_juristic_method_settings, R.array.juristic_method, 0, 1);
		pick(R.id.layout_calculation_method_settings, R.array.calculation_method, 3, 2);
		// Moving the Hijri adjustment from index 2 to index 1 shifts the shown date back one day,
		// as checked below.
		pick(R.id.layout_hijri_adjust_settings, R.array.hijri_adjust, 2, 1);
		List<String> after = prayerScreen();
		String[] arabic = app.getResources().getStringArray(R.array.pray_name_list_ar);
		for (int i = 0; i < 6; i++)
			assertEquals(arabic[i], after.get(2 * i));
		// The calculation method changes the angle-based first time.
		assertNotEquals("ISNA's Fajr", before.get(1), after.get(1));
		// The third time (Dhuhr) must not move with the method or the juristic choice.
		assertEquals("Dhuhr", before.get(5), after.get(5));
		// Plain string comparison orders these times correctly only because they are zero-padded
		// "HH:mm", as the parse check further down confirms.
		assertTrue("Hanafi Asr is later", after.get(7).compareTo(before.get(7)) > 0);
		HijrahDate yesterday = HijrahDate.from(LocalDate.now().minusDays(1));
		// The expected day comes from java.time's HijrahDate for yesterday, which matches the
		// one-day-back adjustment.
		assertEquals("" + yesterday.get(ChronoField.DAY_OF_MONTH), after.get(12));

		// the calendar shifts too: the grid labels a day with the Hijri date one day earlier
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		int year = yesterday.get(ChronoField.YEAR);
		ListView holidays = (ListView) calendar.findViewById(R.id.listview);
		// Row 1 of the holiday list is taken as the new year, 1 Muharram. Its expected label is
		// HijrahDate's 1/1 plus one day. For example, if HijrahDate puts 1 Muharram on 07/07, the
		// row must read 07/08 of that year.
		View newYear = holidays.getAdapter().getView(1, null, holidays);
		assertEquals(LocalDate.from(HijrahDate.of(year, 1, 1)).plusDays(1).format(DateTimeFormatter.ofPattern("MM/dd/yyyy")),
				text(newYear, R.id.date));
		// Clicking the holiday row opens its month, whose title is month/year followed by " AH".
		holidays.performItemClick(newYear, 1, 0);
		assertEquals("1/" + year + " AH", text(calendar.getWindow().getDecorView(), R.id.titleTextView));

		// Time format index 1 switches the prayer screen to 12-hour times.
		pick(R.id.layout_time_format_settings, R.array.time_format, 0, 1);
		List<String> twelve = prayerScreen();
		// Odd indices 1 to 11 are the six times.
		for (int i = 1; i < 12; i += 2) {
			assertTrue(twelve.get(i), twelve.get(i).matches("\\d{1,2}:\\d\\d [AP]M"));
			// Each 12-hour text parsed with US AM/PM and reformatted must equal the earlier
			// 24-hour value. For example, "3:05 PM" becomes "15:05".
			assertEquals(after.get(i), new SimpleDateFormat("HH:mm").format(
					new SimpleDateFormat("h:mm a", Locale.US).parse(twelve.get(i))));
		}

		// one-seventh of the night limits Fajr at 64°N all the year
		savePlace(app, "Reykjavik", 64.1466f, -21.9426f, "Atlantic/Reykjavik");
		// Fajr at Reykjavik is read under the default rule so that changing only the
		// higher-latitude rule must move it.
		String fajr = prayerScreen().get(1);
		pick(R.id.layout_higher_latitude_settings, R.array.higher_latitude, 0, 2);
		assertNotEquals(fajr, prayerScreen().get(1));
	}

	@Test
	public void manualCorrectionRowOpensTheListOfTheSixPrayers() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.layout_manual_settings).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(ManualAdjustActivity.class.getName(), next.getComponent().getClassName());
		ManualAdjustActivity manual = Robolectric.buildActivity(ManualAdjustActivity.class, next).setup().get();
		ListView list = (ListView) manual.findViewById(R.id.lv_adjuest_pray_times_settings);
		assertEquals(6, list.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(app.getResources().getStringArray(R.array.pray_name_list_en)[i],
					text(row, R.id.tv_settings_pray_adjuest_name));
			assertEquals("0 min", text(row, R.id.tv_settings_pray_adjuest_time));
		}
	}
}
