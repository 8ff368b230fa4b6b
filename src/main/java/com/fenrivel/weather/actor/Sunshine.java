/*
 * Draws a sun ray bitmap in screen blend mode, rotated about the pivot from setRotateXY by an
 * angle that grows by getMoveDistance each frame. Alpha rises while the angle is between -60 and
 * -40, stays at 255 up to 20, and falls between 20 and 40. Outside -60 to 40, the angle wraps back
 * to -59.
 */
package com.fenrivel.weather.actor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.fenrivel.weather.base.Actor;
import com.fenrivel.weather.util.XMLActorData;

/**
 * Description: This class is used to draw sunshine bitmap. Sunshine extend from
 * Actor class. It rotates the bitmap and fades it in and out.
 */
public class Sunshine extends Actor {

    private Matrix mMatrix;

    private int mAlpha;

    private float mFadeStep;

    private float mDegree = -59f;

    private double mRotateSpeed;

    private float mRotateX, mRotateY;

    private boolean mAnimationFlag;

    private long mTimeCount;

    public Sunshine(Context context, int resId, float orderId, XMLActorData data) {
        super(context, resId, orderId, data);
        initSunshine();
    }

    private void initSunshine() {
        mPaint = new Paint();
        PorterDuffXfermode gradient_Xfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
        mPaint.setXfermode(gradient_Xfermode);
        mPaint.setAlpha(0);
        // This is integer arithmetic: 100 / 3 is 33 and 255 / 33 is 7, so the step is 15 alpha per
        // degree of rotation.
        mFadeStep = (255 / (Math.abs(100) / 3)) + 8;
        mMatrix = new Matrix();
    }

    @Override
    public void drawBitmap(Canvas canvas) {

        // Without the animation flag, alpha restarts at 255 every frame before the bands below
        // adjust it.
        if (!mAnimationFlag) {
            mAlpha = 255;
        }

        mRotateSpeed = getMoveDistance();
        mDegree += mRotateSpeed;

        if ((mDegree > -60) && (mDegree < 40)) {
            if ((mDegree > -60) && (mDegree <= -40)) {
                // The compound assignment truncates the double result to int; at a speed of 0.5,
                // alpha starting from 0 reaches 7.
                mAlpha += mRotateSpeed * mFadeStep;
                mAlpha = mAlpha > 255 ? 255 : mAlpha;
            } else if ((mDegree > -40) && (mDegree < 20)) {
                mAlpha = 255;
            } else if ((mDegree > 20) && (mDegree < 40)) {
                mAlpha -= mRotateSpeed * mFadeStep;
                mAlpha = mAlpha < 0 ? 0 : mAlpha;
            }
        } else {
            mDegree = -59;
        }

        mPaint.setAlpha(mAlpha);
        mMatrix.setTranslate(mX, mY);
        // Translating first and rotating afterwards keeps the pivot in screen coordinates.
        mMatrix.postRotate(mDegree, mRotateX, mRotateY);
        canvas.drawBitmap(getBitmap(), mMatrix, mPaint);
    }

    public void setAnimationFlag(boolean flag) {
        mAnimationFlag = flag;
    }

    public void setRotateXY(float x, float y) {
        mRotateX = x;
        mRotateY = y;
    }
}
