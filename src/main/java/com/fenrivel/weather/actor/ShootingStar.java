/*
 * Animates a shooting star that waits hidden for an interval, crosses the screen along the
 * direction set by setAngle, and then reappears near the top right. drawBitmap runs a timer that
 * grows by 50 per frame. While mWaiting, it only counts; once the count passes mInterval, it
 * places the star and clears mWaiting. Otherwise, it counts up to mInterval without drawing, then
 * moves and draws the star each frame. Until setAngle is called, mCos and mSin are zero and the
 * star does not move.
 */
package com.fenrivel.weather.actor;

import android.content.Context;
import android.graphics.Canvas;

import com.fenrivel.weather.base.Actor;
import com.fenrivel.weather.util.ActorUtil;
import com.fenrivel.weather.util.AnimationUtil;
import com.fenrivel.weather.util.XMLActorData;

/**
 * Description: ShootingStar class is extend Actor class. It's used to draw
 * shooting star in the sky.
 */
public class ShootingStar extends Actor {

    private long mInterval = 3000;

    private long mTimeCount;

    private boolean mWaiting;

    private int mTotalWidth;

    private int mScreenOfHeight, mScreenOfWidth;

    private int mWidth;

    private double mDistance;

    private double mCos, mSin;

    public ShootingStar(Context context, int resId, float x, float y, int orderId, XMLActorData data) {
        super(context, resId, x, y, orderId, data);
        initShootingStar();
    }

    private void initShootingStar() {
        mScreenOfWidth = AnimationUtil.getScreenWidth(mContext);
        mScreenOfHeight = AnimationUtil.getScreenHeight(mContext);
        mWidth = getBitmap().getWidth();
        mTotalWidth = mWidth + AnimationUtil.getScreenWidth(mContext);
    }

    //calculate the mX,mY
    private void calcXY() {

        // The star starts in the right half of the screen, 30 pixels further right; for a
        // 1080-wide screen, mX is 570 plus a random offset. mY puts the bitmap just above the top
        // edge.
        mX = mScreenOfWidth / 2 + AnimationUtil.random(mScreenOfWidth / 2) + 30;
        mY = -(AnimationUtil.random(mScreenOfHeight / 10) +
                mBitmap.getHeight());
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }


    @Override
    public void drawBitmap(Canvas canvas) {

        mDistance = getMoveDistance();

        if (mWaiting) {
            mTimeCount += 50;
            if (mTimeCount > mInterval) {
                calcXY();
                mTimeCount = 0;
                mWaiting = false;
            }
        } else {
            if (mTimeCount <= mInterval) {
                mTimeCount += 50;
            } else {
                // Once the star passes -mWidth or mTotalWidth, it is placed again and the timer is
                // zeroed, so it is drawn once at the new spot and then hidden for another
                // interval.
                if ((mX <= -mWidth) || (mX >= mTotalWidth)) {
                    calcXY();
                    mTimeCount = 0;
                } else {

                    //compute the delta x,y coordinate
                    float dx = (float) (mCos * mDistance);
                    float dy = (float) (mDistance * mSin);
                    mX = mX + dx;
                    mY = mY + dy;
                }
                canvas.drawBitmap(getBitmap(), mX, mY, mPaint);
            }

        }
    }

    @Override
    public void setAngle(int angle) {
        super.setAngle(angle);
        mCos = ActorUtil.cos(angle);
        mSin = ActorUtil.sin(angle);
    }

    public void setWaiting(boolean waiting) {
        this.mWaiting = waiting;
    }
}
