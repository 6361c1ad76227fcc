package com.pellarel.muslim.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pellarel.muslim.receiver.PrayerTimeReceiver;

import java.util.Date;

public class AlarmUtil {

	private static final String TAG = "AlarmUtil";
	public static void registerAlarm(Context context){
		Log.i(TAG, "registerAlarm");
		PrayTimeToolUtil prayTimeToolUtil = new PrayTimeToolUtil(context);
		// A negative position means the saved coordinates are invalid, so no alarm is scheduled.
		final int current_tag = prayTimeToolUtil.getCurrentTimePosition();
		if(current_tag < 0){
			
		}else{
			// When every prayer of today has passed the position is 6: the alarm is then for the
			// first prayer of the next day.
			final int next = current_tag > 5 ? 0 : current_tag;
			String title = prayTimeToolUtil.praytime_nameStrings[next];
			String time = prayTimeToolUtil.getPraytimeDatalist().get(next);
			
			String[] time_array = time.split(":");
			if(time_array == null || time_array.length < 2){
				return;
			}
			
			int min = 0;
			int hour = 0;
			Log.i(TAG, "registerAlarm ");
			
			try {
				hour = Integer.parseInt(time_array[0]);
				min = Integer.parseInt(time_array[1]);
				// Fires one minute early, e.g. "05:30" becomes 05:29; a minute of 0 is left as is.
				if(min > 0){
					min--;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Only hour and minute are set, so seconds and milliseconds of now carry over; the
			// date is today, or tomorrow after the last prayer.
			Date date = new Date();
			date.setMinutes(min);
			date.setHours(hour);
			if (current_tag > 5) {
				date.setDate(date.getDate() + 1);
			}
			
			Log.i(TAG, "min = "+min+" hour = "+hour);
			long alarmTime = date.getTime(); 
			
			Log.i(TAG, "registerAlarm 2");
			
			Intent intent = new Intent(context,PrayerTimeReceiver.class);
			intent.setAction("com.pellarel.muslim.prayTime");
			intent.putExtra("title", title);
			intent.putExtra("time", time);
			// Request code 0 and one fixed action mean every call reuses the same PendingIntent,
			// so the cancel below replaces the previous alarm; FLAG_UPDATE_CURRENT carries the new
			// title and time.
			PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pIntent);
			am.set(AlarmManager.RTC_WAKEUP, alarmTime, pIntent);
			
			Log.i(TAG, "registerAlarm end");
		}

	}
	
}
