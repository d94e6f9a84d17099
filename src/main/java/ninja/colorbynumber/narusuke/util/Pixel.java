package ninja.colorbynumber.narusuke.util;

/**
 * One cell of a colour map: its ARGB colour and its column and row.
 */
public class Pixel {
    private int color;
    private int x;
    private int y;

    public Pixel(int color, int x, int y) {
        this.color = color;
        this.x = x;
        this.y = y;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
