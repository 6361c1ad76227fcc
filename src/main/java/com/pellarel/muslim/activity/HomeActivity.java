/*
 * Main screen. It shows today's Gregorian date and weekday, a Hijri date, the current prayer
 * period with the time left and a progress arc, a grid of feature shortcuts, and a drop-down menu.
 * onCreate builds the views, the grid data and a PrayTimeToolUtil, and it opens
 * ChangeLocationDialog when no place is stored. While the activity is resumed, a handler redraws
 * the prayer state through updateTime every UPDATE_DELAY milliseconds, and onPause stops that
 * loop. The location dialog reports a chosen place through execute, which recalculates prayer
 * times. onClick handles the calendar, location and menu button and each popup menu item.
 */
package com.pellarel.muslim.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.muslim.R;
import com.pellarel.muslim.hijri.HijriCalendarDate;
import com.pellarel.muslim.util.PrayTimeToolUtil;
import com.pellarel.muslim.util.SharedPrefUtil;
import com.pellarel.muslim.view.ChangeLocationDialog;
import com.pellarel.muslim.view.CircleProgressView;
import com.pellarel.muslim.view.TipDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class HomeActivity extends Activity implements ChangeLocationDialog.CallbackInterface,View.OnClickListener{
	private PopupWindow popupwindow;
	private static final String LOG_TAG = "HomeActivity";
	private SimpleAdapter adaptersimple;
	private TextView mdate, mweekday, mmonth_year, mlocation;
	private ArrayList<HashMap<String, Object>> mGridList;
	private GridView gridView;
	
	private ImageButton btn_menu;
	
	
	private ChangeLocationDialog locationDialog;
	/**
	 * Milliseconds between prayer-time refreshes while the activity is resumed.
	 */
	public static final int UPDATE_DELAY = 500;
	/**
	 * Message code used both to queue the refresh message and to remove it in onPause.
	 */
	public static final int MSG_UPDATE_TIME = 291;
	private CircleProgressView arc;
	private TipDialog customDialog;

	private Handler mTimeHandler = null;

	private PrayTimeToolUtil mPrayTimeTool = null;

	private TextView mPrayStateTextView = null;
	private TextView mTimeLeftTextView = null;

	private View mCalendarButton = null;

	@SuppressWarnings("deprecation")

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_home);
		// findViews must run before initData, which writes the weekday label. initData in turn
		// builds the adapter and mPrayTimeTool that fillAdapters and onResume use.
		findViews();     
		initData();
		fillAdapters();
		registerListeners();   	
		getCalender(); 
		getLoc();
	}


	private void findViews() {
		btn_menu=(ImageButton) findViewById(R.id.title_btn_setting_);
		arc = (CircleProgressView) findViewById(R.id.arc);
		mPrayStateTextView = (TextView) findViewById(R.id.tv_period);
		mTimeLeftTextView = (TextView) findViewById(R.id.tv_left_time);
		mdate = (TextView) findViewById(R.id.date_date);
		mweekday = (TextView) findViewById(R.id.date_week);
		mmonth_year = (TextView) findViewById(R.id.date_muslim);
		mCalendarButton = findViewById(R.id.calendarView);
		mlocation = (TextView) findViewById(R.id.location);
		gridView = (GridView) findViewById(R.id.girdView);
	}
	/**
	 * Grid icons, matched by index to the main_label strings; that array must not have more
	 * entries than this one, or initData reads past the end of itemimgs.
	 */
	private int[] itemimgs = { R.drawable.main_quran_btn_selector,
			R.drawable.main_pray_btn_selector,
			R.drawable.main_derection_btn_selector,
			R.drawable.main_nearby_btn_selector,
			R.drawable.main_card_btn_selector
			};

	private void initData() {	
			
		String[] itemtxts = getResources().getStringArray(R.array.main_label);
		mGridList = new ArrayList<HashMap<String, Object>>();
		// Each grid cell is a map with the keys img and txt, which the adapter binds to item_img
		// and item_txt.
		for (int i = 0; i < itemtxts.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("img", itemimgs[i]);
			map.put("txt", itemtxts[i]);
			mGridList.add(map);
			String[] from = { "img", "txt" };
			adaptersimple = new SimpleAdapter(getApplicationContext(),
					mGridList, R.layout.item_maingrid, from, new int[] {
							R.id.item_img, R.id.item_txt });
		}

		mPrayTimeTool = new PrayTimeToolUtil(getApplicationContext());
		// Pattern "E" gives the short weekday name in the default locale, such as Mon.
		SimpleDateFormat wkformat = new SimpleDateFormat("E");
		String _wk = wkformat.format(new Date());
		mweekday.setText(_wk);

	}

	private void fillAdapters() {		
		gridView.setAdapter(adaptersimple);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=null;
				// Grid positions 0 to 4 open the activity at the same index as the icon order in
				// itemimgs.
				switch (position) {
				case 0:  intent = new Intent(HomeActivity.this, QuranSuraListActivity.class);		         
					break;
				case 1:
					 intent = new Intent(HomeActivity.this, PrayTimeActivity.class);
					break;
				case 2: 
					 intent = new Intent(HomeActivity.this, QiblaActivity.class);
					break;
				case 3:
					 intent = new Intent(HomeActivity.this, NearbyActivity.class);
					break;
				case 4:
					intent = new Intent(HomeActivity.this, CardListActivity.class);
					break;
				}
				 startActivity(intent);
			}

		});
	}

	private void registerListeners() {
		mCalendarButton.setOnClickListener(this);		
		mlocation.setOnClickListener(this);
		btn_menu.setOnClickListener(this);
	}

	

	private void getLoc() {
		// An empty or missing Place in loc.pref means no location has been chosen yet, so the
		// dialog opens at startup with this activity as its callback.
		SharedPreferences sp = getSharedPreferences("loc.pref", MODE_PRIVATE);
		String loc_place = sp.getString("Place", "");
		if(loc_place.equals("")){
				locationDialog = new ChangeLocationDialog(this, R.style.DialogTheme);
				locationDialog.setCallBack(this);
				locationDialog.show();
		}
	}

	private void getCalender() {
		// Gregorian date in day/month/year form.
		mdate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
		// A user day offset from user_pref.pref, 0 by default, is passed to the Hijri conversion;
		// elements 1 to 3 of its result are shown joined by slashes.
		int dateOffset = SharedPrefUtil.getInt(getApplicationContext(), "user_pref.pref", "pref_date_offset", 0);
		int[] dateInfo = HijriCalendarDate.ummalQuraCalendar(Calendar.getInstance(), dateOffset);
		mmonth_year.setText(dateInfo[1] + "/" + dateInfo[2] + "/" + dateInfo[3]);
	}

	/**
	 * Converts a density-independent length to pixels as px * density + 0.5, truncated, which
	 * rounds to the nearest pixel: 180 at density 2.0 gives 360.5 and so 360.
	 */
	public static int dip2px(Context c, int px) {
		float scale = c.getResources().getDisplayMetrics().density;
		return (int) (px * scale + 0.5f);
	}

	protected void onDestroy() {
		// a window still showing would leak this activity's window
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
		}
		if (locationDialog != null && locationDialog.isShowing()) {
			locationDialog.dismiss();
		}
		super.onDestroy();
	}

	// -------------------------------------------------------------- Location function start ---------------------
		@Override
	public void execute(String place) {
		// Called back by ChangeLocationDialog with the chosen place; prayer times are recalculated
		// before updateTime so the display matches the new location.
		mlocation.setText(place);
		mPrayTimeTool.setPrayTime();
		updateTime();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh handler on each resume queues the same message again after every update, giving
		// a refresh every UPDATE_DELAY ms until onPause removes the pending message.
		mTimeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				updateTime();
				mTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, UPDATE_DELAY);
			}
		};
		// The first message is sent at once so the loop starts without a delay.
		mTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
		
		SharedPreferences sp = getSharedPreferences("loc.pref", MODE_PRIVATE);
		// Here a missing Place falls back to the R.string.location text instead of an empty
		// string.
		String loc_place = sp.getString("Place", getResources().getString(R.string.location));
		mlocation.setText(""+loc_place);
		mPrayTimeTool.setPrayTime();
		mPrayTimeTool.updateLanguage();
		updateTime();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Removing the queued message ends the loop that keeps queuing itself; onResume builds a
		// new handler.
		mTimeHandler.removeMessages(MSG_UPDATE_TIME);
		mTimeHandler = null;
	}

	private void updateTime() {
		// A null state or time left from the tool is replaced by a placeholder, so the labels
		// always get text.
		String state = mPrayTimeTool.getCurrentTimeState();
		String timeLeft = mPrayTimeTool.getTimeLeft();
		if(state==null)
		{state="Unknow";}
		if(timeLeft==null)
		{timeLeft="00:00:00";}
		mPrayStateTextView.setText(""+state);
		mTimeLeftTextView.setText(""+timeLeft);
		
		// The progress value from the tool sets the arc's progress.
		int progress=mPrayTimeTool.getProgress();
		arc.setmSubCurProgress(progress);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.calendarView){
			Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
			startActivity(intent);
		}
		if(id == R.id.location){
			locationDialog = new ChangeLocationDialog(this,
					R.style.dialog);
			locationDialog.setCallBack(this);
			locationDialog.setCanceledOnTouchOutside(false);
			locationDialog.show();
		}
		if(id==R.id.title_btn_setting_)
		{
			// The menu button toggles the popup: a tap while it is showing only closes it.
			if (popupwindow != null && popupwindow.isShowing())
			{
				popupwindow.dismiss();					
				return;
			}
			initPopupWindowView(); 
			// The popup is rebuilt on each open and shown 5 px below the button.
			popupwindow.showAsDropDown(v, 0, 5);
		}
		if(id==R.id.menu_update)
		{
			Toast.makeText(getApplicationContext(), "menu_update", Toast.LENGTH_SHORT).show();
		}
		
		// Menu item clicks reach this same onClick because initPopupWindowView registers this
		// activity on each item; the setting, about, feedback and share items close the popup
		// before starting their screen.
		if(id==R.id.menu_setting)
		{
			if(popupwindow!=null && popupwindow.isShowing())
			{
				popupwindow.dismiss();
			}
			Intent mIntent = new Intent(this, SettingActivity.class);
			startActivity(mIntent);
		}
		
		if(id==R.id.menu_about)
		{
			if(popupwindow!=null && popupwindow.isShowing())
			{
				popupwindow.dismiss();
			}
			Intent mIntent = new Intent(this, AboutActivity.class);
			startActivity(mIntent);
		}
		
		if(id==R.id.menu_feedback)
		{
			if(popupwindow!=null && popupwindow.isShowing())
			{
				popupwindow.dismiss();
			}
			Intent mIntent = new Intent(this, FeedbackActivity.class);
			startActivity(mIntent);
		}
		
		if(id==R.id.menu_share)
		{
			if(popupwindow!=null && popupwindow.isShowing())
			{
				popupwindow.dismiss();
			}
			Intent intent=new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
			intent.putExtra(Intent.EXTRA_TEXT, "Hi,i find a good muslim app,take a look!");
			// The share intent goes through a chooser titled with this activity's title.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, this.getTitle()));		
		}
		
	}
	
	private void initPopupWindowView() {		
		View menuview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.title_menu, null);
		// The popup is 180 by 168 dp, converted to pixels through dip2px.
		int popwidth=HomeActivity.dip2px(getApplicationContext(), 180);
		int popheight=HomeActivity.dip2px(getApplicationContext(), 168);	
		popupwindow = new PopupWindow(menuview,popwidth,popheight );
		popupwindow.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.popup_menu_bg));	
		// Focusable and touchable so the menu items receive the clicks.
		popupwindow.setFocusable(true); 
		popupwindow.setTouchable(true);
		popupwindow.setOutsideTouchable(false);
		LinearLayout Item_update=(LinearLayout) menuview.findViewById(R.id.menu_update);
		LinearLayout Item_setting=(LinearLayout) menuview.findViewById(R.id.menu_setting);
		LinearLayout Item_about=(LinearLayout) menuview.findViewById(R.id.menu_about);
		LinearLayout Item_feedback=(LinearLayout) menuview.findViewById(R.id.menu_feedback);
		LinearLayout Item_share=(LinearLayout) menuview.findViewById(R.id.menu_share);
		Item_update.setOnClickListener(this);
		Item_setting.setOnClickListener(this);
		Item_about.setOnClickListener(this);
		Item_feedback.setOnClickListener(this);
		Item_share.setOnClickListener(this);
		}

}
