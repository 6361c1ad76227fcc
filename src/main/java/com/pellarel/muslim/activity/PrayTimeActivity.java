/*
 * Shows prayer times for the saved location, along with the Gregorian and Hijri date of a day the
 * user steps to with arrow buttons. initUI reads the coordinates and time zone from preferences,
 * fills praytime_datalist, and binds Myadapter. The list comes from PrayTimeUtil, or is six "-"
 * placeholders when no location is saved. getCalender redraws only the date header for the current
 * offset. A Handler reruns mUpdateView every second so the adapter redraws the progress row from
 * PrayTimeToolUtil. execute, called back by ChangeLocationDialog, recomputes the times after the
 * place changes, and tapping a row flips that row's on/off flag in user_pref.pref.
 */
package com.pellarel.muslim.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellarel.muslim.R;
import com.pellarel.muslim.hijri.HijriCalendarDate;
import com.pellarel.muslim.util.PrayTimeToolUtil;
import com.pellarel.muslim.util.PrayTimeUtil;
import com.pellarel.muslim.util.SharedPrefUtil;
import com.pellarel.muslim.view.ChangeLocationDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class PrayTimeActivity extends Activity implements
        ChangeLocationDialog.CallbackInterface {
    private static final String TAG = "PrayTimeActivity";
    private static final String LOG_TAG = "ac_PrayTime";
    private ListView prayTime_listview;
    private TextView pt_tv_date, pt_tv_monthyear, pt_tv_Hdate, pt_tv_Hmonthyear;
    private TextView textViewdatename;
    private ImageButton title_back_btn;
    private TextView txt_loc;
    private Myadapter mAdapter;
    private String[] textdataname = null;
    private ImageView btn_nextdate, btn_predate;
    private ChangeLocationDialog mLocationDialog;
    /**
     * Both coordinates are read from loc.pref with 1000 as the default, so a value of 1000 or more
     * means no location has been saved.
     */
    public double loc_longtitude;
    public double loc_lantitude;
    /**
     * Holds one time string per row, in row order. Myadapter reads this field on every call, so
     * replacing the list and notifying the adapter is enough to refresh it.
     */
    private ArrayList<String> praytime_datalist;
    private TextView weekdayTextView;
    private PrayTimeToolUtil mPrayTimeTool;

    /**
     * One background per row, indexed by position, so the list can show at most six rows.
     */
    private int[] bglist = new int[] { R.drawable.pt_bg_1t,
            R.drawable.pt_bg_2t, R.drawable.pt_bg_3t, R.drawable.pt_bg_4t,
            R.drawable.pt_bg_5t, R.drawable.pt_bg_6t };

    private Handler mHandler = new Handler();
    /**
     * Number of days from today shown in the date header: negative values are past days and
     * positive values future days. Only the two arrow buttons change it.
     */
    protected int offset = 0;

    /**
     * Runnable for update view & text in a period of time.
     */
    private Runnable mUpdateView = new Runnable() {
        @Override
        public void run() {
            // Redraws every row each second so the progress bar and time left stay current. The
            // runnable reposts itself until onDestroy removes it, and the null check stops it from
            // rescheduling once mHandler has been cleared.
            mAdapter.notifyDataSetChanged();
            if (mHandler != null)
                mHandler.postDelayed(mUpdateView, DELAY);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_praytime);
        initData();
        initUI();

        // post runs the first refresh only after onCreate returns, so mPrayTimeTool, created
        // below, is already set when getView first uses it.
        mHandler.post(mUpdateView);

        mPrayTimeTool = new PrayTimeToolUtil(getApplicationContext());
    }

    private void initData() {
        textdataname = getResources().getStringArray(R.array.calender_);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending callback is removed before the handler reference is dropped, so no refresh
        // runs against the destroyed views.
        mHandler.removeCallbacks(mUpdateView);
        mHandler = null;
        if (mLocationDialog != null && mLocationDialog.isShowing()) {
            mLocationDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // If HomeActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP clears the activities
        // above it instead of stacking another copy.
        finish();
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void initUI() {

        weekdayTextView = (TextView) findViewById(R.id.weekdayTextView);

        btn_nextdate = (ImageView) findViewById(R.id.btn_nextdate);
        btn_predate = (ImageView) findViewById(R.id.btn_predate);
        btn_predate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // offset has no bound in either direction; each tap moves exactly one day.
                offset--;
                getCalender(offset);
            }
        });
        btn_nextdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offset++;
                getCalender(offset);
            }
        });
        textViewdatename = (TextView) findViewById(R.id.pt_tv_datename);
        TextView titleTextView = (TextView) findViewById(R.id.title_back_tv);
        titleTextView.setText(getResources().getString(
                R.string.main_pray_label));
        title_back_btn = (ImageButton) findViewById(R.id.title_back_btn);
        title_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt_loc = (TextView) findViewById(R.id.txt_loc);
        txt_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap, and this activity receives the chosen place
                // through execute.
                mLocationDialog = new ChangeLocationDialog(PrayTimeActivity.this,
                        R.style.dialog);
                mLocationDialog.setCallBack(PrayTimeActivity.this);
                mLocationDialog.setCanceledOnTouchOutside(false);
                mLocationDialog.show();
            }
        });

        prayTime_listview = (ListView) findViewById(R.id.praytime_ll);
        pt_tv_date = (TextView) findViewById(R.id.pt_tv_date);
        pt_tv_monthyear = (TextView) findViewById(R.id.pt_tv_monthyear);
        pt_tv_Hdate = (TextView) findViewById(R.id.pt_tv_Hdate);
        pt_tv_Hmonthyear = (TextView) findViewById(R.id.pt_tv_Hmonthyear);
        // 各祈祷时间列表
        praytime_datalist = new ArrayList<String>();

        // getCalender writes to the header views found just above, so it must run after those
        // lookups.
        getCalender(offset);
        final String zoneId = SharedPrefUtil.getString(getApplicationContext(),
                "loc.pref", "zoneId", null);
        Log.i(TAG, "zoneId = " + zoneId);
        final TimeZone tz;
        if (zoneId == null)
            tz = TimeZone.getDefault();
        else
            tz = TimeZone.getTimeZone(zoneId);

        // Offset in hours at this moment, as PrayTimeToolUtil computes it: +5:30 gives 5.5;
        // summer time is included.
        double tZone = tz.getOffset(System.currentTimeMillis()) / 1000.0 / 3600;
        SharedPreferences sp = getSharedPreferences("loc.pref",
                MODE_PRIVATE);
        // The coordinates are stored as floats and widened to double here.
        loc_longtitude = sp.getFloat("Longitude", 1000f);
        loc_lantitude = sp.getFloat("Latitude", 1000f);
        String loc_place = sp.getString("Place", getResources().getString(
                R.string.main_location_set));
        txt_loc.setText("" + loc_place);

        // If either coordinate is still at the 1000 default, there is no location to compute from,
        // so "-" stands in for each time. praytime_datalist is still the empty list created above,
        // so exactly six rows are added.
        if ((loc_lantitude >= 1000) || (loc_longtitude >= 1000))
            for (int i = 0; i < 6; i++)
                this.praytime_datalist.add("-");
        else
            praytime_datalist = PrayTimeUtil.Util_Praytime(
                    getApplicationContext(), loc_lantitude, loc_longtitude,
                    tZone);
        txt_loc.setText(loc_place);
        mAdapter = new Myadapter(this);
        prayTime_listview.setAdapter(mAdapter);
        prayTime_listview.setOnItemClickListener(onPrayTimeItemClickListener);
    }

    /**
     * Fills the date header for today plus offset days. It shows the day number, MM/yyyy, and the
     * Hijri day and month/year from ummalQuraCalendar, shifted by the user's pref_date_offset. The
     * weekday comes from wdNames, which needs dateInfo[0] to be in 1..7.
     */
    private void getCalender(int offset) {
        if (offset == 0) {
            SimpleDateFormat dateformat = new SimpleDateFormat("dd");
            SimpleDateFormat monthformat = new SimpleDateFormat("MM/yyyy");
            String day = dateformat.format(new Date());
            String monthyear = monthformat.format(new Date());
            pt_tv_date.setText(day);
            pt_tv_monthyear.setText(monthyear);

            Calendar calendar = Calendar.getInstance(); // today
            // offset is 0 in this branch, so the calendar stays on today.
            calendar.add(Calendar.DAY_OF_MONTH, offset);
            int dateOffset = SharedPrefUtil.getInt(getApplicationContext(),
                    "user_pref.pref", "pref_date_offset", 0);
            int[] dateInfo = HijriCalendarDate.ummalQuraCalendar(calendar, dateOffset);
            weekdayTextView.setText(wdNames[dateInfo[0]-1]);
            pt_tv_Hdate.setText(dateInfo[1] + "");
            pt_tv_Hmonthyear.setText(dateInfo[2] + "/" + dateInfo[3]);
            // Picks entry 1 of calender_, or entry 0 if the array has only one entry.
            textViewdatename.setText(textdataname[(offset + 1)
                    % textdataname.length]);
        } else {
            Calendar calendar = new GregorianCalendar();
            Date date = new Date();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, offset);// calendar move to
                                                        // calendar+offset
            date = calendar.getTime();

            SimpleDateFormat dateformat = new SimpleDateFormat("dd");
            SimpleDateFormat monthformat = new SimpleDateFormat("MM/yyyy");
            String day = dateformat.format(date);
            String monthyear = monthformat.format(date);
            pt_tv_date.setText(day);
            pt_tv_monthyear.setText(monthyear);
            int dateOffset = SharedPrefUtil.getInt(getApplicationContext(),
                    "user_pref.pref", "pref_date_offset", 0);
            int[] dateInfo = HijriCalendarDate.ummalQuraCalendar(calendar, dateOffset);
            pt_tv_Hdate.setText(dateInfo[1] + "");
            pt_tv_Hmonthyear.setText(dateInfo[2] + "/" + dateInfo[3]);
            
            weekdayTextView.setText(wdNames[dateInfo[0]-1]);

            // Two or more days away shows the short weekday name in the default locale; for
            // example, offset 3 from a Monday gives Thu in English. Offsets -1 and 1 use entries 0
            // and 2 of calender_.
            if (Math.abs(offset) > 1) {
                SimpleDateFormat wkformat = new SimpleDateFormat("E");
                String _wk = wkformat.format(date);
                textViewdatename.setText(_wk);
            } else
                textViewdatename.setText(textdataname[(offset + 1)]);
        }

    }

    @Override
    public void execute(String place) {
        // Runs once the dialog has saved a new place. It repeats initUI's location and time-zone
        // setup with the fresh preferences, then refreshes both the tool and the list.
        final String zoneId = SharedPrefUtil.getString(getApplicationContext(),
                "loc.pref", "zoneId", null);
        Log.i(TAG, "zoneId = " + zoneId);
        final TimeZone tz;
        if (zoneId == null)
            tz = TimeZone.getDefault();
        else
            tz = TimeZone.getTimeZone(zoneId);

        // Logs the raw offset in whole hours; integer division drops any half hour, so +5:30 logs
        // 5.
        Log.i(TAG, "dddd = " + tz.getRawOffset() / 1000 / 3600);

        double tZone = tz.getOffset(System.currentTimeMillis()) / 1000.0 / 3600;
        SharedPreferences sp = getSharedPreferences("loc.pref",
                MODE_PRIVATE);
        loc_longtitude = sp.getFloat("Longitude", 1000f);
        loc_lantitude = sp.getFloat("Latitude", 1000f);
        String loc_place = sp.getString("Place", getResources().getString(
                R.string.main_location_set));
        txt_loc.setText("" + loc_place);

        if ((loc_lantitude >= 1000) || (loc_longtitude >= 1000)) {
            // Start from an empty list so the placeholders are not appended twice.
            praytime_datalist = new ArrayList<String>();
            for (int i = 0; i < 6; i++)
                this.praytime_datalist.add("-");
        } else
            praytime_datalist = PrayTimeUtil.Util_Praytime(
                    getApplicationContext(), loc_lantitude, loc_longtitude,
                    tZone);
        // The adapter reads praytime_datalist on every call; the progress row reads the tool, which
        // takes the new place too.
        mPrayTimeTool.setPrayTime();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter class of prayTime_listview.
     */
    private class Myadapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private Myadapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return praytime_datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and caches its time label, name label and progress container once.
            // Recycled rows take them back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.item_praytime_progress, null);
                holder.pt_tv_time = (TextView) convertView
                        .findViewById(R.id.timeText);
                holder.pt_tv_name = (TextView) convertView
                        .findViewById(R.id.timelabel);
                holder.progress_ll = (RelativeLayout) convertView.findViewById(R.id.progress_ll);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            // The flag key is pray_ plus the row position and defaults to on; the click listener
            // writes the same key.
            boolean isOn = SharedPrefUtil.getBoolean(getApplicationContext(),
                    "user_pref.pref", "pray_" + position, true);
            ImageView ringImageView = (ImageView) convertView
                    .findViewById(R.id.alarm_iv);
            if (isOn)
                ringImageView.setImageResource(R.drawable.ic_alarm_on_green);
            else
                ringImageView.setImageResource(R.drawable.ic_alarm_off_green);
            String time = praytime_datalist.get(position);
            // Util_Praytime gives "HH:mm"; time format 1 shows it as 12-hour time.
            if (time.indexOf(':') > 0 && SharedPrefUtil.getInt(getApplicationContext(),
                    "user_pref.pref", "pref_setting_time_format", 0) == 1) {
                int hour = Integer.parseInt(time.substring(0, time.indexOf(':')));
                // Converts the hour with (hour + 11) % 12 + 1, so 00:15 becomes 12:15 AM, 12:40
                // becomes 12:40 PM and 17:05 becomes 5:05 PM. The "-" placeholders have no colon
                // and pass through unchanged.
                time = (hour + 11) % 12 + 1 + time.substring(time.indexOf(':')) + (hour < 12 ? " AM" : " PM");
            }
            holder.pt_tv_time.setText(time);
            // praytime_nameStrings is indexed by the same position, so it needs one entry per row.
            holder.pt_tv_name.setText("" + mPrayTimeTool.praytime_nameStrings[position]);
            convertView.setBackgroundResource(bglist[position]);

            // A negative index hides the progress area on every row, and an index above 5 is drawn
            // on row 0.
            int index = mPrayTimeTool.getCurrentTimePosition();
            if (index < 0)
                holder.progress_ll.setVisibility(View.GONE);
            else {
                if (index > 5)
                    index = 0;
                if (index == position) {
                    holder.progress_ll.setVisibility(View.VISIBLE);
                    // The progress bar and time-left label are looked up each time the active row
                    // is drawn, not cached at inflation.
                    holder.pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_progress);
                    holder.tv_progress_time =  (TextView) convertView.findViewById(R.id.tv_progress_time);

            		holder.pb_progress.setProgress(mPrayTimeTool.getProgress());
            		holder.tv_progress_time.setText(mPrayTimeTool.getTimeLeft());
            		// The active row's background replaces the per-row background set above.
            		convertView.setBackgroundResource(R.drawable.pt_bg_xt);
            	} else {
            		// A recycled row may have shown the progress area before, so it is hidden
            		// explicitly here.
            		holder.progress_ll.setVisibility(View.GONE);
            	}
            }

            return convertView;
        }
    }

    /**
     * ViewHolder class for caching the view in memory instead of finding out an
     * inflated view by ID again & again.
     */
    static class ViewHolder {
        public TextView pt_tv_name, pt_tv_time, tv_progress_time;
        public RelativeLayout progress_ll;
        public ProgressBar pb_progress;
    }

    /**
     * Refresh period of mUpdateView, in milliseconds.
     */
    private static final int DELAY = 1000;
    private AdapterView.OnItemClickListener onPrayTimeItemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the flag with the same default as getView, so a row never toggled counts as on
            // and its first tap turns it off.
            boolean isOn = SharedPrefUtil.getBoolean(getApplicationContext(),
                    "user_pref.pref", "pray_" + position, true);
            // Flip.
            if (isOn)
                isOn = false;
            else
                isOn = true;
            SharedPrefUtil.putBoolean(getApplicationContext(),
                    "user_pref.pref", "pray_" + position, isOn);
            // Redraws the rows so the icon follows the new flag value.
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Seven weekday names, indexed by dateInfo[0] - 1.
     */
    String[] wdNames = {"Ahad", "Ithnin", "Thulatha", "Arbaa", "Khams", "Jumuah", "Sabt"};
}
