/*
 * Draws a round color swatch for a palette entry in one of three states set by updateState. NONE
 * shows a smaller circle with a 1-based number. SELECTED adds an outer ring in the swatch color
 * and a larger number, and COMPLETE shows a tick in place of the number. setColor also picks white
 * or black for the number and tick so they contrast with the fill. Circles are centered at (w/2,
 * w/2) from the canvas width, and the height is never used.
 */
package ninja.colorbynumber.narusuke.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class ChooseColorView extends ImageView {
    /**
     * States passed to updateState. Any other value draws the same as NONE.
     */
    public final static int NONE = 0;
    public final static int SELECTED = 1;
    public final static int COMPLETE = 2;

    private int mState = NONE;
    private int mColor = Color.WHITE;
    private int mPosition = 0;
    /**
     * The gray border paints are drawn first, under the fill and the tick, so a gray edge shows
     * around them.
     */
    private Paint mColorPaint = new Paint();
    private Paint mTickPaint = new Paint();
    private Paint mNumPaint = new Paint();
    private Paint mBorderPaint = new Paint();
    private Paint mNumBorderPaint = new Paint();
    private Paint mTickBorderPaint = new Paint();

    private int mWidth =0;
    private int mHeight =0;


    public ChooseColorView(Context context){
        super(context,null);
        init();
    }
    public ChooseColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChooseColorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChooseColorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The number and tick colors are not set here, so they keep Paint's default black until
     * setColor is called.
     */
    private void init(){
        mColorPaint.setColor(mColor);
        mColorPaint.setStyle(Paint.Style.FILL);

        mBorderPaint.setColor(Color.GRAY);
        mBorderPaint.setStyle(Paint.Style.FILL);


        mNumPaint.setStyle(Paint.Style.FILL);
        mNumPaint.setTextAlign(Paint.Align.CENTER);

        mNumBorderPaint.setColor(Color.GRAY);
        mNumBorderPaint.setStyle(Paint.Style.FILL);
        mNumBorderPaint.setTextAlign(Paint.Align.CENTER);

        mTickPaint.setStyle(Paint.Style.STROKE);
        mTickPaint.setStrokeWidth(8);

        mTickBorderPaint.setColor(Color.GRAY);
        mTickBorderPaint.setStyle(Paint.Style.STROKE);
        mTickBorderPaint.setStrokeWidth(9);
    }

    /**
     * Does not invalidate, so the new color appears on the next redraw, for example after
     * updateState.
     */
    public void setColor(int color){
        mColor = color;
        mColorPaint.setColor(mColor);
        if(isColorDark(color)){
            mNumPaint.setColor(Color.WHITE);
            mTickPaint.setColor(Color.WHITE);
        }else{
            mNumPaint.setColor(Color.BLACK);
            mTickPaint.setColor(Color.BLACK);
        }

    }
    /**
     * pos is 0-based; the drawn number is pos+1.
     */
    public void setPosition(int pos){
        mPosition = pos;
    }

    public void updateState(int state) {
        mState = state;
        invalidate();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // onDraw sets mNumPaint's text size again from the canvas width, so the value set here is
        // replaced before any number is drawn.
        mNumPaint.setTextSize(mWidth/2);
        mNumBorderPaint.setTextSize(mWidth/2+mWidth/10);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Geometry comes from the canvas width, not from mWidth or mHeight.
        int w = canvas.getWidth();
        if(mState == COMPLETE){
            canvas.drawCircle(w/2,w/2,w/2-w/11,mBorderPaint);
            canvas.drawCircle(w/2,w/2,w/2-w/11+1,mColorPaint);
            // The tick runs from left-middle down to the bottom center, then up to the upper
            // right. For w=120 the points are (34,60), (60,86) and (86,30). The 9-px gray stroke
            // goes under the 8-px colored one, leaving a thin gray edge.
            Path p = new Path();
            p.reset();
            p.moveTo(w/4+w/30,w/2);
            p.lineTo(w/2,w*3*0.25f-w/30);
            p.lineTo(w*3*0.25f-w/30,w/4);
            canvas.drawPath(p,mTickBorderPaint);
            canvas.drawPath(p,mTickPaint);
        }else if(mState == SELECTED){
            // The outer ring is a 7-px stroke in the swatch color, just inside the view edge.
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(mColor);
            paint.setStrokeWidth(7);
            canvas.drawCircle(w/2,w/2,w/2 - w/50,paint);

            // The fill is 1 px smaller than the gray circle, which leaves a gray outline.
            canvas.drawCircle(w/2,w/2,w/2-w/11,mBorderPaint);
            canvas.drawCircle(w/2,w/2,w/2-w/11-1,mColorPaint);

            mNumPaint.setTextSize(w/2+2);
            int startX = w/2;
            // Ascent is negative, so subtracting the average of descent and ascent centers the
            // digits vertically on w/2.
            int startY = (int) (w/2 - ((mNumPaint.descent() + mNumPaint.ascent()) / 2)) ;
            canvas.drawText(String.valueOf(mPosition+1), startX , startY , mNumPaint);
        }else {
            // NONE uses a smaller circle of radius w/2-w/7, which is 60-17=43 for w=120.
            canvas.drawCircle(w/2,w/2,w/2-w/7,mBorderPaint);
            canvas.drawCircle(w/2,w/2,w/2 - w/7-1,mColorPaint);
            mNumPaint.setTextSize(w/2-8);
            int startX = w/2;
            int startY = (int) (w/2 - ((mNumPaint.descent() + mNumPaint.ascent()) / 2)) ;
            canvas.drawText(String.valueOf(mPosition+1), startX , startY , mNumPaint);
        }
        super.onDraw(canvas);
    }

    /**
     * Darkness is 1 minus the luminance weighted 0.299/0.587/0.114. Pure red gives 1-0.299=0.701,
     * which counts as dark and gets white text. Gray 128 gives 0.498, which counts as light.
     */
    public boolean isColorDark(int color){
        double darkness = 1-(0.299*Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
        if(darkness<0.5){
            return false; // It's a light color
        }else{
            return true; // It's a dark color
        }
    }
}
