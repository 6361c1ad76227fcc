/*
 * Shows a Hijri month grid as a list header, with a list of fixed Hijri holidays below it. Each
 * row gives the holiday's Hijri date in the grid's current year and the matching Gregorian date.
 * The arrow buttons move the grid by a month, and each change updates the header title and
 * refreshes the rows, since they read the grid's current year. Tapping a holiday converts its date
 * to Gregorian and shows that date in the grid. The stored day offset is applied both to the grid
 * and to every holiday conversion.
 */
package com.pellarel.muslim.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarel.muslim.R;
import com.pellarel.muslim.hijri.UmmAlQuraCalendar;
import com.pellarel.muslim.util.GenericViewHolder;
import com.pellarel.muslim.util.SharedPrefUtil;
import com.pellarel.muslim.view.CalendarView;

import java.util.Calendar;

public class CalendarActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageButton mBackButton = null;
	private CalendarView mCalendarView = null;
	private ListView mListView = null;
	private HolidayAdapter mHolidayAdapter = null;
	/**
	 * Day shift from "pref_date_offset": the grid labels a day with the Hijri date that many days
	 * later, so it is taken off every Hijri holiday date before it is turned into a Gregorian date.
	 */
	private int mOffset = 0;
	private String[] mHolidayNames = null;
	/**
	 * Each row is a {month, day} pair in the Hijri year, matched by index with mHolidayNames;
	 * getCount uses the length of the names array, so that array must not have more entries than
	 * these nine rows.
	 */
	public int[][] mHolidayDates = { 
			{ 1, 1 },
			{ 1, 10 },
			{ 3, 12 },
			{ 7, 27 },
			{ 8, 15 },
			{ 9, 1 },
			{ 10, 1 },
			{ 12, 9 },
			{ 12, 10},};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_calendar);

		// The offset is read before setHeader so that the grid and the holiday rows use the same
		// value.
		mOffset = SharedPrefUtil.getInt(getApplicationContext(),
				"user_pref.pref",
				"pref_date_offset", 0);

		findViews();
		initHoliday();
		setHeader();
		fillAdapter();
		registerListener();
	}

	private void findViews() {
		mListView = (ListView) findViewById(R.id.listview);
		mBackButton = (ImageButton) findViewById(R.id.title_back_btn);
	}

	private void initHoliday() {
		mHolidayNames = getResources().getStringArray(R.array.holiday_names);
	}

	private void setHeader() {
		View view = getLayoutInflater().inflate(R.layout.header_calendar, null);
		final TextView titleTextView = (TextView) view
				.findViewById(R.id.titleTextView);
		ImageButton leftButton = (ImageButton) view
				.findViewById(R.id.leftButton);
		ImageButton rightButton = (ImageButton) view
				.findViewById(R.id.rightButton);
		mCalendarView = (CalendarView) view.findViewById(R.id.myCalendar);

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.leftButton) {
					mCalendarView.preMonth();
				} else if (id == R.id.rightButton) {
					mCalendarView.nextMonth();
				}
			}
		};

		mCalendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

			@Override
			public void onDateChanged(int year, int month) {
				String text = String.format("%d/%d AH", month, year);
				titleTextView.setText(text);

				// The null check covers calls made before fillAdapter creates the adapter, because
				// setHeader runs first.
				if (mHolidayAdapter != null) {
					mHolidayAdapter.notifyDataSetChanged();
				}
			}
		});

		leftButton.setOnClickListener(onClickListener);
		rightButton.setOnClickListener(onClickListener);

		mCalendarView.setOffset(mOffset);
		mCalendarView.showDate(Calendar.getInstance());

		// The header is added before fillAdapter sets the adapter, which is the order older
		// ListView versions require.
		mListView.addHeaderView(view);
	}

	private void fillAdapter() {
		mHolidayAdapter = new HolidayAdapter();
		mListView.setAdapter(mHolidayAdapter);
	}

	private void registerListener() {
		mListView.setOnItemClickListener(this);

		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list has a header view at position 0
		Calendar calendar = mHolidayAdapter.getGregorianDate(position - 1);
		// A tap on the header itself gives -1, which getGregorianDate rejects by returning null,
		// so the grid does not move.
		if (calendar != null) {
			mCalendarView.showDate(calendar);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_back_btn) {
			finish();
		}
	}


	private class HolidayAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mHolidayNames != null ? mHolidayNames.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public Calendar getGregorianDate(int position) {
			Calendar calendar = null;
			// Out-of-range positions return null instead of throwing.
			if (position >= 0 && position < getCount()) {
				int year = mCalendarView.getCurrentYear();
				int month = mHolidayDates[position][0];
				int date = mHolidayDates[position][1];

				UmmAlQuraCalendar cal = UmmAlQuraCalendar.getInstance();
				cal.set(Calendar.DATE, date);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.YEAR, year);

				// For example, with an offset of 1 the row {1, 10} becomes day 9 of month 1 before
				// it is converted.
				cal.add(Calendar.DAY_OF_MONTH, -mOffset);

				calendar = cal.toGregorianCalendar();
			}
			return calendar;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			View view = convertView;
			// A recycled row is reused when the list supplies one, and the three text views are
			// fetched from it each time.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_holiday, null);
			}

			TextView titleTextView = GenericViewHolder.get(view, R.id.title);
			TextView subtitleTextView = GenericViewHolder.get(view,
					R.id.subtitle);
			TextView dateTextView = GenericViewHolder.get(view, R.id.date);

			String holidayName = mHolidayNames[position];
			int year = mCalendarView.getCurrentYear();
			int month = mHolidayDates[position][0];
			int date = mHolidayDates[position][1];

			titleTextView.setText(holidayName + "");

			// The subtitle shows the unshifted Hijri date as month/day/year, while the date column
			// shows the shifted Gregorian date.
			String subTitle = String.format("%d/%d/%d AH", month, date,
					year);
			subtitleTextView.setText(subTitle);

			UmmAlQuraCalendar uCalendar = UmmAlQuraCalendar.getInstance();
			uCalendar.set(Calendar.DATE, date);
			uCalendar.set(Calendar.MONTH, month);
			uCalendar.set(Calendar.YEAR, year);

			// This is the same shift and conversion as in getGregorianDate, repeated here for
			// display.
			uCalendar.add(Calendar.DAY_OF_MONTH, -mOffset);
			Calendar calendar = uCalendar.toGregorianCalendar();

			String gregorianDateText = String.format("%02d/%02d/%d",
					calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DATE), calendar.get(Calendar.YEAR));
			dateTextView.setText(gregorianDateText);

			return view;
		}
	}
}
