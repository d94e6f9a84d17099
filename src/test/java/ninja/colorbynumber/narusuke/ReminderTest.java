/*
 * Sends the wake-up broadcast and checks that notification 252 is posted with the title "Vegeta",
 * the notifi_message text followed by three copies of code point 0x1F60D, and a tap intent that
 * starts SplashActivity, and that the alarms at 7, 12 and 20 o'clock are set again.
 */
package ninja.colorbynumber.narusuke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ninja.colorbynumber.narusuke.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    @Test
    public void theWakeUpBroadcastPostsTheReminderAndSetsTheNextAlarms() {
        Application app = Host.prepare(true);

        // The broadcast is only delivered once the main looper is idled on the next line.
        app.sendBroadcast(new Intent("android.intent.com.ninja.narusuke.ACTION_WAKEUP"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(nm).getNotification(252);
        String emoji = new String(Character.toChars(0x1F60D));
        assertEquals(app.getString(R.string.notifi_message) + emoji + emoji + emoji,
                reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Vegeta", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // getSavedIntent gives the intent wrapped in the PendingIntent; isActivity checks it was
        // made to start an activity.
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(shadowOf(reminder.contentIntent).isActivity());
        // Uses the same on-the-hour, within-a-day checks as MenuTest.
        assertEquals(Arrays.asList(7, 12, 20), MenuTest.alarmHours(app));
    }
}
