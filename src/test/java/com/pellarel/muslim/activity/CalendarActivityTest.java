/*
 * Tests CalendarActivity against java.time's Hijrah chronology. The first test checks that the
 * title shows "month/year AH", that the arrows move one month, and that the holiday list has a
 * leading row plus one row per HOLIDAYS entry. Each holiday row shows a name, a Hijri date and a
 * Gregorian date, and tapping a holiday jumps to its month. The second test draws CalendarView on
 * a recording Canvas to learn where the day numbers sit. It then taps near the bottom of day 15's
 * cell and checks that the first text drawn next is that day's Gregorian date.
 */
package com.pellarel.muslim.activity;

import static com.pellarel.muslim.activity.PrayTimeActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pellarel.muslim.R;
import com.pellarel.muslim.view.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
	/**
	 * Hijri {month, day} pairs, in the same order as R.array.holiday_names.
	 */
	private static final int[][] HOLIDAYS = { { 1, 1 }, { 1, 10 }, { 3, 12 }, { 7, 27 }, { 8, 15 }, { 9, 1 },
			{ 10, 1 }, { 12, 9 }, { 12, 10 } };

	private static String month(HijrahDate d) {
		// The month is not zero-padded: month 9 of year Y reads "9/Y AH".
		return d.get(ChronoField.MONTH_OF_YEAR) + "/" + d.get(ChronoField.YEAR) + " AH";
	}

	@Test
	public void showsTheHijriMonthPagesAndListsTheHolidays() {
		CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		View screen = a.getWindow().getDecorView();
		HijrahDate today = HijrahDate.now();
		assertEquals(month(today), text(screen, R.id.titleTextView));
		// Right then left twice then right checks both directions and ends on the starting month.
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
		// Position 0 is an extra row, so holiday i is at position i + 1.
		assertEquals(1 + HOLIDAYS.length, list.getAdapter().getCount());
		int other = -1;
		for (int i = 0; i < HOLIDAYS.length; i++) {
			View row = list.getAdapter().getView(i + 1, null, list);
			int m = HOLIDAYS[i][0], d = HOLIDAYS[i][1];
			assertEquals(names[i], text(row, R.id.title));
			assertEquals(m + "/" + d + "/" + year + " AH", text(row, R.id.subtitle));
			// The Gregorian date is the same day converted by java.time and shown as MM/dd/yyyy.
			assertEquals(LocalDate.from(HijrahDate.of(year, m, d)).format(DateTimeFormatter.ofPattern("MM/dd/yyyy")),
					text(row, R.id.date));
			// Keeps the last holiday that falls outside today's month, so the tap below must
			// change the title. The holidays span seven months, so one always exists.
			if (m != today.get(ChronoField.MONTH_OF_YEAR))
				other = i;
		}
		// Position is other + 1 because of the leading row; the id passed is the holiday's own
		// index.
		list.performItemClick(list.getAdapter().getView(other + 1, null, list), other + 1, other);
		// The jump stays in the current Hijri year, the same year the list dates use.
		assertEquals(HOLIDAYS[other][0] + "/" + year + " AH", text(screen, R.id.titleTextView));
	}

	@Test
	public void aTapInTheLowerPartOfADateCellShowsThatDate() {
		CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		CalendarView calendar = a.findViewById(R.id.myCalendar);
		final List<String> texts = new ArrayList<String>();
		final float[] at = new float[4]; // x and baseline of day 15, baseline of day 22 below it, digits' height
		// The override records every text drawn; it does not paint anything.
		Canvas canvas = new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				Rect bounds = new Rect();
				paint.getTextBounds(text, 0, text.length(), bounds);
				if (text.equals("15")) {
					at[0] = x;
					at[1] = y;
					at[3] = bounds.height();
				} else if (text.equals("22")) {
					at[2] = y;
				}
			}
		};
		calendar.draw(canvas);
		// each number is centred in its cell: tap 2 px above the bottom of day 15's cell
		float cell = at[2] - at[1];
		// A centred number's baseline sits (cell - digit height) / 2 above the cell's bottom.
		// Example: baseline 300, cell 100 and digits 30 give 300 + 35 - 2 = 333, just inside day
		// 15's cell. x + 1 stays just right of where the text starts.
		float y = at[1] + (cell - at[3]) / 2 - 2;
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 1, y, 0));
		// Only the texts of the redraw after the tap are kept.
		texts.clear();
		calendar.draw(canvas);
		LocalDate date = LocalDate.from(HijrahDate.now().with(ChronoField.DAY_OF_MONTH, 15));
		// The view's first text after the tap is the selected date in MM/dd/yyyy form.
		assertEquals(date.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")), texts.get(0));
	}
}
