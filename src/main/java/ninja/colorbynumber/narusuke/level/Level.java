/*
 * Holds one level's state: its number, its place in a list, a target bitmap, a ColorsMap, a
 * progress value and two flags. loadData paints the color map into the bitmap pixel by pixel, and
 * the mIsLoaded flag makes later calls do nothing.
 */
package ninja.colorbynumber.narusuke.level;

import android.graphics.Bitmap;

import ninja.colorbynumber.narusuke.util.ColorsMap;

public class Level {
    private int mCurrentProgress = 0;
    private boolean mIsLoaded;
    private int mLevel;
    private int mPosInList;
    private Bitmap mBimap;
    private ColorsMap mColorMap;
    private boolean mIsRequireWatchAds = false;

    public Level(int level, Bitmap bm, int positionInList, ColorsMap colorMap, int currentProgress, boolean isLoaded, boolean isRequireWatchAds) {
        this.mBimap = bm;
        this.mLevel = level;
        this.mPosInList = positionInList;
        this.mColorMap = colorMap;
        this.mCurrentProgress = currentProgress;
        this.mIsLoaded = isLoaded;
        this.mIsRequireWatchAds = isRequireWatchAds;
    }

    public boolean isRequireWatchAds() {
        return mIsRequireWatchAds;
    }

    public void setRequireWatchAds(boolean bl) {
        this.mIsRequireWatchAds = bl;
    }

    /**
     * The numeric level is exposed only as its decimal string.
     */
    public String getLevel() {
        return String.valueOf(mLevel);
    }

    public Bitmap getmBimap() {
        return mBimap;
    }

    public int getPositionInList() {
        return mPosInList;
    }

    public ColorsMap getColorMap() {
        return mColorMap;
    }

    public int getProgress() {
        return mCurrentProgress;
    }

    public void setProgress(int progress) {
        mCurrentProgress = progress;
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.mIsLoaded = isLoaded;
    }

    /**
     * The bitmap must be mutable and at least as large as the color map, or setPixel throws. If
     * the map has zero width or height, the loop never runs and mIsLoaded stays false.
     */
    public void loadData() {
        if (!mIsLoaded) {
            for (int i = 0; i < mColorMap.getWidth(); i++) {
                for (int j = 0; j < mColorMap.getHeight(); j++) {
                    mBimap.setPixel(i, j, mColorMap.getPixel(i, j));
                    setIsLoaded(true);
                }
            }
        }
    }
}
