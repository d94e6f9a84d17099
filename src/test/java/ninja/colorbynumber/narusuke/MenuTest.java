/*
 * Robolectric tests of the menu screen and the interstitial helper: each menu button plays the
 * menu sound and starts its own screen or store page, opening the menu cancels a posted reminder,
 * schedules alarms at 7, 12 and 20 o'clock and shows a rating dialog, back with no interstitial
 * finishes, and a failed interstitial load is reported and can be started again. Each test starts
 * from the Application that Host.prepare returns. The static alarmHours helper is shared with
 * ReminderTest.
 */
package ninja.colorbynumber.narusuke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ninja.colorbynumber.narusuke.activity.ChooseLevelActivity;
import ninja.colorbynumber.narusuke.activity.MenuActivity;
import ninja.colorbynumber.narusuke.util.AdmobPopupAd;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Set fresh before each test and used for system services and as the context for ads.
     */
    private Application app;

    @Before
    public void setUp() {
        app = Host.prepare(true);
    }

    /**
     * The hours of day of the alarms set, in order of their times.
     */
    static List<Integer> alarmHours(Context context) {
        List<Integer> hours = new ArrayList<>();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Reads Robolectric's record of the alarms set on the AlarmManager; the real service is
        // never called.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // Each alarm must be on the hour, strictly in the future and at most one day ahead, so
            // each hour appears at most once; at 13:30 the 7 o'clock alarm must be tomorrow at
            // 7:00, 17.5 hours ahead.
            assertEquals(0, at.get(Calendar.MINUTE));
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
            assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
            hours.add(at.get(Calendar.HOUR_OF_DAY));
        }
        // A null comparator sorts in natural order, so the result, e.g. [7, 12, 20], does not
        // depend on the order the alarms were set.
        hours.sort(null);
        return hours;
    }

    @Test
    public void eachButtonPlaysTheSoundAndOpensItsScreen() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The private field mSoundMedia is read by reflection, so renaming it makes this throw
        // NoSuchFieldException.
        Field sound = MenuActivity.class.getDeclaredField("mSoundMedia");
        sound.setAccessible(true);

        menu.findViewById(R.id.play).performClick();
        assertTrue(((MediaPlayer) sound.get(menu)).isPlaying());
        // getNextStartedActivity removes the intent it returns, so each button's check sees only
        // the start that button caused.
        assertEquals(ChooseLevelActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        menu.findViewById(R.id.rate).performClick();
        Intent rate = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=ninja.colorbynumber.narusuke", rate.getDataString());

        menu.findViewById(R.id.about).performClick();
        assertEquals("market://dev?id=YOUR_DEVELOPER_ID", shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void openingClearsTheReminderSetsTheDailyAlarmsAndShowsTheRatingPrompt() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under the menu's own ID_NOTIFI before the menu is built, so the empty list
        // afterwards shows the menu cancelled it.
        nm.notify(MenuActivity.ID_NOTIFI, new Notification.Builder(app).setSmallIcon(R.mipmap.ic_launcher).build());

        Robolectric.buildActivity(MenuActivity.class).setup();

        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(Arrays.asList(7, 12, 20), alarmHours(app));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
    }

    @Test
    public void backWithNoInterstitialFinishes() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void aFailedInterstitialIsReportedAndCanBeLoadedAgain() {
        final List<String> heard = new ArrayList<>();
        // An AdmobPopupAd is built with the app before any of its static calls.
        new AdmobPopupAd(app);
        AdmobPopupAd.setInterstitialAdListener(new AdmobPopupAd.InterstitialAdListener() {
            @Override
            public void onLoaded() {
                heard.add("loaded");
            }

            @Override
            public void onFailed() {
                heard.add("failed");
            }

            @Override
            public void onClosed() {
                heard.add("closed");
            }
        });
        AdmobPopupAd.loadInterstitial();
        // The load reports no failure at once; the failure is posted to the main looper by the ad
        // stub, and idle() runs it.
        assertFalse(AdmobPopupAd.isLastFailed());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdmobPopupAd.isLastFailed());
        assertFalse(AdmobPopupAd.isInterstitialAdLoaded());

        // The callers' branch: a failed load starts another.
        if (AdmobPopupAd.isLastFailed()) AdmobPopupAd.loadInterstitial();
        assertFalse(AdmobPopupAd.isLastFailed());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, heard.size());
        assertEquals("failed", heard.get(1));
        // The listener is static, so it is cleared here to keep it from hearing other tests'
        // loads.
        AdmobPopupAd.setInterstitialAdListener(null);
    }
}
