/*
 * Checks the house-ads flow with no network. A static block installs a process-wide URL handler
 * for http and https that answers from the served map and gives 404 for anything absent. serve()
 * fills that map with a config and one icon and marks one listed package as installed. read()
 * builds a ServerConfigsReader and runs the looper until the ads preference is written. The tests
 * then check the reader's static list and flag, and the ads dialog the drawing screen shows.
 */
package ninja.colorbynumber.narusuke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ninja.colorbynumber.narusuke.activity.DrawingActivity;
import ninja.colorbynumber.narusuke.util.HouseAds.HouseAdsApps;
import ninja.colorbynumber.narusuke.util.HouseAds.ServerConfigsReader;
import ninja.colorbynumber.narusuke.util.Tool;

/**
 * The config server can't be had here: the test answers its address itself, with a configs.json
 * and the icons it names.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseAdsTest {
    private static final String SERVER = "https://ads-config.example/ninja/";
    /**
     * Keyed by the full URL string; a URL with no entry answers 404 and throws
     * FileNotFoundException when read.
     */
    private static final Map<String, byte[]> served = new HashMap<>();

    static {
        // Java allows the stream handler factory to be set only once per JVM, so it is installed
        // in the static initializer; returning null for other protocols leaves them to the
        // built-in handlers.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.startsWith("http") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new HttpURLConnection(url) {
                    private byte[] body() throws IOException {
                        byte[] body = served.get(url.toString());
                        // An absent URL fails on read the way HttpURLConnection does for a missing
                        // file on a server.
                        if (body == null) throw new FileNotFoundException(url.toString());
                        return body;
                    }

                    @Override
                    public int getResponseCode() {
                        // The status follows the same map: 200 when the URL is served, 404
                        // otherwise.
                        return served.containsKey(url.toString()) ? 200 : 404;
                    }

                    @Override
                    public InputStream getInputStream() throws IOException {
                        return new ByteArrayInputStream(body());
                    }

                    @Override
                    public Map<String, List<String>> getHeaderFields() {
                        // No headers are sent; callers get an empty map rather than null.
                        return Collections.emptyMap();
                    }

                    @Override
                    public void connect() {
                    }

                    @Override
                    public void disconnect() {
                    }

                    @Override
                    public boolean usingProxy() {
                        return false;
                    }
                };
            }
        });
    }

    /**
     * The reader's state is static and outlives the test: leave ads on and the list empty.
     */
    @After
    public void tearDown() {
        served.clear();
        // The list is static, so without clearing it apps from one test would still be listed in
        // the next.
        ServerConfigsReader.getHouseAdsApps().clear();
        // The key is removed, not rewritten, so the next read() can wait for it to come back.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("ads").commit();
    }

    private static Application serve(int updating) {
        Application app = Host.prepare(true);
        // The app's own entry carries the updating version; the second test expects ads off when
        // it equals the installed versionCode. Of the three listed apps, one is installed below
        // and one names an icon that is never served.
        served.put(SERVER + "configs.json", ("{\"" + app.getPackageName() + "\": {\"updating\": " + updating + "},"
                + " \"ad_apps\": [{\"package\": \"com.example.one\", \"icon\": \"one.png\", \"times\": 1},"
                + " {\"package\": \"com.example.installed\", \"icon\": \"two.png\", \"times\": 1},"
                + " {\"package\": \"com.example.three\", \"icon\": \"missing.png\", \"times\": 2}]}").getBytes());
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        // An 8 by 8 blank PNG is enough for an icon that decodes; only one.png is served, so
        // missing.png answers 404.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
        served.put(SERVER + "one.png", icon.toByteArray());
        // The tests expect an installed package to be left out of the list.
        install(app, "com.example.installed");
        return app;
    }

    private static void install(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void read(Application app) throws InterruptedException {
        // The reader is expected to write the ads key when its read is done, so the key is removed
        // first and the loop waits for it to return.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("ads").commit();
        new ServerConfigsReader(app);
        // Up to 300 rounds: the real sleeps give the reader's other work time, and idle() runs
        // what it posts to the main thread.
        for (int i = 0; i < 300 && !PreferenceManager.getDefaultSharedPreferences(app).contains("ads"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last pause and idle pick up work posted just after the preference was written.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> listed() {
        List<String> packages = new ArrayList<>();
        for (HouseAdsApps app : ServerConfigsReader.getHouseAdsApps()) packages.add(app.getPackage_name());
        return packages;
    }

    @Test
    public void theAppsNotInstalledAreShownInTheDrawingScreenAndLinkToTheirStorePages() throws Exception {
        // With updating at 2, ads are expected on, and only the two apps not installed are listed,
        // in config order.
        Application app = serve(2);
        read(app);
        assertTrue(ServerConfigsReader.getConfigsIsOnAds());
        assertEquals(Arrays.asList("com.example.one", "com.example.three"), listed());

        // A splash made anew builds a second reader; the first one's loop stops.
        List<HouseAdsApps> shown = new ArrayList<>();
        // Every update the reader announces from here on lands in shown.
        ServerConfigsReader.setOnAdsUpdateListener(shown::add);
        read(app);
        shown.clear();
        // shown is cleared after the second read, so only updates in the next ten simulated
        // seconds count; none may arrive, and the list must still hold two apps, not four.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Collections.emptyList(), shown);
        assertEquals(2, listed().size());

        Tool.loadImages(app, 0);
        // The tutorial is turned off so that the latest dialog is the ads one.
        app.getSharedPreferences("ninja.colorbynumber.colorbynumber", 0).edit().putBoolean("tutorial", false).commit();
        ActivityController<DrawingActivity> drawing = DrawingTest.open(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.viewpager);
        // One page for each listed app.
        assertEquals(2, pager.getAdapter().getCount());
        ImageView first = (ImageView) pager.getChildAt(0).findViewById(R.id.housead_image);
        ImageView missing = (ImageView) pager.getChildAt(1).findViewById(R.id.housead_image);
        // Picasso hands its results on in batches, on the simulated clock.
        for (int i = 0; i < 300 && !first.hasOnClickListeners(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The wait above ends once the icon has loaded and carries a click listener, which must
        // open that app's store page.
        first.performClick();
        Intent store = shadowOf(drawing.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.one", store.getDataString());
        // The icon that answers 404 never loads, so its page gets no listener.
        assertFalse(missing.hasOnClickListeners());

        // Once the first app is installed, a pause and resume of the screen must drop it from the
        // static list.
        install(app, "com.example.one");
        drawing.pause().resume();
        assertEquals(Collections.singletonList("com.example.three"), listed());
    }

    @Test
    public void adsGoOffWhileTheInstalledVersionIsTheOneUnderReview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Serving the installed versionCode as updating must turn ads off and leave the list
        // empty.
        app = serve(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        read(app);
        assertFalse(ServerConfigsReader.getConfigsIsOnAds());
        assertTrue(listed().isEmpty());
    }
}
