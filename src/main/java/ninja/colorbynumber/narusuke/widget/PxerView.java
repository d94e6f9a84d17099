/*
 * Holds one level, which init picks from the application's list, and derives from it a palette
 * list and a grid of palette numbers per cell. A touch goes through paintAt, which turns the
 * screen point into a cell using mOffsetX, mOffsetY and mFitScale times mZoom. A correct tap
 * writes both the progress map and the combined map, records the cell for the time-lapse and
 * reports finished colours to the callback. onDraw draws either the combined map or, while mReplay
 * is set, the replay, then particles and the completion sprite. Most methods do nothing until init
 * has set an image, and fit needs the callback set by init.
 */
package ninja.colorbynumber.narusuke.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ninja.colorbynumber.narusuke.MyApplication;
import ninja.colorbynumber.narusuke.R;
import ninja.colorbynumber.narusuke.util.ColorMapIO;
import ninja.colorbynumber.narusuke.util.ColorPixel;
import ninja.colorbynumber.narusuke.util.ColorsMap;
import ninja.colorbynumber.narusuke.util.PixelArtReader;
import ninja.colorbynumber.narusuke.util.PixelImage;
import ninja.colorbynumber.narusuke.util.Pixel;

/**
 * The painting canvas: one level's cells, painted ones in their colour and the rest in their grey
 * hint with their palette number. One finger paints, two fingers pinch-zoom and pan.
 */
public class PxerView extends View {
    /**
     * Name of the shared-preferences file where selectColor keeps the last colour used.
     */
    private static final String PREFS = "ninja.colorbynumber.colorbynumber";
    /**
     * Zoom is clamped to between 1 and 8 times the scale that fits the picture.
     */
    private static final float MAX_ZOOM = 8f;
    /**
     * zoomIn passes this as the new zoom, not as a factor, so repeated taps stay at 4.
     */
    private static final float ZOOM_STEP = 4f;
    /**
     * Milliseconds between revealed cells during the time-lapse.
     */
    private static final int TIMELAPSE_DELAY = 40;
    /**
     * Number of onDraw passes the completion sprite stays up; this is about two seconds if frames
     * come 60 per second.
     */
    private static final int SPRITE_FRAMES = 120;

    private PixelImage mImage;
    private OnDropperCallBack mCallback;
    /**
     * Palette entries; the entry at index k is the colour numbered k + 1.
     */
    private List<ColorPixel> mListPixel = new ArrayList<>();
    /**
     * Palette index of each cell, the number shown on it less one.
     */
    private int[][] mNumbers;
    /**
     * An index into mListPixel, not a colour.
     */
    private int mSelected = 0;
    private boolean mSound = true;
    private MediaPlayer mSoundMedia;

    /**
     * A cell is mFitScale times mZoom screen pixels wide, and (mOffsetX, mOffsetY) is where cell
     * (0, 0)'s top-left corner sits on screen.
     */
    private float mFitScale = 1f;
    private float mZoom = 1f;
    private float mOffsetX, mOffsetY;
    /**
     * The previous midpoint of the two fingers; each move pans by the change from it.
     */
    private float mLastX, mLastY;
    /**
     * True from the first finger down until a second finger lands; while false, moves don't paint.
     */
    private boolean mPainting = false;
    private final ScaleGestureDetector mScaleDetector;

    /**
     * While the time-lapse plays, the map it shows; null otherwise.
     */
    private ColorsMap mReplay;
    private final List<Particle> mParticles = new ArrayList<>();
    /**
     * Set when the picture is finished and cleared after SPRITE_FRAMES draws, which mSpriteFrames
     * counts down.
     */
    private Sprite mSprite;
    private int mSpriteFrames = 0;

    private final Paint mCellPaint = new Paint();
    private final Paint mNumPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEffectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PxerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centred alignment makes the x given to drawText the middle of the cell.
        mNumPaint.setTextAlign(Paint.Align.CENTER);
        mNumPaint.setColor(Color.BLACK);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch factor multiplies the current zoom; zoomTo clamps the result and keeps
                // the fingers' focus over the same cell.
                zoomTo(mZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Takes the level at that index of the application's list; with no such level the view stays
     * empty.
     */
    public void init(int index, OnDropperCallBack callback) {
        mCallback = callback;
        List<PixelImage> images = MyApplication.getInstance(getContext()).pixelImages;
        // The callback is already kept, but with no image every method that checks mImage does
        // nothing.
        if (index < 0 || index >= images.size()) return;
        mImage = images.get(index);
        ColorsMap colors = mImage.getColorsMap();
        // The same call, so the same order, as PixelImage's grey map: number n is palette cell n.
        mListPixel = PixelArtReader.ColorPixelListFromColorMap(colors);
        // Indexed [x][y]; a cell in no palette entry keeps 0.
        mNumbers = new int[colors.getWidth()][colors.getHeight()];
        for (int k = 0; k < mListPixel.size(); k++) {
            for (Pixel p : mListPixel.get(k).getPixels()) {
                mNumbers[p.getX()][p.getY()] = k;
            }
        }
        mSoundMedia = MediaPlayer.create(getContext(), R.raw.press_button_sound);
    }

    public List<ColorPixel> getListPixel() {
        return mListPixel;
    }

    /**
     * Tells the callback the selected palette cell and each colour already complete.
     */
    public void initPxerInfo() {
        if (mImage == null) return;
        // Passes mSelected, a palette index.
        mCallback.onColorSelect(mSelected);
        for (int k = 0; k < mListPixel.size(); k++) {
            // Reports colours finished in earlier visits, since the progress map already holds
            // them.
            if (isComplete(k)) mCallback.onCompleteColor(k);
        }
    }

    /**
     * Selects a palette cell and remembers its colour for the next visit.
     */
    public void selectColor(int index) {
        // An out-of-range index leaves the selection and the stored colour as they were.
        if (index < 0 || index >= mListPixel.size()) return;
        mSelected = index;
        // Stores the ARGB colour rather than the index, so setSelectedColor can find it again by
        // colour.
        getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt("lastUsedColor", mListPixel.get(index).getColor()).apply();
    }

    /**
     * Selects the palette cell of that colour, if the level has it.
     */
    public void setSelectedColor(int color) {
        // There is no break: with two entries of the same colour the last one wins, and no match
        // keeps the old selection.
        for (int k = 0; k < mListPixel.size(); k++) {
            if (mListPixel.get(k).getColor() == color) mSelected = k;
        }
    }

    public void setSoundConfig(boolean on) {
        mSound = on;
    }

    public void zoomIn() {
        // Zooms around the view's centre.
        zoomTo(ZOOM_STEP, getWidth() / 2f, getHeight() / 2f);
    }

    public void zoomOut() {
        // fit does not redraw by itself.
        fit();
        invalidate();
    }

    public void onResume() {
        invalidate();
    }

    public void showSavingDialog() {
        Toast.makeText(getContext(), "Saving...", Toast.LENGTH_SHORT).show();
    }

    /**
     * The painted cells, one pixel each, unpainted ones transparent.
     */
    public Bitmap getPaintedBitmap() {
        // Painted cells hold their colour and unpainted ones hold 0, so they come out transparent
        // in the ARGB_8888 bitmap.
        ColorsMap painted = mImage.getProcessMap();
        Bitmap bitmap = Bitmap.createBitmap(painted.getWidth(), painted.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < painted.getWidth(); i++) {
            for (int j = 0; j < painted.getHeight(); j++) {
                bitmap.setPixel(i, j, painted.getPixel(i, j));
            }
        }
        return bitmap;
    }

    /**
     * Stores the painted cells under the level's path, and with withTimeLapse its time-lapse too.
     */
    public void save(boolean withTimeLapse) {
        if (mImage == null) return;
        ColorMapIO.saveBitmap(getPaintedBitmap(), mImage);
        // The level's path names the time-lapse in the preferences.
        if (withTimeLapse) ColorMapIO.saveTimeLapseToPref(getContext(), mImage.getPath());
    }

    /**
     * Replays the recorded cells one by one from the bare hints, then shows the picture as it is.
     */
    public void showTimelapse() {
        // A running replay is not restarted, so two replays never write into mReplay at once.
        if (mImage == null || mReplay != null) return;
        // A copy, so the steps replayed are fixed when the replay starts.
        final List<ColorMapIO.Position> steps = new ArrayList<>(MyApplication.getInstance(getContext()).sTimeLapseArr);
        ColorsMap gray = mImage.getGrayMap();
        int[][] map = new int[gray.getWidth()][];
        for (int i = 0; i < map.length; i++) {
            // Each column is cloned, so revealing cells never writes into the level's grey map.
            map[i] = gray.getMap()[i].clone();
        }
        // While this is set, paintAt ignores touches and onDraw draws it without washes or
        // numbers.
        mReplay = new ColorsMap(map, gray.getWidth(), gray.getHeight());
        postDelayed(new Runnable() {
            private int step = 0;

            @Override
            public void run() {
                // Each run reveals one recorded cell in its true colour and schedules the next
                // one; 50 steps take 51 runs, about two seconds at 40 ms each.
                if (step < steps.size()) {
                    ColorMapIO.Position p = steps.get(step++);
                    mReplay.setPixel(mImage.getColorsMap().getPixel(p.getX(), p.getY()), p.getX(), p.getY());
                    postDelayed(this, TIMELAPSE_DELAY);
                } else {
                    // Clearing it makes onDraw show the combined map again and lets painting
                    // resume.
                    mReplay = null;
                }
                invalidate();
            }
        }, TIMELAPSE_DELAY);
        invalidate();
    }

    /**
     * A colour is complete when each of its cells holds that colour in the progress map.
     */
    private boolean isComplete(int index) {
        for (Pixel p : mListPixel.get(index).getPixels()) {
            if (mImage.getProcessMap().getPixel(p.getX(), p.getY()) != p.getColor()) return false;
        }
        return true;
    }

    /**
     * Paints the cell under that point when its colour is the selected one and it is not painted yet.
     */
    private void paintAt(float sx, float sy) {
        if (mImage == null || mReplay != null || mListPixel.isEmpty()) return;
        float scale = mFitScale * mZoom;
        // floor rather than a plain cast keeps points left of the picture out. With offset 10 and
        // scale 30, sx 75 gives 2.17 and so column 2, while sx 5 gives -0.17, which floor turns
        // into -1 and the check below rejects; a plain cast would give 0.
        int x = (int) Math.floor((sx - mOffsetX) / scale);
        int y = (int) Math.floor((sy - mOffsetY) / scale);
        ColorsMap colors = mImage.getColorsMap();
        if (x < 0 || y < 0 || x >= colors.getWidth() || y >= colors.getHeight()) return;
        int color = mListPixel.get(mSelected).getColor();
        // Returns without effect when the cell is already painted or its target colour is not the
        // selected one.
        if (mImage.getProcessMap().getPixel(x, y) != 0 || colors.getPixel(x, y) != color) return;

        // The progress map drives completion and saving; the combined map is what onDraw shows.
        mImage.getProcessMap().setPixel(color, x, y);
        mImage.getCombineMap().setPixel(color, x, y);
        // Records cells in the order they were painted; showTimelapse replays them in that order.
        ColorMapIO.saveCurrentTimeLapse(getContext(), x, y);
        mImage.updateProcess();
        if (mSound) mSoundMedia.start();
        // Only the tap that fills the last open cell of the colour reaches the callback, because
        // full cells can't be painted again.
        if (isComplete(mSelected)) {
            mCallback.onCompleteColor(mSelected);
            // 24 particles leave the touch point in random directions at up to half a cell width
            // in speed.
            for (int i = 0; i < 24; i++) {
                double angle = Math.random() * 2 * Math.PI;
                float speed = (float) (Math.random() * scale / 2);
                mParticles.add(new Particle(scale / 2, sx, sy,
                        (float) Math.cos(angle) * speed, (float) Math.sin(angle) * speed));
            }
        }
        // Checked after updateProcess so the tap that finishes the picture starts the sprite.
        if (mImage.getProcess() == 100) {
            Bitmap atlas = BitmapFactory.decodeResource(getResources(), R.drawable.complete_atlas);
            mSprite = new Sprite(new Animation(atlas, 4, 1, 4, 0), getWidth() / 2f, getHeight() / 2f, 0);
            mSpriteFrames = SPRITE_FRAMES;
        }
        invalidate();
    }

    /**
     * Zoom 1 fits the whole picture, centred.
     */
    private void fit() {
        if (mImage == null || getWidth() == 0) return;
        ColorsMap colors = mImage.getColorsMap();
        // The smaller ratio makes the whole picture fit. For a 1080 by 1500 view and a 30 by 40
        // map it is min(36, 37.5) = 36, so X offset 0 and Y offset (1500 - 1440) / 2 = 30.
        mFitScale = Math.min((float) getWidth() / colors.getWidth(), (float) getHeight() / colors.getHeight());
        mZoom = 1f;
        mOffsetX = (getWidth() - colors.getWidth() * mFitScale) / 2;
        mOffsetY = (getHeight() - colors.getHeight() * mFitScale) / 2;
        mCallback.onUpdateAlpha(1f);
    }

    /**
     * Zooms keeping the point (fx, fy) over the same cell; the alpha falls as the zoom grows.
     */
    private void zoomTo(float zoom, float fx, float fy) {
        if (mImage == null) return;
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
        float ratio = newZoom / mZoom;
        // Keeps (fx - offset) / scale unchanged: with offset 0, fx 100 and zoom 1 to 2, the offset
        // becomes -100 and screen x 100 still lands on the same cell.
        mOffsetX = fx - (fx - mOffsetX) * ratio;
        mOffsetY = fy - (fy - mOffsetY) * ratio;
        mZoom = newZoom;
        // Zoom 4 gives alpha 0.25.
        mCallback.onUpdateAlpha(1f / mZoom);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits and resets the zoom to 1.
        fit();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mSoundMedia != null) mSoundMedia.release();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a pinch scales and pans in the same move.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPainting = true;
                // Painting on down makes a single tap paint one cell.
                paintAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns the gesture into zoom and pan until all fingers lift.
                mPainting = false;
                mLastX = (event.getX(0) + event.getX(1)) / 2;
                mLastY = (event.getY(0) + event.getY(1)) / 2;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    mOffsetX += midX - mLastX;
                    mOffsetY += midY - mLastY;
                    mLastX = midX;
                    mLastY = midY;
                    invalidate();
                } else if (mPainting) {
                    // Paints the samples batched between events too, so a quick stroke skips fewer
                    // cells.
                    for (int h = 0; h < event.getHistorySize(); h++) {
                        paintAt(event.getHistoricalX(h), event.getHistoricalY(h));
                    }
                    paintAt(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mImage == null) return;
        ColorsMap shown = mReplay != null ? mReplay : mImage.getCombineMap();
        float scale = mFitScale * mZoom;
        // Stays 0 when there is no palette, and then no cell gets the wash.
        int selected = mListPixel.isEmpty() ? 0 : mListPixel.get(mSelected).getColor();
        // Numbers show once a cell is about 20 dp wide.
        boolean numbers = mReplay == null && scale >= 20 * getResources().getDisplayMetrics().density;
        // Text is half a cell high.
        mNumPaint.setTextSize(scale / 2);
        for (int i = 0; i < shown.getWidth(); i++) {
            for (int j = 0; j < shown.getHeight(); j++) {
                // Cells that are transparent in the level are neither drawn nor numbered.
                if (mImage.getColorsMap().getPixel(i, j) == 0) continue;
                float left = mOffsetX + i * scale;
                float top = mOffsetY + j * scale;
                boolean painted = mImage.getProcessMap().getPixel(i, j) != 0;
                mCellPaint.setColor(shown.getPixel(i, j));
                canvas.drawRect(left, top, left + scale, top + scale, mCellPaint);
                // Painted cells and replay frames get no wash and no number.
                if (mReplay != null || painted) continue;
                if (mImage.getColorsMap().getPixel(i, j) == selected) {
                    // Cells of the selected colour stand out in a light wash of it.
                    mCellPaint.setColor((selected & 0x00FFFFFF) | 0x60000000);
                    canvas.drawRect(left, top, left + scale, top + scale, mCellPaint);
                }
                if (numbers) {
                    // The baseline offset centres the digits vertically in the cell.
                    canvas.drawText(String.valueOf(mNumbers[i][j] + 1), left + scale / 2,
                            top + scale / 2 - (mNumPaint.descent() + mNumPaint.ascent()) / 2, mNumPaint);
                }
            }
        }
        // Going backwards lets particles that have finished be removed without skipping the next
        // one.
        for (int i = mParticles.size() - 1; i >= 0; i--) {
            if (!mParticles.get(i).draw(canvas, mEffectPaint)) mParticles.remove(i);
        }
        if (mSprite != null) {
            // Moves the sprite on 1/60 s per drawn frame, whatever the real time between frames.
            mSprite.update(1f / 60);
            mSprite.draw(canvas, canvas.getMatrix(), mEffectPaint);
            if (--mSpriteFrames <= 0) mSprite = null;
        }
        // Keeps frames coming only while an effect is alive; otherwise the view redraws only on
        // invalidate.
        if (!mParticles.isEmpty() || mSprite != null) postInvalidateOnAnimation();
    }

    public interface OnDropperCallBack {
        void onColorDropped(int newColor);

        void onColorSelect(int color);

        void onCompleteColor(int position);

        void onUpdateAlpha(float alpha);
    }
}
