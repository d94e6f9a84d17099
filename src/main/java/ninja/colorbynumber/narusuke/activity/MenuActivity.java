/*
 * Runs the main menu screen. On creation it requests consent status on Lollipop and newer, wires
 * three buttons and cancels the notification with ID_NOTIFI. It then schedules three one-shot
 * wake-up broadcasts at 7, 12 and 20 o'clock and sets up the rating prompt and the click sound.
 * Every button click plays that sound before acting, and the player is released in onDestroy.
 * Going back either shows a loaded interstitial and finishes once it closes, or finishes at once.
 */
package ninja.colorbynumber.narusuke.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.Calendar;
import java.util.Date;

import ninja.colorbynumber.narusuke.R;
import ninja.colorbynumber.narusuke.util.AdmobPopupAd;
import ninja.colorbynumber.narusuke.util.RewardedVideoAdManager;
import ninja.colorbynumber.narusuke.util.Tool;

public class MenuActivity extends Activity implements View.OnClickListener {

    private Button mPlay, mRate, mAbout;
    public static final int ID_NOTIFI = 252;
    /**
     * Hours of the day on the 24-hour clock, passed to setAlarm, so 20 means 8 in the evening.
     */
    public static final int MORNING = 7;
    public static final int AFTERNOON = 12;
    public static final int NIGHT = 20;
    private MediaPlayer mSoundMedia;
    private NotificationManager mNoMan;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // Both callbacks only log a custom event and swallow any exception thrown while logging,
        // so a logging failure cannot crash them.
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {
            ConsentInformation consentInformation = ConsentInformation.getInstance(MenuActivity.this);
            String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    // User's consent status successfully updated.
                    try {
                        Answers.getInstance().logCustom(new CustomEvent("User's consent status successfully updated."));
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    // User's consent status failed to update.
                    try {
                        Answers.getInstance().logCustom(new CustomEvent("User's consent status failed to update."));
                    } catch (Exception e) {

                    }
                }
            });
        }

        mPlay = (Button) findViewById(R.id.play);
        mRate = (Button) findViewById(R.id.rate);
        mAbout = (Button) findViewById(R.id.about);
        mPlay.setOnClickListener(this);
        mRate.setOnClickListener(this);
        mAbout.setOnClickListener(this);

        // Close when start app
        cancelAlarmNotification();
        // Each alarm gets its own request code, 0, 1 and 2. All three use the same intent action,
        // so a shared request code would make a later call replace an earlier alarm.
        setAlarm(MORNING, 0);
        setAlarm(AFTERNOON, 1);
        setAlarm(NIGHT, 2);

        new RewardedVideoAdManager(this);

        // With every threshold at zero, install age, launch count and remind interval add no delay
        // before the prompt. The later button is shown and the never button hidden, and the
        // listener only logs which button was pressed.
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(0)
                .setRemindInterval(0)
                .setShowLaterButton(true)
                .setShowNeverButton(false)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        Log.d("rate", Integer.toString(which));
                    }
                })
                .monitor();
        AppRate.showRateDialogIfMeetsConditions(this);

        // Built once here and reused by onClick, which calls start() on it for each click.
        mSoundMedia = MediaPlayer.create(this, R.raw.press_button_sound);
        mSoundMedia.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    // Close when start app
    private void cancelAlarmNotification() {
        // Removes only the notification posted under ID_NOTIFI; other notifications of the app
        // stay.
        mNoMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNoMan.cancel(ID_NOTIFI);
    }

    // Set Time Alarm
    private void setAlarm(int time, int request) {
        // Schedules one exact wake-up broadcast at the given hour on the hour, using request as
        // the PendingIntent request code.
        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        // The calendar starts at now and only hour, minute and second are overwritten, so it
        // points at today at time:00:00.
        calendar.set(Calendar.HOUR_OF_DAY, time);
        calendar.set(Calendar.MINUTE, 0);      // Minute from 0 -> 59
        calendar.set(Calendar.SECOND, 0);      // SECOND from 0 -> 59

        Intent wakeUp = new Intent("android.intent.com.ninja.narusuke.ACTION_WAKEUP");

        // replace any alarm already set for this request
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, request, wakeUp,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first drops any pending alarm with this request code and intent, so
        // re-opening the menu does not stack alarms.
        alarm.cancel(pendingIntent);

        // if the hour has not come yet, fire today, otherwise tomorrow
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        Date today = c.getTime();
        // Only whole hours are compared. At 12:30 with time 12, now is 12, which is not less than
        // 12, so the alarm goes to tomorrow at 12:00; at 11:59 it stays today.
        int now = today.getHours();

        // Below KitKat, no alarm is set at all, though any earlier one was still cancelled above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (now < time) {
                alarm.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        pendingIntent);
            } else {
                // INTERVAL_DAY adds 86,400,000 ms, which moves the same clock time to the next
                // day. setExact fires once, so the next reminder is set only when the menu is
                // created again.
                alarm.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY,
                        pendingIntent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        mSoundMedia.start();
        switch (v.getId()) {
            case R.id.play:
                startActivity(new Intent(this, ChooseLevelActivity.class));
                break;
            case R.id.rate:
                Tool.gotoApp(this, getPackageName());
                break;
            case R.id.about:
                Tool.gotoPubChannel(this, "YOUR_DEVELOPER_ID");
                break;
        }
    }

    //Show interstitial ad when clicked back.
    @Override
    public void onBackPressed() {
        // When an ad is ready, the activity stays open until onClosed runs, which clears the
        // listener and then finishes.
        if (AdmobPopupAd.isInterstitialAdLoaded()) {
            AdmobPopupAd.showInterstitial();
            AdmobPopupAd.setInterstitialAdListener(new AdmobPopupAd.InterstitialAdListener() {
                @Override
                public void onLoaded() {

                }

                @Override
                public void onFailed() {

                }

                @Override
                public void onClosed() {
                    AdmobPopupAd.setInterstitialAdListener(null);
                    finish();
                }
            });
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mSoundMedia.release();
        super.onDestroy();
    }
}
