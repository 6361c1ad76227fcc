/*
 * Robolectric tests that call AlarmUtil.registerAlarm, read the alarm it queued in the shadow
 * AlarmManager, and fire that alarm to see which notification its broadcast posts. Each test first
 * calls placeDeviceAtLocalHour, which sets the JVM default zone and the saved place so the current
 * prayer index can be predicted. It then compares the alarm's intent extras and trigger time with
 * what PrayTimeToolUtil computes from the same preferences. The default zone is shared by the
 * whole JVM, so restoreZone puts it back after every test.
 */
package com.pellarel.muslim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pellarel.muslim.util.AlarmUtil;
import com.pellarel.muslim.util.PrayTimeToolUtil;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** AlarmUtil schedules the next prayer; its broadcast makes PrayerTimeReceiver post the notification. */
@RunWith(RobolectricTestRunner.class)
public class PrayerAlarmTest {
	/**
	 * Read when the test instance is built, before any test changes the default, so restoreZone
	 * can restore the device's own zone.
	 */
	private final TimeZone deviceZone = TimeZone.getDefault();
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void restoreZone() {
		TimeZone.setDefault(deviceZone);
	}

	/**
	 * Puts the device in a whole-hour zone where the local time is hour:xx now, and saves a place
	 * near 21.4 N whose solar noon is about 12:00 there.
	 */
	static void placeDeviceAtLocalHour(Context context, int hour) {
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Adding 36 keeps the left side of % non-negative, since hour - utcHour lies between -23
		// and 23, and the result is an offset from -12 to 11. Example: local 13 while UTC is 20
		// gives 13 - 20 + 36 = 29, 29 % 24 = 5, 5 - 12 = -7, and 20 - 7 = 13.
		int offset = ((hour - utcHour + 36) % 24) - 12;
		// %+03d writes a sign and two digits, so -7 becomes "GMT-07:00" and 11 becomes
		// "GMT+11:00".
		TimeZone zone = TimeZone.getTimeZone(String.format("GMT%+03d:00", offset));
		TimeZone.setDefault(zone);
		// offset * 15 puts the place on the zone's central meridian, 15 degrees per hour. commit()
		// writes synchronously, so AlarmUtil and PrayTimeToolUtil read the new values at once.
		context.getSharedPreferences("loc.pref", 0).edit().putString("Place", "Test")
				.putFloat("Latitude", 21.4f).putFloat("Longitude", offset * 15f)
				.putString("zoneId", zone.getID()).commit();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The scheduled alarm's broadcast, as the system would deliver it. */
	private Intent fireAlarm() {
		// The earliest queued alarm is taken, and its saved intent is read before firing so the
		// extras can be compared afterwards.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		alarms().fireAlarm(alarm);
		// Runs the delivered broadcast on the main looper, so the receiver has finished before the
		// notifications are counted.
		shadowOf(Looper.getMainLooper()).idle();
		return intent;
	}

	@Test
	public void alarmCarriesTheLatestPlacesPrayerAndPostsOncePerPrayer() {
		placeDeviceAtLocalHour(app, 13);
		// This first registration uses the old longitude; the fired alarm must carry the second
		// registration's extras.
		AlarmUtil.registerAlarm(app);
		// 5 degrees further west: every time is 20 minutes later
		float lng = app.getSharedPreferences("loc.pref", 0).getFloat("Longitude", 0);
		app.getSharedPreferences("loc.pref", 0).edit().putFloat("Longitude", lng - 5).commit();
		PrayTimeToolUtil tool = new PrayTimeToolUtil(app);
		// Index and tool are read after the move, so the expected title and time belong to the
		// moved place.
		int pos = tool.getCurrentTimePosition();
		AlarmUtil.registerAlarm(app);

		Intent intent = fireAlarm();
		assertEquals(tool.praytime_nameStrings[pos], intent.getStringExtra("title"));
		assertEquals(tool.getPraytimeDatalist().get(pos), intent.getStringExtra("time"));
		// Exactly one notification, so the broadcast did not post twice.
		assertEquals(1, notifications().size());

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Registering and firing the same prayer again posts nothing, even after the earlier
		// notification was cancelled.
		AlarmUtil.registerAlarm(app);
		fireAlarm();
		assertEquals(0, notifications().size());
	}

	@Test
	public void noNotificationWhenThatPrayersAlarmIsOff() {
		placeDeviceAtLocalHour(app, 13);
		int pos = new PrayTimeToolUtil(app).getCurrentTimePosition();
		// pray_<index> set to false in user_pref.pref turns off the alarm for that prayer only.
		app.getSharedPreferences("user_pref.pref", 0).edit().putBoolean("pray_" + pos, false).commit();
		AlarmUtil.registerAlarm(app);
		fireAlarm();
		assertEquals(0, notifications().size());
	}

	@Test
	public void afterTheLastPrayerTheAlarmIsTomorrowsFirst() {
		placeDeviceAtLocalHour(app, 22);
		PrayTimeToolUtil tool = new PrayTimeToolUtil(app);
		// Fixes the precondition that 22:00 is past the day's last prayer, which the code marks as
		// position 6.
		assertEquals(6, tool.getCurrentTimePosition());
		AlarmUtil.registerAlarm(app);

		// The alarm is only peeked at and never fired; this test checks just its target and time.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(tool.praytime_nameStrings[0], intent.getStringExtra("title"));
		String[] hm = tool.getPraytimeDatalist().get(0).split(":");
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// The trigger must fall on the day after today in the device zone.
		assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		// one minute early, except at a full hour
		int minutes = Integer.parseInt(hm[0]) * 60 + Math.max(Integer.parseInt(hm[1]) - 1, 0);
		// Example: a first time of "04:37" expects 4 * 60 + 36 = 276, and "05:00" expects 300,
		// because the minute cannot go below zero.
		assertEquals(minutes, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
	}
}
