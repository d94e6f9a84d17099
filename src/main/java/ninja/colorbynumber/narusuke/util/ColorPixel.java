/*
 * Groups pixels that share one exact color. addPixel accepts a pixel only if its color matches and
 * reports whether it did, so PixelArtReader can offer a pixel to each group in turn.
 */
package ninja.colorbynumber.narusuke.util;

import java.util.ArrayList;
import java.util.List;

public class ColorPixel {
    List<Pixel> pixels = new ArrayList<>();
    private int color = 0;

    public ColorPixel(int color) {
        this.color = color;
    }

    public boolean addPixel(Pixel p){
        if(this.color == p.getColor()){
            pixels.add(p);
            return true;
        }
        return  false;
    }

    public int getColor(){
        return this.color;
    }

    public List<Pixel> getPixels(){
        return pixels;
    }
}
