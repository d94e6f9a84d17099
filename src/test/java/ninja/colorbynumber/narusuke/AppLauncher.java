/*
 * Launches the app under Robolectric with native graphics and lets the splash screen run on the
 * simulated main looper until it starts another activity. It then builds that activity from the
 * intent the splash sent, draws its window into a bitmap and saves it as a PNG. If the splash
 * starts nothing within ten seconds, it prints that and stops without drawing.
 */
package ninja.colorbynumber.narusuke;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ninja.colorbynumber.narusuke.activity.SplashActivity;

/**
 * Starts the app here as a device would: from SplashActivity to the screen it opens, which it names
 * and draws to target/start-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Host.prepare(true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits up to 10000 ms of looper time, in 100 ms steps, for the splash's next started
        // activity.
        Intent next = Host.nextStarted(splash, 10000);
        if (next == null) {
            System.out.println("Start: stayed on SplashActivity");
            return;
        }
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start: reached " + screen.getClass().getSimpleName()
                + " with " + MyApplication.getInstance(screen).pixelImages.size() + " levels; screen in target/start-screen.png");
    }
}
