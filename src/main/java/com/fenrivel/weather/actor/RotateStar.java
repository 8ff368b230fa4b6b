package com.fenrivel.weather.actor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fenrivel.weather.base.Actor;
import com.fenrivel.weather.util.ActorUtil;
import com.fenrivel.weather.util.XMLActorData;

/**
 * Description: RotateStar class is extend Actor class. It's used to draw
 * rotated star in the sky.
 */
public class RotateStar extends Actor {

    private static final String TAG = RotateStar.class.getName();

    private long mInterval = 700;

    private long mTimeCount;

    private float mRotateValue = -28;

    private boolean mNeed_scale;

    private double mCos;

    private double mDistance;

    /**
     * Copied from the static ratio when the star is constructed. A later setScale_ratio takes
     * effect at the next reset.
     */
    private int mAlpha = mScale_ratio;

    /**
     * Static, so setScale_ratio on any star changes the minimum alpha for all of them.
     */
    public static int mScale_ratio = 100;

    public RotateStar(Context context, int resId, float orderId, XMLActorData data) {
        super(context, resId, orderId, data);
        initRotateStar();
    }

    private void initRotateStar() {
        mPaint = new Paint();
        mCos = ActorUtil.cos(mDirection);
    }

    /**
     * This function is used to set the minimum alpha of the bitmap
     *
     * @param value ratio ranges 0-255
     */
    public void setScale_ratio(float value) {
        mScale_ratio = (int) value;
    }

    /**
     * This function is used to update the show interval.
     *
     * @param interval interval time between twice show
     */
    public void setInterval(long interval) {
        mInterval = interval;
    }


    public void setNeed_scale(boolean need_scale) {
        this.mNeed_scale = need_scale;
    }

    @Override
    public void drawBitmap(Canvas canvas) {

        mDistance = getMoveDistance();

        // Each frame counts as 100 ms. With the default 700 ms interval, a cycle resets on the
        // eighth frame, when the count reaches 800.
        if (mNeed_scale) {
            mTimeCount += 100;
            if (mTimeCount > mInterval) {
                mRotateValue = -28;
                mTimeCount = 0;
                mAlpha = mScale_ratio;
                mNeed_scale = false;
            }
        } else {
            // The value rises from -28. Alpha grows by 15 per frame while it is below 0 and
            // shrinks by 15 from 0 up to 28. It is clamped to mScale_ratio..255.
            mRotateValue += mDistance * mCos;

            if ((mRotateValue >= -28) && (mRotateValue < 0)) {
                mAlpha += 15;
                mAlpha = mAlpha > 255 ? 255 : mAlpha;
            } else if ((mRotateValue >= 0) && (mRotateValue < 28)) {
                mAlpha -= 15;
                mAlpha = mAlpha < mScale_ratio ? mScale_ratio : mAlpha;
            }

            mTimeCount += 100;
            if (mTimeCount > mInterval) {
                mRotateValue = -28;
                mTimeCount = 0;
                mAlpha = mScale_ratio;
            }
        }

        mPaint.setAlpha(mAlpha);
        canvas.drawBitmap(getBitmap(), mX, mY, mPaint);
    }
}
