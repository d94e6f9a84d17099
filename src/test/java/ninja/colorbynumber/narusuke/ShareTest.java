/*
 * Tests of the share path under native graphics, so bitmaps are really encoded and decoded. setUp
 * opens drawing 0, paints one cell of colour group 1 and presses the share control, which writes
 * tempImage.png and starts ShareActivity. The tests check that tempImage.png holds one pixel per
 * cell, that ShareActivity writes share_normal, lego, heart and circle PNGs with painted cells
 * tinted and the rest white, that share intents carry content URIs for the chosen shape, and that
 * a large picture is scaled to 1280 pixels.
 */
package ninja.colorbynumber.narusuke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import ninja.colorbynumber.narusuke.activity.DrawingActivity;
import ninja.colorbynumber.narusuke.activity.ShareActivity;
import ninja.colorbynumber.narusuke.util.Pixel;
import ninja.colorbynumber.narusuke.util.PixelImage;
import ninja.colorbynumber.narusuke.util.Tool;
import ninja.colorbynumber.narusuke.widget.PxerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    private Application app;
    /**
     * The NinjaPixel folder on external storage where the app's images are read from and written
     * to.
     */
    private File folder;
    private Pixel painted;
    private Pixel unpainted;

    @Before
    public void setUp() throws Exception {
        app = Host.prepare(true);
        Tool.loadImages(app, 0);
        app.getSharedPreferences("ninja.colorbynumber.colorbynumber", 0).edit().putBoolean("tutorial", false).commit();
        folder = new File(Environment.getExternalStorageDirectory(), "NinjaPixel");
        DrawingActivity drawing = DrawingTest.open(0).get();
        PxerView view = (PxerView) drawing.findViewById(R.id.pxerView);
        PixelImage image = MyApplication.getInstance(app).pixelImages.get(0);
        // The first cell of colour group 1, which setUp paints, and the first cell of group 2,
        // which stays unpainted.
        painted = view.getListPixel().get(1).getPixels().get(0);
        unpainted = view.getListPixel().get(2).getPixels().get(0);
        DrawingTest.choose(drawing, 1);
        DrawingTest.tap(view, image, painted.getX(), painted.getY());

        // Pressing the share control writes tempImage.png, checked by the first test, and starts
        // ShareActivity, checked below.
        drawing.findViewById(R.id.direct_control).performClick();

        assertEquals(ShareActivity.class.getName(),
                shadowOf(drawing).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 s, for share_circle.png, since the files appear
     * after setup returns, then waits 200 ms more and idles the main looper so posted UI work has
     * run.
     */
    private ShareActivity share() throws InterruptedException {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        for (int i = 0; i < 500 && !new File(folder, "share_circle.png").exists(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return share;
    }

    /**
     * Compares only the blue, green and red bytes at shifts 0, 8 and 16, not alpha, allowing 12
     * per channel; 0xFF3366CC against 0xFF3A60C0 passes with differences 7, 6 and 12.
     */
    private static void assertTinted(int cellColor, int shown) {
        for (int shift = 0; shift <= 16; shift += 8) {
            int expected = (cellColor >> shift) & 0xff;
            int actual = (shown >> shift) & 0xff;
            assertTrue(expected + " vs " + actual, Math.abs(expected - actual) <= 12);
        }
    }

    @Test
    public void theShareControlWritesThePaintedCellsOnePixelEach() {
        Bitmap temp = BitmapFactory.decodeFile(new File(folder, "tempImage.png").getPath());
        // 12 pixels wide for a 12-cell-wide picture; the unpainted cell is 0, fully transparent.
        assertEquals(12, temp.getWidth());
        assertEquals(painted.getColor(), temp.getPixel(painted.getX(), painted.getY()));
        assertEquals(0, temp.getPixel(unpainted.getX(), unpainted.getY()));
    }

    @Test
    public void everyShapeIsDrawnWithTheCellsColoursAndTheChosenOneIsShared() throws Exception {
        ShareActivity share = share();
        for (String shape : new String[]{"normal", "lego", "heart", "circle"}) {
            Bitmap result = BitmapFactory.decodeFile(new File(folder, "share_" + shape + ".png").getPath());
            // Samples each cell's centre; with a width of 1200 the tile is 100, and cell (3, 5) is
            // read at (350, 550).
            int tile = result.getWidth() / 12;
            assertTinted(painted.getColor(), result.getPixel(painted.getX() * tile + tile / 2, painted.getY() * tile + tile / 2));
            assertEquals(Color.WHITE, result.getPixel(unpainted.getX() * tile + tile / 2, unpainted.getY() * tile + tile / 2));
        }

        share.findViewById(R.id.facebook).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The started intent is a chooser that wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.facebook.katana", send.getPackage());
        // With no shape chosen yet, the normal shape is shared through the app's content provider.
        assertEquals(Uri.parse("content://ninja.colorbynumber.narusuke.provider/ninja_pixel/share_normal.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        RecyclerView shapes = (RecyclerView) share.findViewById(R.id.shape_tool);
        // Picks the heart shape in the shape list; idling lets the selection take effect before
        // sharing.
        shapes.findViewHolderForAdapterPosition(ShareActivity.TYPE_HEART).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        share.findViewById(R.id.share_other).performClick();
        send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The other-apps button leaves the package unset, so any app may be picked.
        assertEquals(null, send.getPackage());
        assertEquals(Uri.parse("content://ninja.colorbynumber.narusuke.provider/ninja_pixel/share_heart.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Android 7.0 refuses file URIs too.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 24 by reflection, and the finally block restores it so later tests
        // see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        try {
            share.findViewById(R.id.share_other).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void aLargePictureIsScaledDownWholeTilesAtATime() throws Exception {
        // A 30 by 30 picture whose only coloured pixel is red at (0, 0) replaces the tempImage.png
        // written in setUp before ShareActivity reads it.
        Bitmap large = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        large.setPixel(0, 0, Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "tempImage.png"))) {
            large.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        share();
        Bitmap result = BitmapFactory.decodeFile(new File(folder, "share_normal.png").getPath());
        assertEquals(1280, result.getWidth());
        // 1280 / 30 is 42 by integer division, so cell (0, 0) is sampled at (21, 21) and cell (0,
        // 1), which is white, at (21, 63).
        int tile = 1280 / 30;
        assertTinted(Color.RED, result.getPixel(tile / 2, tile / 2));
        assertEquals(Color.WHITE, result.getPixel(tile / 2, tile + tile / 2));
    }
}
