/*
 * Loads a puzzle's target ColorsMap from assets by path and builds three maps from it: a grey hint
 * map, a process map of the player's colors (read back through ColorMapIO, which must already be
 * constructed) and a combine map showing process colors over the grey. Progress is the percentage
 * of target pixels the process map matches exactly. On any failure, notNull is cleared and the
 * maps stay null, so callers must check notNULL() first.
 */
package ninja.colorbynumber.narusuke.util;

import android.content.Context;
import android.os.Build;

import java.util.List;

public class PixelImage {
    String path = "";

    private ColorsMap colorsMap;
    private ColorsMap grayMap;
    private ColorsMap processMap;
    private ColorsMap combineMap;

    private boolean notNull = true;

    private int process = 0;

    private boolean isWatchAds = false;

    public PixelImage(Context ctx, String str) {
        if (str == null || str.equals("")) {
            notNull = false;
            return;
        }

        path = str;

        colorsMap = Tool.loadColorsMapFromJSONFromAssets(ctx, path);
        if (colorsMap == null) {
            notNull = false;
            return;
        }

        final int w = colorsMap.getWidth();
        final int h = colorsMap.getHeight();

        // Below API 21, images wider or taller than 130 pixels are rejected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && (w > 130 || h > 130)) {
            notNull = false;
            return;
        } else {
            int[][] map = new int[w][h];
            clearMap(map, w, h);

            /*gray map*/
            List<ColorPixel> cpList = PixelArtReader.ColorPixelListFromColorMap(colorsMap);
            PixelArtReader.greyMap(cpList);
            for (int i = 0; i < cpList.size(); i++) {
                ColorPixel cp = cpList.get(i);
                for (int j = 0; j < cp.getPixels().size(); j++) {
                    Pixel p = cp.getPixels().get(j);
                    // Each grey shade is written at its pixel's position; transparent pixels stay
                    // 0.
                    map[p.getX()][p.getY()] = p.getColor();
                }
            }
            grayMap = new ColorsMap(map, w, h);

            /*process map*/
            processMap = ColorMapIO.loadColorMap(path);
            if (processMap == null) {
                map = new int[w][h];
                clearMap(map, w, h);
                processMap = new ColorsMap(map, w, h);
            }

            // This must run after processMap is set, because updateProcess returns early while it
            // is null.
            updateProcess();

            /*combine*/
            map = new int[w][h];
            clearMap(map, w, h);
            for (int i = 0; i < w; i++) {
                for (int j = 0; j < h; j++) {
                    // A 0 in the process map means uncolored, so the grey hint shows through
                    // there.
                    if (processMap.getPixel(i, j) == 0) {
                        map[i][j] = grayMap.getPixel(i, j);
                    } else {
                        map[i][j] = processMap.getPixel(i, j);

                    }
                }
            }
            combineMap = new ColorsMap(map, w, h);
        }
    }

    public int getProcess() {
        return process;
    }

    public void updateProcess() {
        if (processMap == null || colorsMap == null) return;

        final int w = colorsMap.getWidth();
        final int h = colorsMap.getHeight();

        float p = 0.0f;
        float count = 0.0f;

        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                // A pixel counts as done only if it is non-zero and equal to the target. The
                // denominator counts the non-zero target pixels.
                if (processMap.getPixel(i, j) != 0 && processMap.getPixel(i, j) == colorsMap.getPixel(i, j)) {
                    p = p + 1.0f;
                }

                if (colorsMap.getPixel(i, j) != 0) {
                    count = count + 1.0f;
                }
            }
        }

        // With 200 target pixels and 1 correct, 0.5 truncates to 0 and is raised to 1, so any
        // progress shows as non-zero. If no target pixel is non-zero, 0/0 is NaN and the cast
        // gives 0.
        process = (int) (p * 100 / count);
        if (process == 0 && p > 0) {
            process = 1;
        }
    }

    public void enableWatchAds(boolean bl) {
        isWatchAds = bl;
    }

    public boolean isWatchAds() {
        // Ads are offered only while the flag is set and progress is still 0.
        return isWatchAds && process == 0;
    }

    public void stopWatchAds() {
        isWatchAds = false;
        // Setting process to 1 keeps isWatchAds false even if the flag is enabled again, until
        // updateProcess recomputes it.
        process = 1;
    }

    private void clearMap(int[][] map, int w, int h) {
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                map[i][j] = 0;
            }
        }
    }

    public String getPath() {
        return path;
    }

    public ColorsMap getColorsMap() {
        return colorsMap;
    }

    public ColorsMap getGrayMap() {
        return grayMap;
    }

    public ColorsMap getProcessMap() {
        return processMap;
    }

    public ColorsMap getCombineMap() {
        return combineMap;
    }

    public boolean notNULL() {
        return notNull;
    }
}
