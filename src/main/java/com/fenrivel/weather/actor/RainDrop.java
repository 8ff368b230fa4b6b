package com.fenrivel.weather.actor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fenrivel.weather.base.Actor;
import com.fenrivel.weather.util.ActorUtil;
import com.fenrivel.weather.util.AnimationUtil;
import com.fenrivel.weather.util.XMLActorData;

public class RainDrop extends Actor {

    /**
     * Screen size is static and shared by every drop; it is read only by the first drop
     * constructed and reused by the rest.
     */
    public static int mHeightOfScreen;
    public static int mWidthOfScreen;
    public double mCos;
    public double mSin;
    public float mDistance;
    public boolean mAnimationFlag;

    public float left, right, bottom;
    public int mHeight, mWidth;

    public RainDrop(Context context, int resId, float x, float y, int orderId, XMLActorData data) {
        super(context, resId, x, y, orderId, data);
        initRainDrop();
    }

    public RainDrop(Context context, int resId, float orderId, XMLActorData data) {
        super(context, resId, orderId, data);
        initRainDrop();
    }

    private void initRainDrop() {
        if (0 == mHeightOfScreen)
            mHeightOfScreen = AnimationUtil.getScreenHeight(mContext);
        if (0 == mWidthOfScreen)
            mWidthOfScreen = AnimationUtil.getScreenWidth(mContext);
        // Relies on the Actor constructor having already set mBitmap.
        mHeight = mBitmap.getHeight();
        mWidth = mBitmap.getWidth();
        // The bounds reach one bitmap size past the screen so a drop leaves fully before it is
        // repositioned. setDirection later replaces left and right through calcBounds.
        right = mWidthOfScreen + mWidth;
        bottom = mHeightOfScreen + mHeight;
    }

    public void loadBitmap() {

        int resId = getActorResourceId();
        // The key joins resource id, scale and angle, so each variant is stored once in the shared
        // map. A recycled entry is reloaded and replaces the old one.
        String key = resId + "-" + mScaleX + "-" + mScaleY + "-" + mAngle;
        mBitmap = AnimationUtil.mBitmapMap.get(key);
        if (null == mBitmap || mBitmap.isRecycled()) {
            mBitmap = ActorUtil.getBitmap(mContext, this, resId);
            AnimationUtil.mBitmapMap.put(key, mBitmap);
        }
    }

    /**
     * This function is used to check whether the angle bitmap exists.
     */
    @Override
    public boolean isExistBitmap(int angle) {
        String key = makeKeyString(angle);
        Bitmap bitmap = AnimationUtil.mBitmapMap.get(key);
        if (null != bitmap && !bitmap.isRecycled()) {
            return true;
        }
        return false;
    }

    /**
     * This function is used to get the cached bitmap by angle.
     */
    @Override
    public Bitmap getBitmap(int angle) {
        String key = makeKeyString(angle);
        return AnimationUtil.mBitmapMap.get(key);
    }

    @Override
    public void setDirection(int direction) {
        super.setDirection(direction);
        // Cosine and sine are kept per direction so each frame only multiplies: the step is
        // (distance * cos, distance * sin).
        mCos = ActorUtil.cos(direction);
        mSin = ActorUtil.sin(direction);
        calcBounds(direction);
    }

    @Override
    public void drawBitmap(Canvas canvas) {

        // A drop outside the bounds is moved to a new start point and is not drawn on that frame.
        mDistance = getMoveDistance();
        // when the x,y is beyond of the screen then re-calculate new x,y
        // coordinate.
        if (!(mX >= left && mX <= right && mY >= -mHeight && mY <= bottom)) {
            getXY();
        } else {
            // compute the delta x,y coordinate
            float dx = (float) (mDistance * mCos);
            float dy = (float) (mDistance * mSin);
            mX = mX + dx;
            mY = mY + dy;
            canvas.drawBitmap(getBitmap(), mX, mY, null);
        }
    }

    /**
     * Picks the spawn region from mDirection. 90 spawns above the screen, 1 to 89 upper left, 91
     * to 179 upper right, and 0 and 180 the side edges. Any other value, negatives included,
     * spawns below the screen.
     */
    public void getXY() {

        // UpperLeft place the point of appearance in upper left corner
        // UpperRight place the point of appearance in upper right corner
        // LeftEdge place the point of appearance in left edge of screen
        // RightEdge place the point of appearance in right edge of screen
        // AboveScreen place the point of appearance above the screen
        // BelowScreen place the point of appearance below the screen

        if (mDirection == 90)
            placeAboveScreen();
        else if (mDirection > 0 && mDirection < 90)
            placeUpperLeft();
        else if (mDirection > 90 && mDirection < 180)
            placeUpperRight();
        else if (mDirection == 0)
            placeLeftEdge();
        else if (mDirection == 180)
            placeRightEdge();
        else if (mDirection == -90)
            placeBelowScreen();
        else placeBelowScreen();

    }

    private void placeAboveScreen() {
        mX = AnimationUtil.random(mWidthOfScreen) -
                AnimationUtil.random(mWidth);
        mY = -AnimationUtil.random(mHeight * 2);
    }

    private void placeBelowScreen() {
        mX = AnimationUtil.random(mWidthOfScreen) -
                AnimationUtil.random(mWidth);
        mY = mHeightOfScreen + mHeight;
    }

    private void placeUpperLeft() {
        // Widens the x range to the left by the slide distance, so a slanted drop starting
        // off-screen still crosses the whole screen.
        mX = -AnimationUtil.random((int) getSlideDistance() + mWidth * 2) +
                AnimationUtil.random(mWidthOfScreen);
        mY = -AnimationUtil.random(mHeight * 2);
    }

    private void placeUpperRight() {
        mX = AnimationUtil.random((int) (getSlideDistance() + mWidth * 2 +
                mWidthOfScreen)) - AnimationUtil.random(mWidth);
        mY = -AnimationUtil.random(mHeight * 2);
    }

    private void placeLeftEdge() {
        mX = -mWidth;
        mY = AnimationUtil.random(mHeightOfScreen + mHeight);
    }

    private void placeRightEdge() {
        mX = mWidthOfScreen + mWidth;
        mY = AnimationUtil.random(mHeightOfScreen + mHeight);
    }

    /**
     * This function is used to calculate the horizontal distance a rain drop
     * travels while falling the height of the screen.
     *
     * @return slide distance
     */
    private float getSlideDistance() {

        // if mDirection > 90 that mean the rain drop will
        // move to the right,so we need to convert mDirection value.
        int angle = mDirection;
        // Folds the angle into 0 to 90, so for example 135 and 45 give the same slide distance.
        if (mDirection > 90)
            angle = 180 - mDirection;
        double cotc = Math.abs(Math.tan(Math.toRadians(angle)));

        // The screen height divided by the tangent of the angle is the horizontal run over one
        // screen height. With an angle of 45 the run equals the height. With 60 and a height of
        // 1920 it is about 1108.
        return (float) (AnimationUtil.getScreenHeight(mContext) / cotc);
    }

    /**
     * This function is used to calculate left,right bound for rain drop
     * bitmap. If the rain drop out of the bound,we will call the getXY()
     * function re-calculate new x,y for bitmap.
     *
     * @param angle rain drop moving angle
     */
    private void calcBounds(int angle) {
        // Vertical and horizontal motion needs only a one-bitmap margin. Slanted motion widens the
        // bound on the side the drops enter from, to the right for angles above 90 and to the left
        // otherwise.
        if (angle == 90 || angle == 0 || angle == 180) {
            left = -mWidth;
            right = mWidthOfScreen + mWidth;
        } else if (angle > 90) {
            left = -mWidth;
            right = mWidthOfScreen + mWidth + getSlideDistance();
        } else {
            left = -(mWidth + getSlideDistance());
            right = mWidthOfScreen + mWidth;
        }
    }

    public void addBitmapToArray(int angle, Bitmap bitmap) {
        String key = makeKeyString(angle);
        AnimationUtil.mBitmapMap.put(key, bitmap);
    }

    public void setAnimationFlag(boolean flag) {
        this.mAnimationFlag = flag;
    }
}
