/*
 * Computes today's prayer times from the location and time zone saved in preferences, then answers
 * questions about the current moment: which prayer comes next, its name, the countdown to it and
 * how far the current span has gone. The constructor loads the localized names and the times list;
 * every query then recomputes the next position from the clock, comparing it with each HH:mm entry
 * placed on today's date. Latitude or longitude left at 1000 marks an unset location, for which
 * the queries return -1, null, "00:00" or 0.
 */
package com.pellarel.muslim.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class PrayTimeToolUtil {
	private static final String TAG = "PrayTimeToolUtil";
	/**
	 * Both coordinates are read as floats from loc.pref; a value of 1000 or more means no location
	 * was saved.
	 */
	public double loc_lantitude;
	public double loc_longtitude;
	/**
	 * Localized prayer names, indexed like the times list.
	 */
	public String[] praytime_nameStrings = null;
	private ArrayList<String> praytime_datalist = null;
	/**
	 * in order to display pray time info, we need to get context
	 * */
	private Context mContext = null;
	/**
	 * init runs at once, so names and times are ready as soon as the object exists.
	 */
	public PrayTimeToolUtil(Context context) {
		this.mContext = context;
		init();
	}
	
	/**
	 * included: updateLanguage(), setPrayTime()
	 * */
	public void init(){
		updateLanguage();
		setPrayTime();
	}
	public void updateLanguage(){
		String[] langList = new String[]{"en", "ar", "zh", "fr", "id", "ru"};
		// The stored choice must lie between 0 and 5, the indexes of langList.
		int prayername_lang_setting = SharedPrefUtil.getInt(mContext, "user_pref.pref", "pref_setting_prayername_lang", 0);
		String lang = langList[prayername_lang_setting];
		
		String ArrayName = "pray_name_list_"+lang;
		// getIdentifier returns 0 when no array named pray_name_list_ plus the language code
		// exists, and getStringArray then throws.
		int id = mContext.getResources().getIdentifier(ArrayName, "array", mContext.getPackageName());
		praytime_nameStrings = mContext.getResources().getStringArray(id);
	}

	public void setPrayTime() {
		
		if(mContext == null){
			Log.w("", this.getClass().getSimpleName() + "->initPrayTime() mContext null!");
		}
		
		praytime_datalist = new ArrayList<String>();
		
		String zoneId = SharedPrefUtil.getString(mContext, "loc.pref", "zoneId", null);
		TimeZone tzone;
		if(zoneId == null){
			tzone = TimeZone.getDefault(); //no saved zone, fall back to the system default
		}else{
			// An unknown zone id gives GMT, as TimeZone.getTimeZone does.
			tzone = TimeZone.getTimeZone(zoneId);
		}
		// Offset in hours at this moment, summer time included, e.g. +3 h gives 3.0.
		double timezone = tzone.getOffset(System.currentTimeMillis()) / 1000.0 / 3600;
		
		SharedPreferences sp = mContext.getSharedPreferences("loc.pref", Context.MODE_PRIVATE);
		loc_longtitude = sp.getFloat("Longitude", 1000.0F);
		loc_lantitude = sp.getFloat("Latitude", 1000.0F);
		
		// Replaces the empty list made above with the computed times, one HH:mm string per prayer.
		praytime_datalist = PrayTimeUtil.Util_Praytime(mContext, loc_lantitude, loc_longtitude, timezone);
	}

	/**
	 * @return 当前时间之后的下一个祷告时间的位置，今天的祷告时间都已过去时返回6
	 * @beaware 坐标无效时返回-1
	 * */
	public int getCurrentTimePosition() {
		final boolean invalids = loc_lantitude >= 1000.0 || loc_longtitude >= 1000.0;
		if (invalids) {
			return -1;
		}
		final int defaultValue = 6;
		final Date currentTime = new Date();
		final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		final String currTimeString = sf.format(currentTime);
		// Each entry is given today's date and zero seconds, so "13:05" is parsed as 13:05:00
		// today in the default time zone.
		final int count = praytime_datalist.size();
		ArrayList<Date> praytimelist = new ArrayList<Date>();

		for (int i = 0; i < count; i++) {
			String temp = currTimeString + " " + praytime_datalist.get(i)+":00";
			SimpleDateFormat sf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				praytimelist.add(sf2.parse(temp));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// The first time still ahead wins, which relies on the list being in ascending order; with
		// times 04:30, 12:10, 15:40 and a clock of 14:00, the result is 2.
		for(int i = 0; i < count; i ++){
			Date current = new Date();
			long c = current.getTime();
			long t = praytimelist.get(i).getTime();
			if (c < t) {
				return i;
			}
		}
		
		return defaultValue;
	}
	/**
	 * @return 返回当前时间所对应的祷告名称（Isha 之后为次晨 Fajr），位置无效时返回null。
	 * */
	public String getCurrentTimeState() {
		String retVal = null;
		// The remainder turns 6, all prayers passed, into 0, the first prayer of the next day; -1
		// stays negative, so the name is null.
		int index = this.getCurrentTimePosition() % 6;
		if(index >= 0 && index < praytime_nameStrings.length){
			retVal = praytime_nameStrings[index];
		}
		return retVal;
	}
	
	public String getTimeLeft() {
		if (getCurrentTimePosition() < 0) {
			return "00:00";
		}
		
		int index  = getCurrentTimePosition() > 5 ? 0 : getCurrentTimePosition();//在 Isha 祷告时间到次晨 Fajr 祷告时间的这段时间的返回值是 0
		
		String temp = praytime_datalist.get(0);
		String[] split = temp.split(":");
		Date current = new Date();
		int pt0_h = 0;//旨在在计算 Isha 祷告时间到次晨 Fajr 祷告时间的这段时间时，使用 Fajr 祷告时间
		int pt0_m = 0;
		try {
			pt0_h = Integer.parseInt(split[0]);
			pt0_m = Integer.parseInt(split[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String currTimeString = sdf.format(current);

		String praytime_next;
		praytime_next = currTimeString + " "
				+ praytime_datalist.get(index) + ":00";

		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date praytime_nextDate = null;

		try {
			praytime_nextDate = sdf2.parse(praytime_next);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long nd = 1000 * 24 * 60 * 60;
		long nh = 1000 * 60 * 60;
		long nm = 1000 * 60;
		long ns = 1000;

		// Milliseconds until the next time placed on today's date; after the last prayer that time
		// lies earlier today, so the value is negative.
		long dc = praytime_nextDate.getTime() - current.getTime();
		long hour = 0;
		long min = 0;
		long sec = 0;

		// A negative difference means the next time is tomorrow; time left is built from the
		// clock, e.g. 22:10:20 with a first time of 04:30 gives 1 h, 49 min, 40 s, then 04:30
		// added, so 06:19:40.
		if(dc / ns < 0){
			int iHour = 0;
			int iMin = 0;
			int iSec = 0;

			iHour = 23 - current.getHours();
			iMin = 59 - current.getMinutes();
			iSec = 60 - current.getSeconds();
			iMin += iSec / 60;// carry
			iSec %= 60;

			hour = pt0_h + iHour;
			iMin = pt0_m + iMin;

			hour += iMin / 60;// carry
			min = iMin % 60;
			sec = iSec;
		} else {

			// Splits a non-negative gap into hours, minutes and seconds, e.g. 3,723,000 ms gives 1
			// h, 2 min, 3 s.
			hour = dc % nd / nh;
			min = dc % nd % nh / nm;
			sec = dc % nd % nh % nm / ns;

		}

		String hh;
		String mm;
		String ss;

		if (hour < 10) {
			hh = "0" + hour;
		} else {
			hh = "" + hour;
		}

		if (min < 10) {
			mm = "0" + min;
		} else {
			mm = "" + min;
		}

		if (sec < 10) {
			ss = "0" + sec;
		} else {
			ss = "" + sec;
		}

		// Fields are padded to two digits and prefixed with a minus sign, e.g. -01:02:03.
		String s = "-" + hh + ":" + mm+":"+ss;

		return s;
	}
	
	public int getProgress() {
	if (getCurrentTimePosition() < 0) {
			return 0;
		}
	// Position 0, before the first prayer, gives -1; position 6, after the last, gives 5.
	int index = getCurrentTimePosition() - 1;//上一个祷告时间的位置
	
	Date currTime = new Date();
	
	long used = 0;//此刻的时间与上次祷告时间的差
	long duration = 0;//时间段的时间长短
	int percentage = 0;//最后的百分比值
	long currTimeMills = currTime.getTime();
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	String currTimeString = sdf.format(currTime);
	Date praytimePre = null;
	Date praytimeNext = null;
	
	String praytime_pre;
	String praytime_next;
	
	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// Between two of today's prayers, the span runs from index to index + 1.
	if(index < 5 && index > -1){
		praytime_pre = currTimeString + " "
				+ praytime_datalist.get(index)+":00";
		praytime_next = currTimeString + " "
				+ praytime_datalist.get(index + 1)+":00";
		
		try {
			praytimePre = sdf2.parse(praytime_pre);
			praytimeNext = sdf2.parse(praytime_next);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Span length in seconds.
		duration = (praytimeNext.getTime() - praytimePre.getTime()) / 1000;//上下次祷告时间差
	}else if(index == 5){//Isha 祷告时间到次晨 Fajr 祷告时间的这段时间
		praytime_pre = currTimeString + " "
				+ praytime_datalist.get(index)+":00";
		
		try {
			praytimePre = sdf2.parse(praytime_pre);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		String temp = praytime_datalist.get(0);
		String[] split = temp.split(":");
		Date current = new Date();
		int pt0_h = 0;
		int pt0_m = 0;
		try {
			pt0_h = Integer.parseInt(split[0]);
			pt0_m = Integer.parseInt(split[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int iHour = 0;
		int iMin = 0;
		int iSec = 0;
		int hour = 0;
		int min = 0;
		int sec = 0;
		
		iHour = 23 - current.getHours();
		iMin = 59 - current.getMinutes();
		iSec = 60 - current.getSeconds();
		iMin += iSec / 60;// carry
		iSec %= 60;

		hour = pt0_h + iHour;
								
		iMin = pt0_m + iMin;

		hour += iMin / 60;// carry
		min = iMin % 60;
		sec = iSec;
		// Seconds from Isha to the first prayer of tomorrow: the time passed plus the time left.
		duration = hour * 60 * 60 + min * 60 + sec + (currTimeMills - praytimePre.getTime()) / 1000;
	}else if(index == -1){
		// Moves to 0 so the next time is today's first prayer.
		index++;
		
		praytime_pre = currTimeString + " "
				+ praytime_datalist.get(5)+":00";
		praytime_next = currTimeString + " "
				+ praytime_datalist.get(index)+":00";
		
		try {
			// The span runs from the previous day's Isha (today's, a day earlier) to today's Fajr.
			praytimePre = new Date(sdf2.parse(praytime_pre).getTime() - 24 * 60 * 60 * 1000);
			praytimeNext = sdf2.parse(praytime_next);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		duration = (praytimeNext.getTime() - praytimePre.getTime()) / 1000;
		
	}

	// Elapsed milliseconds divided by 10 equal elapsed seconds times 100, so dividing by the span
	// in seconds gives a percentage: 30 min into a 60 min span gives 180,000 / 3,600 = 50.
	used = index == -1 ? currTimeMills : (currTimeMills - praytimePre.getTime()) / 10;
	
	// Integer division drops the fraction, so 49.9 percent shows as 49.
	percentage = (int) Math.abs(used / duration);
	
	return percentage; 
}
	/**
	 * Returns the list held by this object, so callers see the times computed by the last
	 * setPrayTime.
	 */
	public ArrayList<String> getPraytimeDatalist(){
		return praytime_datalist;
	}
}
