/*
 * Keeps app-wide lists of image paths, PixelImage objects and ColorMapIO.Position entries on the
 * Application object. getInstance casts the application context, so every caller shares the same
 * mutable lists.
 */
package ninja.colorbynumber.narusuke;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ninja.colorbynumber.narusuke.util.ColorMapIO;
import ninja.colorbynumber.narusuke.util.PixelImage;

public class MyApplication extends Application {
    public List<String> imagesPath = new ArrayList<>();
    public List<PixelImage> pixelImages = new ArrayList<>();
    public ArrayList<ColorMapIO.Position> sTimeLapseArr = new ArrayList<>();

    public static MyApplication getInstance(Context context) {
        return (MyApplication) context.getApplicationContext();
    }
}
