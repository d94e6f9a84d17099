/*
 * A grid of ARGB ints indexed as map[x][y], together with its width and height.
 */
package ninja.colorbynumber.narusuke.util;

public class ColorsMap {
    private int width = 1;
    private int height = 1;
    private int[][] map;

    /**
     * The flat input is row-major, as Bitmap.getPixels fills it, so pixel (i, j) is cm[j*w + i];
     * for w=3, pixel (2,1) reads cm[5].
     */
    public ColorsMap(int[] cm, int w, int h) {
        width = w;
        height = h;
        map = new int[w][h];
        int index = 0;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                map[i][j] = cm[index];
                index++;
            }
        }
    }

    /**
     * The array is kept by reference, so setPixel changes the caller's array too.
     */
    public ColorsMap(int[][] cm, int w, int h) {
        width = w;
        height = h;
        map = cm;
    }

    public int setPixel(int color, int x, int y) {
        map[x][y] = color;
        return color;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int[][] getMap() {
        return map;
    }

    public int getPixel(int x, int y) {
        return map[x][y];
    }
}
