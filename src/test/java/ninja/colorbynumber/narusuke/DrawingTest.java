/*
 * Exercises the drawing screen under Robolectric. Each test loads the levels, opens
 * DrawingActivity on a level index, and drives it with synthetic touches and palette clicks. tap
 * and shownAt map a picture cell to view coordinates with the same fit-and-centre scale, so they
 * agree on where a cell lies; shownAt reads the colour back from a full render of the view.
 * Assertions check the image's process and combine maps, the shared time-lapse list in
 * MyApplication, the preferences and the palette state. They rely on setUp having loaded the
 * levels and turned the tutorial off first.
 */
package ninja.colorbynumber.narusuke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import ninja.colorbynumber.narusuke.activity.DrawingActivity;
import ninja.colorbynumber.narusuke.activity.SplashActivity;
import ninja.colorbynumber.narusuke.util.ColorPixel;
import ninja.colorbynumber.narusuke.util.Pixel;
import ninja.colorbynumber.narusuke.util.PixelImage;
import ninja.colorbynumber.narusuke.util.Tool;
import ninja.colorbynumber.narusuke.widget.Animation;
import ninja.colorbynumber.narusuke.widget.ChooseColorView;
import ninja.colorbynumber.narusuke.widget.PxerView;
import ninja.colorbynumber.narusuke.widget.Sprite;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Storage is granted so the levels can be read and saved.
        app = Host.prepare(true);
        // Loads every level into MyApplication before any screen opens; open() passes only an
        // index into that list.
        Tool.loadImages(app, 0);
        prefs = app.getSharedPreferences("ninja.colorbynumber.colorbynumber", 0);
        // commit() writes at once, so the flag is already false when the activity is created; the
        // tutorial test sets it back to true itself.
        prefs.edit().putBoolean("tutorial", false).commit();
    }

    static ActivityController<DrawingActivity> open(int level) {
        // The "path" extra carries the level index, not a file path; an index outside the loaded
        // list sends the screen back to the splash, as aBadLevelIndexGoesBackToTheSplash checks.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DrawingActivity.class).putExtra("path", level);
        ActivityController<DrawingActivity> controller = Robolectric.buildActivity(DrawingActivity.class, intent).setup();
        // Runs whatever the activity posted during setup before the caller touches it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Touches the centre of cell (x, y) of the picture as it fits the view, unzoomed.
     */
    static void tap(PxerView view, PixelImage image, int x, int y) {
        int w = image.getColorsMap().getWidth();
        int h = image.getColorsMap().getHeight();
        // The picture is fitted whole: the smaller ratio wins and the spare space on the other
        // axis is split evenly. For a 300 by 400 view and a 10 by 10 picture, scale is 30, the
        // picture sits 50 px down, and cell (2, 3) is touched at (75, 155).
        float scale = Math.min((float) view.getWidth() / w, (float) view.getHeight() / h);
        float px = (view.getWidth() - w * scale) / 2 + (x + 0.5f) * scale;
        float py = (view.getHeight() - h * scale) / 2 + (y + 0.5f) * scale;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, with no move in between.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, px, py, 0));
    }

    static void choose(DrawingActivity activity, int paletteCell) {
        RecyclerView palette = (RecyclerView) activity.findViewById(R.id.draw_tool);
        palette.findViewHolderForAdapterPosition(paletteCell).itemView.performClick();
        // The click's effects may be posted, so the looper runs before the caller reads
        // preferences or state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int state(DrawingActivity activity, int paletteCell) throws Exception {
        RecyclerView palette = (RecyclerView) activity.findViewById(R.id.draw_tool);
        // mState is private, so it is read by reflection; the tests take 2 as the state of a
        // completed colour.
        Field state = ChooseColorView.class.getDeclaredField("mState");
        state.setAccessible(true);
        return state.getInt(palette.findViewHolderForAdapterPosition(paletteCell).itemView);
    }

    private static int shownAt(PxerView view, PixelImage image, int x, int y) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int w = image.getColorsMap().getWidth();
        int h = image.getColorsMap().getHeight();
        float scale = Math.min((float) view.getWidth() / w, (float) view.getHeight() / h);
        // Samples a tenth of a cell in from the cell's top-left corner, not its centre; with scale
        // 30 and no offset, cell (2, 3) is read at (63, 93).
        return shot.getPixel((int) ((view.getWidth() - w * scale) / 2 + (x + 0.1f) * scale),
                (int) ((view.getHeight() - h * scale) / 2 + (y + 0.1f) * scale));
    }

    @Test
    public void paintingTheRightCellFillsItAndAWrongOneStaysThenAColourCompletesWithItsTick() throws Exception {
        DrawingActivity activity = open(0).get();
        PxerView view = (PxerView) activity.findViewById(R.id.pxerView);
        PixelImage image = MyApplication.getInstance(app).pixelImages.get(0);
        // Each palette entry holds a colour and the cells that need it; the last entry is chosen
        // so that the wrong cell can come from the first.
        List<ColorPixel> palette = view.getListPixel();
        int last = palette.size() - 1;
        ColorPixel chosen = palette.get(last);
        choose(activity, last);
        // Choosing a colour must store it under lastUsedColor.
        assertEquals(chosen.getColor(), prefs.getInt("lastUsedColor", 0));

        Pixel right = chosen.getPixels().get(0);
        Pixel wrong = palette.get(0).getPixels().get(0);
        // A cell of another colour must stay 0 in the process map and leave the time-lapse empty.
        tap(view, image, wrong.getX(), wrong.getY());
        assertEquals(0, image.getProcessMap().getPixel(wrong.getX(), wrong.getY()));
        assertTrue(MyApplication.getInstance(app).sTimeLapseArr.isEmpty());

        // The right cell must appear in the process map, the combined map and the rendered view,
        // and be recorded once in the time-lapse.
        tap(view, image, right.getX(), right.getY());
        assertEquals(chosen.getColor(), image.getProcessMap().getPixel(right.getX(), right.getY()));
        assertEquals(chosen.getColor(), image.getCombineMap().getPixel(right.getX(), right.getY()));
        assertEquals(chosen.getColor(), shownAt(view, image, right.getX(), right.getY()));
        assertEquals(1, MyApplication.getInstance(app).sTimeLapseArr.size());
        assertEquals(right.getX(), MyApplication.getInstance(app).sTimeLapseArr.get(0).getX());
        assertTrue(image.getProcess() > 0);
        assertNotEquals(2, state(activity, last));

        // Taps every cell of the colour, the one already painted included; ending with exactly one
        // time-lapse entry per cell shows that a repeat tap is not recorded twice.
        for (Pixel p : chosen.getPixels()) {
            tap(view, image, p.getX(), p.getY());
        }
        // The palette's completed state may be set through posted work, so the looper runs before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, state(activity, last));
        assertEquals(chosen.getPixels().size(), MyApplication.getInstance(app).sTimeLapseArr.size());
    }

    @Test
    public void paintIsSavedOnPauseAndComesBackOnReopeningAndReplaysAsATimeLapse() throws Exception {
        ActivityController<DrawingActivity> controller = open(1);
        PxerView view = (PxerView) controller.get().findViewById(R.id.pxerView);
        PixelImage image = MyApplication.getInstance(app).pixelImages.get(1);
        Pixel first = view.getListPixel().get(0).getPixels().get(0);
        Pixel second = view.getListPixel().get(0).getPixels().get(1);
        choose(controller.get(), 0);
        tap(view, image, first.getX(), first.getY());
        tap(view, image, second.getX(), second.getY());
        int progress = image.getProcess();
        // The paint is expected to be saved on pause; stop and destroy follow, as for a closed
        // screen.
        controller.pause().stop().destroy();

        // A new process: the levels are read again, with their saved paint.
        MyApplication.getInstance(app).sTimeLapseArr.clear();
        // Reloading the levels stands for a new process, so progress and painted cells must come
        // from the saved data; the in-memory time-lapse was cleared just before.
        Tool.loadImages(app, 0);
        image = MyApplication.getInstance(app).pixelImages.get(1);
        assertEquals(progress, image.getProcess());
        assertEquals(first.getColor(), image.getCombineMap().getPixel(first.getX(), first.getY()));

        // Reopening must rebuild the time-lapse from the saved paint, one entry for each of the
        // two taps.
        controller = open(1);
        view = (PxerView) controller.get().findViewById(R.id.pxerView);
        assertEquals(2, MyApplication.getInstance(app).sTimeLapseArr.size());
        assertEquals(first.getColor(), shownAt(view, image, first.getX(), first.getY()));

        // The replay starts from the bare hints and paints the recorded cells one by one.
        controller.get().findViewById(R.id.checkbox).performClick();
        // Just after the replay starts, neither cell shows its colour.
        assertNotEquals(first.getColor(), shownAt(view, image, first.getX(), first.getY()));
        assertNotEquals(second.getColor(), shownAt(view, image, second.getX(), second.getY()));
        // After 45 ms of looper time only the first recorded cell is coloured again, so the replay
        // goes cell by cell in recorded order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(45));
        assertEquals(first.getColor(), shownAt(view, image, first.getX(), first.getY()));
        assertNotEquals(second.getColor(), shownAt(view, image, second.getX(), second.getY()));
        // A further second of looper time is enough for the second cell.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(second.getColor(), shownAt(view, image, second.getX(), second.getY()));
    }

    @Test
    public void theControlsToggleSoundAndZoomAndTheTutorialShowsUntilDone() {
        // The tutorial is turned back on so the test can see it shown once and then stay off.
        prefs.edit().putBoolean("tutorial", true).commit();
        DrawingActivity activity = open(0).get();
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        tutorial.findViewById(R.id.done).performClick();
        assertFalse(tutorial.isShowing());
        // Pressing done must dismiss the dialog and write false, which is why the screen reopened
        // at the end shows no dialog.
        assertFalse(prefs.getBoolean("tutorial", true));

        ImageView volume = (ImageView) activity.findViewById(R.id.volume_control);
        // Sound starts on; each click flips the sound_config preference and swaps the icon.
        assertEquals(R.drawable.icon_volume_on, shadowOf(volume.getDrawable()).getCreatedFromResId());
        volume.performClick();
        assertFalse(prefs.getBoolean("sound_config", true));
        assertEquals(R.drawable.icon_volume_off, shadowOf(volume.getDrawable()).getCreatedFromResId());
        volume.performClick();
        assertTrue(prefs.getBoolean("sound_config", false));

        activity.findViewById(R.id.zoom_control).performClick();
        // Zoom fades the back button to half opacity or less; a second click restores full
        // opacity.
        assertTrue(activity.findViewById(R.id.back).getAlpha() <= 0.5f);
        activity.findViewById(R.id.zoom_control).performClick();
        assertEquals(1f, activity.findViewById(R.id.back).getAlpha(), 0f);

        // Clears the dialog record so that the null check sees only dialogs from the reopened
        // screen.
        ShadowDialog.reset();
        open(0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aBadLevelIndexGoesBackToTheSplash() throws Exception {
        // Index 99 lies past the three loaded levels.
        DrawingActivity activity = open(99).get();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSpriteIsDrawnAtItsAngle() {
        // The sprite stands at (100, 100) with an angle of 90.
        Sprite sprite = new Sprite(new Animation(Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888), 4, 1, 4, 0), 100, 100, 90);
        sprite.update(0);
        final Matrix drawn = new Matrix();
        // This Canvas subclass keeps the matrix the sprite concatenates, so the rotation is
        // checked without reading pixels.
        sprite.draw(new Canvas() {
            @Override
            public void concat(Matrix matrix) {
                drawn.set(matrix);
            }
        }, new Matrix(), new Paint());
        // A 90-degree rotation maps the unit vector (1, 0) to (0, 1); mapVectors ignores
        // translation, so the sprite's position does not affect the check.
        float[] right = {1, 0};
        drawn.mapVectors(right);
        assertEquals(0, right[0], 1e-4f);
        assertEquals(1, right[1], 1e-4f);
    }
}
