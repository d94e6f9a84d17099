/*
 * Tests the splash screen's start-up. With storage already granted, it loads every level and opens
 * the menu. With storage refused, it toasts, loads nothing and asks again. answer() stands in for
 * the system permission dialog by handing a result back to the splash. The last test calls the
 * level loader directly to check a missing file and a repeated load.
 */
package ninja.colorbynumber.narusuke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ninja.colorbynumber.narusuke.activity.MenuActivity;
import ninja.colorbynumber.narusuke.activity.SplashActivity;
import ninja.colorbynumber.narusuke.util.PixelImage;
import ninja.colorbynumber.narusuke.util.Tool;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Waits for the splash's storage request and answers it as the system's dialog does.
     */
    private static void answer(Activity splash, int result) throws InterruptedException {
        // Polls up to 200 times, 10 ms apart, for the request, then checks that it carries request
        // code 1110.
        for (int i = 0; i < 200 && shadowOf(splash).getLastRequestedPermission() == null; i++) {
            Thread.sleep(10);
        }
        assertEquals(1110, shadowOf(splash).getLastRequestedPermission().requestCode);
        // The request shows up as an activity started for result; receiveResult needs that same
        // intent to route the answer back to the splash.
        Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result});
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, answer);
    }

    @Test
    public void grantedStorageLoadsEveryLevelAndOpensTheMenu() throws Exception {
        Application app = Host.prepare(true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = Host.nextStarted(splash, 5000);

        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        // One level is expected for each file in the assets' levels folder.
        assertEquals(app.getAssets().list("levels").length, MyApplication.getInstance(app).pixelImages.size());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedStorageToastsAndAsksAgainThenAGrantOpensTheMenu() throws Exception {
        Application app = Host.prepare(false);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        answer(controller.get(), PackageManager.PERMISSION_DENIED);
        // After a refusal nothing starts within 1500 ms, the toast is shown and no level is
        // loaded.
        assertNull(Host.nextStarted(controller.get(), 1500));
        assertEquals("Sorry this application require storage permission", ShadowToast.getTextOfLatestToast());
        assertTrue(MyApplication.getInstance(app).pixelImages.isEmpty());

        // The splash was made anew and asks again; this time storage is granted.
        SplashActivity again = controller.get();
        // The shadow grant comes first, so that any later permission check agrees with the granted
        // answer.
        shadowOf(app).grantPermissions(STORAGE);
        answer(again, PackageManager.PERMISSION_GRANTED);
        // Nothing starts in the first 2000 ms after the grant and the menu opens within the next
        // 1000, so the splash is expected to wait a while before leaving.
        assertNull(Host.nextStarted(again, 2000));
        Intent next = Host.nextStarted(again, 1000);
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, MyApplication.getInstance(app).pixelImages.size());
    }

    @Test
    public void anUnreadableLevelIsRejectedAndASecondLoadDoesNotDoubleTheLists() {
        Application app = Host.prepare(true);
        // A missing asset gives a null colours map and an image whose notNULL() is false.
        assertNull(Tool.loadColorsMapFromJSONFromAssets(app, "levels/none.json"));
        assertFalse(new PixelImage(app, "levels/none.json").notNULL());

        Tool.loadImages(app, 0);
        // Loading twice must still give three levels, not six.
        Tool.loadImages(app, 0);

        MyApplication state = MyApplication.getInstance(app);
        assertEquals(3, state.pixelImages.size());
        assertEquals("levels/level_1.json", state.imagesPath.get(0));
        // While ads are on, every third level asks for a rewarded video first.
        assertFalse(state.pixelImages.get(1).isWatchAds());
        // Under that rule index 2, the third level, needs an ad and index 1 does not.
        assertTrue(state.pixelImages.get(2).isWatchAds());
    }
}
