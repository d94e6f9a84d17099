/*
 * Tests the level grid. setUp loads the levels, creates the rewarded-video manager and opens
 * ChooseLevelActivity. Cells load their pictures lazily, so cell() runs the looper until a cell's
 * progress bar is gone before anything reads it. paint() fills cells of a level straight into its
 * maps in place of play on the drawing screen, and a pause and resume makes the grid show the new
 * progress. The last two tests check where a tap leads, including the prompt on the level that
 * needs an ad.
 */
package ninja.colorbynumber.narusuke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ninja.colorbynumber.narusuke.activity.ChooseLevelActivity;
import ninja.colorbynumber.narusuke.activity.DrawingActivity;
import ninja.colorbynumber.narusuke.util.ColorsMap;
import ninja.colorbynumber.narusuke.util.PixelImage;
import ninja.colorbynumber.narusuke.util.RewardedVideoAdManager;
import ninja.colorbynumber.narusuke.util.Tool;

@RunWith(RobolectricTestRunner.class)
public class LevelGridTest {
    private Application app;
    private ActivityController<ChooseLevelActivity> controller;
    private RecyclerView grid;

    @Before
    public void setUp() {
        app = Host.prepare(true);
        Tool.loadImages(app, 0);
        new RewardedVideoAdManager(app);
        controller = Robolectric.buildActivity(ChooseLevelActivity.class).setup();
        grid = (RecyclerView) controller.get().findViewById(R.id.level_grid);
    }

    /**
     * Runs the lazy loads until every cell shows its bitmap.
     */
    private View cell(int position) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
            // A cell counts as loaded only when its view holder exists and its progress bar is
            // GONE.
            if (holder != null && holder.itemView.findViewById(R.id.progress_bar).getVisibility() == View.GONE) {
                return holder.itemView;
            }
            Thread.sleep(10);
        }
        // Gives up after 200 rounds of idle plus a 10 ms sleep.
        throw new AssertionError("level " + position + " never loaded");
    }

    private static void paint(PixelImage image, int cells) {
        ColorsMap colors = image.getColorsMap();
        for (int i = 0; i < colors.getWidth() && cells > 0; i++) {
            for (int j = 0; j < colors.getHeight() && cells > 0; j++) {
                // Cells whose colour is 0 are skipped and do not count toward the number asked
                // for.
                if (colors.getPixel(i, j) == 0) continue;
                // Writes the cell's target colour into both the process and the combined maps, as
                // a correct tap does in DrawingTest.
                image.getProcessMap().setPixel(colors.getPixel(i, j), i, j);
                image.getCombineMap().setPixel(colors.getPixel(i, j), i, j);
                cells--;
            }
        }
        // Called once after all the writes so that getProcess reflects them.
        image.updateProcess();
    }

    private String badge(int position) throws InterruptedException {
        return ((TextView) cell(position).findViewById(R.id.progress_text)).getText().toString();
    }

    @Test
    public void everyLevelShowsItsPictureAndBadgeAndTheGridFollowsProgress() throws Exception {
        assertEquals(3, grid.getAdapter().getItemCount());
        // Levels not yet started read New; the third level, behind an ad, shows no text and has
        // the ad icon as its badge background.
        assertEquals("New", badge(0));
        assertEquals("New", badge(1));
        assertEquals("", badge(2));
        assertEquals(app.getResources().getDrawable(R.drawable.watch_ads_icon).getConstantState(),
                cell(2).findViewById(R.id.progress_text).getBackground().getConstantState());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) cell(0).findViewById(R.id.image)).getDrawable();
        PixelImage first = MyApplication.getInstance(app).pixelImages.get(0);
        // Before any paint, the thumbnail matches the combined map at (5, 5).
        assertEquals(first.getCombineMap().getPixel(5, 5), shown.getBitmap().getPixel(5, 5));

        // Back from the drawing screen with some cells and with all cells painted.
        paint(first, 10);
        PixelImage second = MyApplication.getInstance(app).pixelImages.get(1);
        // Asks for 14 by 14 cells, enough to complete level 1, as the 100% badge below expects.
        paint(second, 14 * 14);
        // The pause and resume make the grid show the new progress.
        controller.pause().resume();

        assertEquals(first.getProcess() + "%", badge(0));
        assertTrue(first.getProcess() > 0 && first.getProcess() < 100);
        assertEquals("100%", badge(1));
        shown = (BitmapDrawable) ((ImageView) cell(0).findViewById(R.id.image)).getDrawable();
        // paint() walks column 0 from the top first, so (0, 1) is among the ten cells it fills
        // when that cell has a colour, and the thumbnail must now show it.
        assertEquals(first.getColorsMap().getPixel(0, 1), shown.getBitmap().getPixel(0, 1));
    }

    @Test
    public void tappingALevelOpensTheDrawingScreenOnIt() throws Exception {
        cell(1).findViewById(R.id.image).performClick();

        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DrawingActivity.class.getName(), next.getComponent().getClassName());
        // The tapped position becomes the path extra, the same index DrawingTest.open passes.
        assertEquals(1, next.getIntExtra("path", -1));
    }

    @Test
    public void aLevelBehindAnAdOpensWhenNoAdLoadsOnlyWhileOnline() throws Exception {
        cell(2).findViewById(R.id.image).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the prompt while online opens level 2, even though no ad loads here.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(controller.get()).getNextStartedActivity().getIntExtra("path", -1));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for offline: the same acceptance must then start nothing
        // and show a toast instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        cell(2).findViewById(R.id.image).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals("No internet connection!!!", ShadowToast.getTextOfLatestToast());
    }
}
