package ninja.colorbynumber.narusuke;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The host's part that a device does for the app: storage granted, the raw sounds playable, the
 * main looper run.
 */
public class Host {
    public static Application prepare(boolean grantStorage) {
        Application app = RuntimeEnvironment.getApplication();
        if (grantStorage) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
                + "/" + R.raw.press_button_sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        return app;
    }

    /**
     * Runs the main looper, a step at a time, until the activity starts another of the app's
     * screens; null if it starts none within the given time. The system's permission dialog is
     * passed over.
     */
    public static Intent nextStarted(Activity activity, long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        return null;
    }
}
