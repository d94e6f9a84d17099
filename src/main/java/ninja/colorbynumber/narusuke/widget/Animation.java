/*
 * Steps through the frames of a sprite-sheet bitmap laid out as a numX by numY grid of equal
 * cells. update advances a fractional frame counter by speed times dt, and getCurrentFrameRect
 * maps its integer part to that cell's source rectangle, reusing a single Rect.
 */
package ninja.colorbynumber.narusuke.widget;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;

public class Animation {
    private Bitmap bitmap = null;

    private int w, h;
    private int numX = 1;
    private int numY = 1;
    private int numImgs;
    private Rect rect;
    private float speed = 60;
    private float t = 0;

    public Animation(@NonNull Bitmap atlas, int numX, int numY, int numImgs, int first_id) {
        this.bitmap = atlas;
        this.numX = numX;
        this.numY = numY;
        this.numImgs = numImgs;
        w = atlas.getWidth() / numX;
        h = atlas.getHeight() / numY;
        first_id = first_id % numImgs;
        // The counter starts at the wrapped first frame; first_id 7 with numImgs 5 starts at frame
        // 2.
        t = first_id;
        rect = new Rect(0, 0, 0, 0);
        getImage(first_id);
    }

    /**
     * Frames are numbered row by row. With numX 4, id 6 is column 2, row 1, so its left edge is
     * 2*w and its top is h.
     */
    private Rect getImage(int id) {
        int x = id % numX;
        int y = id / numX;
        x = x * w;
        y = y * h;
        int sx2 = x + w;
        int sy2 = y + h;
        rect.set(x, y, sx2, sy2);
        return rect;
    }

    public void update(float dt) {
        // speed is frames per unit of dt and defaults to 60.
        t += speed * dt;
    }

    public Rect getCurrentFrameRect() {

        // The cast binds before %, so the integer part of t wraps around numImgs while t itself
        // keeps growing.
        int id = (int) t % numImgs;
        return getImage(id);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }
}
