/*
 * Turns a prayer-time alarm broadcast into a notification built from a custom layout, unless one
 * of several checks says to skip it. The current slot comes from PrayTimeToolUtil, and the last
 * slot handled is saved in "user_pref.pref". The slot must be non-negative, must differ from that
 * saved slot, must be below 6 and must not be switched off by the user. Tapping the notification
 * opens PrayTimeActivity.
 */
package com.pellarel.muslim.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.pellarel.muslim.R;
import com.pellarel.muslim.activity.PrayTimeActivity;
import com.pellarel.muslim.util.PrayTimeToolUtil;
import com.pellarel.muslim.util.SharedPrefUtil;

/**
 * Shows at most one prayer-time notification per time slot, with the alarm's title and time.
 */
public class PrayerTimeReceiver extends BroadcastReceiver {
    private static final String TAG = "PrayerTimeReceiver";
    private static final int NOTIFICATION_ID = 68;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive");
        // Either extra is null if the sender left it out, and it is passed on as is.
        showNotification(context, intent.getStringExtra("title"), intent.getStringExtra("time"));
    }

    private void showNotification(Context context, String title, String time) {
        PrayTimeToolUtil mPrayTimeToolUtil = new PrayTimeToolUtil(context);
        int pos = mPrayTimeToolUtil.getCurrentTimePosition();

        // A negative position means there is no current slot, so nothing is shown or recorded.
        if (pos < 0) {
            return;
        }

        // 防止重复显示
        int lastNotificaiton = SharedPrefUtil.getInt(context, "user_pref.pref", "lastNotificaiton", -1);
        // Only the most recent slot is kept. The default of -1 never equals a valid position, so
        // the first slot always gets through this check.
        if (pos == lastNotificaiton) {
            return;
        }
        // The slot is saved before the range and opt-out checks. A slot of 6 or higher, or one
        // switched off, still replaces the saved value.
        SharedPrefUtil.putInt(context, "user_pref.pref", "lastNotificaiton", pos);

        // 只显示前6个位置的祷告时间
        if (pos >= 6) {
            return;
        }

        // The per-slot switches are keys "pray_0" to "pray_5". A slot with no saved switch counts
        // as on.
        boolean show = SharedPrefUtil.getBoolean(context, "user_pref.pref", "pray_" + pos, true);
        if (!show) {
            return;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_prayer_time);

        Log.i(TAG, "title = " + title + " time = " + time);
        remoteViews.setTextViewText(R.id.notify_title_prayer, title);
        remoteViews.setTextViewText(R.id.notification_title_prayer_time, time);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContent(remoteViews);

        Intent intent = new Intent(context, PrayTimeActivity.class);
        // CLEAR_TOP closes any activities above an existing PrayTimeActivity in the task instead
        // of stacking a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0x222, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        Notification notification = builder.getNotification();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancelling the fixed id first removes the earlier notification, so the new one is posted
        // again instead of updated in place.
        notificationManager.cancel(NOTIFICATION_ID);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
