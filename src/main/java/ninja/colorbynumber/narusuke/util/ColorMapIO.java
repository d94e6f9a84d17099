/*
 * Persists color maps and a timelapse list in the default SharedPreferences. All methods are
 * static but use the pref and editor that the constructor sets, so a ColorMapIO must be
 * constructed before any of them is called. A map named key is stored as key_width, key_height and
 * one int per pixel under key_x_y. Timelapse positions build up in a list on MyApplication and are
 * stored as JSON under "TimeLapse_" plus the file name.
 */
package ninja.colorbynumber.narusuke.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import ninja.colorbynumber.narusuke.MyApplication;

public class ColorMapIO {
    /**
     * These are shared by all callers; each constructor call replaces both with the given
     * context's preferences.
     */
    private static SharedPreferences pref = null;
    private static SharedPreferences.Editor editor = null;

    public ColorMapIO(Context ctx) {
        pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        editor = pref.edit();
    }

    public static void saveBitmapToColorMap(Bitmap bm, String key) {
        ColorsMap cm = PixelArtReader.ColorsMapFromBitmap(bm);
        editor.putInt(key + "_width", cm.getWidth());
        editor.putInt(key + "_height", cm.getHeight());
        for (int i = 0; i < cm.getWidth(); i++) {
            for (int j = 0; j < cm.getHeight(); j++) {
                // For key "img", pixel x=3, y=5 goes under "img_3_5"; a 100×100 map writes 10,002
                // ints in total.
                editor.putInt(key + "_" + i + "_" + j, cm.getPixel(i, j));
            }
        }
        editor.commit();
    }

    public static void saveBitmap(Bitmap bm, PixelImage pixelImage) {
        ColorsMap cm = PixelArtReader.ColorsMapFromBitmap(bm);
        editor.putInt(pixelImage.getPath() + "_width", cm.getWidth());
        editor.putInt(pixelImage.getPath() + "_height", cm.getHeight());
        for (int i = 0; i < cm.getWidth(); i++) {
            for (int j = 0; j < cm.getHeight(); j++) {
                editor.putInt(pixelImage.getPath() + "_" + i + "_" + j, cm.getPixel(i, j));
                // Besides storing the map, this mirrors every pixel into the image's process map
                // and each non-zero pixel into its combine map. Zero pixels leave the combine
                // map's grey hint in place.
                pixelImage.getProcessMap().setPixel(cm.getPixel(i, j), i, j);
                if (!(cm.getPixel(i, j) == 0)) {
                    pixelImage.getCombineMap().setPixel(cm.getPixel(i, j), i, j);
                }
            }
        }
        editor.commit();
    }

    public static ColorsMap loadColorMap(String key) {
        // -1 marks a map that was never saved; the method then returns null, and PixelImage builds
        // an empty process map instead.
        int width = pref.getInt(key + "_width", -1);
        int height = pref.getInt(key + "_height", -1);
        ColorsMap cm = null;

        if (width != -1 && height != -1) {
            int[][] map = new int[width][height];
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    // A missing pixel key reads as 0, which the rest of the code treats as
                    // uncolored.
                    map[i][j] = pref.getInt(key + "_" + i + "_" + j, 0);
                }
            }
            cm = new ColorsMap(map, width, height);
        }
        return cm;
    }

    public static void saveCurrentTimeLapse(Context context, int x, int y) {
        Position position = new Position(x, y);
        MyApplication.getInstance(context).sTimeLapseArr.add(position);
    }

    public static void saveTimeLapseToPref(Context context, String fileName) {
        // An empty list writes nothing, so any JSON stored earlier under this name is kept.
        if (MyApplication.getInstance(context).sTimeLapseArr.size() != 0) {
            Gson gson = new Gson();
            String json = gson.toJson(MyApplication.getInstance(context).sTimeLapseArr);
            editor.putString("TimeLapse_" + fileName, json);
            editor.commit();
        }

    }

    public static void loadTimelapseArr(Context context, String fileName){
        Gson gson = new Gson();
        String json = pref.getString("TimeLapse_" + fileName,"");
        Type type = new TypeToken<List<Position>>() {}.getType();
        List<Position> positionArrayList = gson.fromJson(json, type);
        // When parsing yields null, the shared list is left exactly as it was.
        if (positionArrayList != null) {
            MyApplication.getInstance(context).sTimeLapseArr.clear();
            MyApplication.getInstance(context).sTimeLapseArr.addAll(positionArrayList);
        }
    }

    /**
     * An x/y pair kept in the timelapse list; Gson reads and writes the private fields by
     * reflection.
     */
    public static class Position {
        public Position(int x, int y) {
            this.x = x;
            this.y = y;
        }

        private int x;
        private int y;

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }
}
