package com.pellarel.muslim.activity;

import static com.pellarel.muslim.activity.PrayTimeActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.pellarel.muslim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
	private static final int[][] HOLIDAYS = { { 1, 1 }, { 1, 10 }, { 3, 12 }, { 7, 27 }, { 8, 15 }, { 9, 1 },
			{ 10, 1 }, { 12, 9 }, { 12, 10 } };

	private static String month(HijrahDate d) {
		return d.get(ChronoField.MONTH_OF_YEAR) + "/" + d.get(ChronoField.YEAR) + " AH";
	}

	@Test
	public void showsTheHijriMonthPagesAndListsTheHolidays() {
		CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		View screen = a.getWindow().getDecorView();
		HijrahDate today = HijrahDate.now();
		assertEquals(month(today), text(screen, R.id.titleTextView));
		a.findViewById(R.id.rightButton).performClick();
		assertEquals(month(today.plus(1, ChronoUnit.MONTHS)), text(screen, R.id.titleTextView));
		a.findViewById(R.id.leftButton).performClick();
		a.findViewById(R.id.leftButton).performClick();
		assertEquals(month(today.minus(1, ChronoUnit.MONTHS)), text(screen, R.id.titleTextView));
		a.findViewById(R.id.rightButton).performClick();
		assertEquals(month(today), text(screen, R.id.titleTextView));

		int year = today.get(ChronoField.YEAR);
		String[] names = a.getResources().getStringArray(R.array.holiday_names);
		ListView list = (ListView) a.findViewById(R.id.listview);
		assertEquals(1 + HOLIDAYS.length, list.getAdapter().getCount());
		int other = -1;
		for (int i = 0; i < HOLIDAYS.length; i++) {
			View row = list.getAdapter().getView(i + 1, null, list);
			int m = HOLIDAYS[i][0], d = HOLIDAYS[i][1];
			assertEquals(names[i], text(row, R.id.title));
			assertEquals(m + "/" + d + "/" + year + " AH", text(row, R.id.subtitle));
			assertEquals(LocalDate.from(HijrahDate.of(year, m, d)).format(DateTimeFormatter.ofPattern("MM/dd/yyyy")),
					text(row, R.id.date));
			if (m != today.get(ChronoField.MONTH_OF_YEAR))
				other = i;
		}
		list.performItemClick(list.getAdapter().getView(other + 1, null, list), other + 1, other);
		assertEquals(HOLIDAYS[other][0] + "/" + year + " AH", text(screen, R.id.titleTextView));
	}
}
