/*
 * Shows a notification that opens the splash screen, then schedules three exact daily wake-up
 * alarms at the hours given by MenuActivity's MORNING, AFTERNOON and NIGHT constants. Each alarm
 * sends a broadcast with the ACTION_WAKEUP action string. Each alarm gets its own request code (0,
 * 1, 2), so the three PendingIntents stay distinct even though their Intents are identical.
 */
package ninja.colorbynumber.narusuke.broadcast;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

import ninja.colorbynumber.narusuke.R;
import ninja.colorbynumber.narusuke.activity.MenuActivity;

public class ColorReceiver extends BroadcastReceiver {

    /**
     * The code point is above 0xFFFF, so it becomes two Java chars (a surrogate pair) when
     * converted by getEmojiByUnicode.
     */
    private static final int UNICODE = 0x1F60D;

    @Override
    public void onReceive(Context context, Intent intent) {
        showNotification(context);

        // 07:00 sáng
        setAlarm(context, MenuActivity.MORNING, 0);
        // 12:00 trưa
        setAlarm(context, MenuActivity.AFTERNOON, 1);
        // 20:00 chiều
        setAlarm(context, MenuActivity.NIGHT, 2);
    }

    /**
     * The fixed notify id MenuActivity.ID_NOTIFI means a later notification replaces an earlier one
     * that is still shown instead of stacking.
     */
    private void showNotification(Context context) {
        String emoji = getEmojiByUnicode(UNICODE);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("ninja.colorbynumber.narusuke", "ninja.colorbynumber.narusuke.activity.SplashActivity"));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot for every
        // notification instead of creating new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder notifyBuilder = new Notification.Builder(context)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Vegeta")
                .setContentText(context.getResources().getString(R.string.notifi_message) + emoji + emoji + emoji)
                .setDefaults(Notification.DEFAULT_ALL)
                .setVibrate(new long[]{1})
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);

        Notification notification = notifyBuilder.build();
        // The tap action is assigned on the built Notification, and setAutoCancel removes the
        // notification once it is tapped.
        notification.contentIntent = pendingIntent;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(MenuActivity.ID_NOTIFI, notification);
    }

    /**
     * reqCode keeps the three alarms apart: all use the same action string, so with equal codes
     * cancel() and FLAG_UPDATE_CURRENT would hit one shared alarm and each call would overwrite
     * the previous one.
     */
    private void setAlarm(Context context, int hour, int reqCode) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Intent intent = new Intent("android.intent.com.ninja.narusuke.ACTION_WAKEUP");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first drops any pending alarm for this slot, so calling setAlarm again
        // re-arms it rather than adding a second one.
        am.cancel(pendingIntent);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // getHours() gives the local hour of day (0–23), the same clock that calendar was set on.
        int currentHour = cal.getTime().getHours();

        // setExact exists only from API 19; below that, this method only cancels the alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Example for hour 12: at 09:30 the alarm is set for today at 12:00; at 12:10, 12 < 12
            // is false, so it is set for tomorrow at 12:00. The same branch covers a receiver
            // firing at exactly 12:00, so the alarm does not re-fire at once.
            if (currentHour < hour) {
                am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                // Adding a day's milliseconds moves the time to the same clock time one day later.
                am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);
            }
        }
    }

    private String getEmojiByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }

}
