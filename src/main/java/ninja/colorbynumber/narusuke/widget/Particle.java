/*
 * A short-lived colored circle for burst effects. Each draw call first shrinks the radius and
 * velocity by 3 percent and moves by the velocity, then paints the circle. Once the radius is 0.1
 * or less, draw returns false and paints nothing, so callers can drop the particle.
 */
package ninja.colorbynumber.narusuke.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Particle {
    private float x,y;
    private float vx , vy;
    private float r ;

    private int color , color2;

    public Particle(float size , float x , float y , float vx  , float vy){
        // The radius is random between size/2 and size.
        r = (float) Math.random() * size/2  + size/2;
        this.x = x;
        this.y = y;
        this.vx = vx;
        this.vy = vy;
        // A random 0 to 99 reduced modulo the palette length; with 12 colors, indices 0 to 3 come
        // up slightly more often.
        int i1 = (int) (Math.random()*100) % ColorUltis.colors.length;
        int i2 = (int) (Math.random()*100) % ColorUltis.colors.length;
        color = Color.parseColor(ColorUltis.colors[i1]);
        color2 = Color.parseColor(ColorUltis.colors[i2]);
    }

    private boolean update(){
        // With r 15, about 165 calls bring the radius below 0.1.
        if(r>0.1f) {
            r*=0.97f;
            vx*=0.97f;
            vy*=0.97f;
            x+=vx;
            y+=vy;
            return true;
        }
        return false;
    }

    public boolean draw(Canvas canvas , Paint paint){
        if(update()){
            paint.setColor(color);
            canvas.drawCircle(x,y,r,paint);
            return true;
        }
        return false;
    }

}
