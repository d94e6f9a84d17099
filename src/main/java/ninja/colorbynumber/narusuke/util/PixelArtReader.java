/*
 * Converts a bitmap into a ColorsMap, then groups the map's non-transparent pixels into ColorPixel
 * lists by exact color, sorted by descending signed color value. greyMap then replaces each
 * group's pixel colors with one grey shade per group; PixelImage uses these shades as the coloring
 * hint.
 */
package ninja.colorbynumber.narusuke.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PixelArtReader {
    public static ColorsMap ColorsMapFromBitmap(Bitmap bf) {
        // Copying to ARGB_8888 makes getPixels return 32-bit ARGB values whatever the source
        // config is.
        Bitmap bmp = bf.copy(Bitmap.Config.ARGB_8888, true);
        int[] intArray = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(intArray, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return new ColorsMap(intArray, bmp.getWidth(), bmp.getHeight());
    }

    public static List<ColorPixel> ColorPixelListFromColorMap(ColorsMap clm) {
        List<ColorPixel> cpList = new ArrayList<ColorPixel>();
        for (int i = 0; i < clm.getWidth(); i++) {
            for (int j = 0; j < clm.getHeight(); j++) {
                //bong trang
                if (clm.getPixel(i, j) == Color.TRANSPARENT) {
                    continue;
                }
                if (cpList.size() != 0) {

                    Pixel p = new Pixel(clm.getPixel(i, j), i, j);
                    // Linear search: the pixel goes into the first group of the same color, and a
                    // new group is added only after the last one has refused it. Cost grows with
                    // the number of distinct colors.
                    for (int k = 0; k < cpList.size(); k++) {
                        ColorPixel cp = cpList.get(k);
                        if (cp.addPixel(p)) {
                            break;
                        }
                        if (k == cpList.size() - 1) {
                            ColorPixel newcp = new ColorPixel(clm.getPixel(i, j));
                            cpList.add(newcp);
                            newcp.addPixel(p);
                            break;
                        }
                    }
                } else {
                    ColorPixel cp = new ColorPixel(clm.getPixel(i, j));
                    cpList.add(cp);
                    cp.addPixel(new Pixel(clm.getPixel(i, j), i, j));
                }

            }
        }
        Collections.sort(cpList, new Comparator<ColorPixel>() {
            @Override
            public int compare(ColorPixel colorPixel, ColorPixel t1) {
                int ret = 0;
                if (colorPixel.getColor() == t1.getColor())
                    ret = 0;
                else
                    ret = colorPixel.getColor() > t1.getColor() ? -1 : 1;
                return ret;
            }
        });

        return cpList;
    }

    /**
     * Group i gets alpha (i+1)*255/(length+1) on a fixed grey, so there is a distinct shade per
     * color. With 4 groups the alphas are 51, 102, 153 and 204, so every group shows.
     */
    public static void greyMap(List<ColorPixel> cpList) {
        int length = cpList.size();
        for (int i = 0; i < length; i++) {
            ColorPixel currentColorPixel = cpList.get(i);
            for (int j = 0; j < currentColorPixel.getPixels().size(); j++) {
                Pixel p = currentColorPixel.getPixels().get(j);
                // The Pixel objects inside cpList are changed in place, so the caller reads the
                // grey shades from the same list.
                p.setColor(Color.argb(((i + 1) * 255) / (length + 1),66,66,66));
            }
        }
    }
}
