/*
 * Places one Animation frame on a canvas with rotation, pivot offset, scale and position. update
 * rebuilds the transform matrix and advances the animation, and draw concatenates that matrix,
 * draws the current frame into rectF, then restores the matrix passed in. Until update first runs
 * the matrix is identity, so x, y, angle and the pivot only take effect after it.
 */
package ninja.colorbynumber.narusuke.widget;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

public class Sprite {

    Animation animation = null;
    private float x= 0 , y=0;
    private float angle=0;
    private float scaleX=1.0f,scaleY=1.0f;
    private float cenX= 0.5f ,cenY =0.5f;

    private Matrix matrix;
    private RectF rectF;


    public Sprite(@NonNull Animation ani ,float x , float y, float angle){
        this.animation = ani;
        this.x = x ;
        this.y = y;
        this.angle = angle;
        matrix = new Matrix();
        // The destination rectangle is centered on the origin and covers a quarter of the frame's
        // width and height; a 64-px frame draws 16 px wide before scaling.
        rectF = new RectF(- ani.getW()/8,
                - ani.getH()/8,
                ani.getW()/8,
                ani.getH()/8);

    }

    public void update(float dt){
        // Order matters: rotate about the origin, shift by the pivot fraction of the frame size,
        // scale, then move to x and y.
        matrix.reset();
        matrix.setRotate(angle);
        matrix.postTranslate(-cenX  * animation.getW()  ,
                -cenY * animation.getH()  );
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(x,y);
        animation.update(dt);
    }

    public void draw(Canvas canvas,Matrix m,Paint paint){
        canvas.concat(matrix);
        canvas.drawBitmap(animation.getBitmap(),animation.getCurrentFrameRect(),rectF,paint);
        // Restores the caller's matrix without save and restore, so m must be the canvas matrix
        // from before this call.
        canvas.setMatrix(m);
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setPos(float x, float y){
        this.x = x;
        this.y = y;
    }
}
