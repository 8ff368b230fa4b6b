/*
 * Moves a firefly bitmap along a closed path made of nine quadratic Bezier segments and makes its
 * alpha blink between about 150 and 255. setBgResourceId must be called before drawing, since it
 * builds the two 18-point lists that calc reads. setBaseValue sets how many frames one trip round
 * the path takes. While a mNeed_scale period counts down, drawBitmap holds the sprite still;
 * otherwise it calls calc. calc picks the point list, steps the phase and the alpha, and lets
 * calcXY write the new mX and mY.
 */
package com.fenrivel.weather.actor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.fenrivel.R;
import com.fenrivel.weather.base.Actor;
import com.fenrivel.weather.util.ActorUtil;
import com.fenrivel.weather.util.AnimationUtil;
import com.fenrivel.weather.util.XMLActorData;

import java.util.ArrayList;

/**
 * 用二阶贝塞尔曲线绘制所需要的曲线。
 */
public class Firefly extends Actor {
    /**
     * Counted in steps of 100 per draw call, not in real time, so 2000 lasts 21 frames.
     */
    private long mInterval = 2000; // 动画时长2s
    private long mTimeCount;
    private int mAlpha;
    private float alphaStep;
    /**
     * Frames per trip round the path, since calc adds 1 / mBaseValue to phase each frame.
     */
    private float mBaseValue;
    private int mScreenOfWidth;
    private double mDistance;
    private int mWidth;
    private boolean mNeed_scale;
    private boolean mNeed_district;
    /**
     * True while alpha rises, false while it falls.
     */
    private boolean mFlashFlag;
    private int mResId;
    private float phase;
    private float mPosX;
    private float mPosY;
    /**
     * Path points used when mNeed_district is false; mFlyPointArray2 is used when it is true.
     */
    private ArrayList<PointF> mFlyPointArray1 = new ArrayList<PointF>();

    private ArrayList<PointF> mFlyPointArray2 = new ArrayList<PointF>();

    public Firefly(Context context, int resourceId, float bytesPerPixel, XMLActorData data) {
        super(context, resourceId, bytesPerPixel, data);
        phase = 0;
        mAlpha = 0;
        mBaseValue = 0;
        alphaStep = 0;
        initFirefly();
    }

    private void initFirefly() {
        mScreenOfWidth = AnimationUtil.getScreenWidth(mContext);
        mWidth = getBitmap().getWidth();
        mPaint = new Paint();
    }

    public int getDefaultResourceId() {
        return R.drawable.mc_starfly;
    }

    private void initFlyPoint1() {
        // 0.6458 0.6922  0.625 0.6359  0.4167 0.7227
        // 0.2792 0.7531  0.4819 0.7875 0.5708 0.793
        // 0.4056 0.8766  0.2472 0.9977 0.4917 0.9
        // 0.5514 0.7992  0.6389 0.8453 0.7042 0.8766
        // 0.7708 0.85    0.875 0.7992  0.7458 0.8039
        // 0.8472 0.7664  0.7972 0.7367 0.4583 0.8188
        float[][] fireflyPoint = {
              { 0.6458f, 0.6922f },
              { 0.6250f,  0.6359f },
              { 0.4167f,  0.7227f }, { 0.2792f,  0.7531f },
              { 0.4819f, 0.7875f }, { 0.5708f,  0.7930f },
              { 0.4056f,  0.8766f }, { 0.2472f,  0.9977f }, { 0.4917f,  0.9000f },
              { 0.5514f,  0.7992f }, { 0.6389f, 0.8453f }, { 0.7042f, 0.8766f },
              { 0.7708f,0.85f }, {0.8750f,  0.7992f },
              { 0.7458f,  0.8039f }, { 0.8472f,  0.7664f },
              { 0.7972f, 0.7367f }, {0.4583f, 0.8188f},
            };

        // Each fractional pair goes through AnimationUtil.getPoint together with the background
        // resource id, so mResId must be set first.
        for (int i = 0; i < 18; i++) {
            PointF point = AnimationUtil.getPoint(mContext, mResId,
                    fireflyPoint[i][0], fireflyPoint[i][1]);
            mFlyPointArray1.add(point);
        }
    }

    private void initFlyPoint2() {
        // 0.2958 0.6547  0.0403 0.8828 0.2681 0.8336
        // 0.5667 0.7648  0.5014 0.8477 0.4306 0.9977
        // 0.6431 0.9133  0.8458 0.7609 0.8236 0.8836
        // 0.8833 0.9961  0.9222 0.7820 0.9931 0.5609
        // 0.7264 0.7516  0.5333 0.8352 0.6583 0.6477
        // 0.6889 0.5117  0.4472 0.7344 0.3972 0.5281
        float[][] fireflyPoint = {
              { 0.2958f, 0.6547f },
              { 0.0403f,  0.8828f },
              { 0.2681f,  0.8336f }, { 0.5667f,  0.7648f },
              { 0.5014f, 0.8477f }, { 0.4306f,  0.9977f },
              { 0.6431f,  0.9133f }, { 0.8458f,  0.7609f }, { 0.8236f,  0.8836f },
              { 0.8833f,  0.9961f }, { 0.9222f, 0.7820f }, { 0.9931f, 0.5609f },
              { 0.7264f,0.7516f }, {0.5333f,  0.8352f },
              { 0.6583f,  0.6477f }, { 0.6889f,  0.5117f },
              { 0.4472f, 0.7344f }, {0.3972f, 0.5281f},
            };

        for (int i = 0; i < 18; i++) {
            PointF point = AnimationUtil.getPoint(mContext, mResId,
                    fireflyPoint[i][0], fireflyPoint[i][1]);
            mFlyPointArray2.add(point);
        }
    }

    /**
     * Must be positive for phase to move through the segments; for example, 90 gives 90 frames per
     * loop.
     */
    public void setBaseValue(float baseValue) {
        mBaseValue = baseValue;
        alphaStep = (float)(255 - mAlpha) * 20 / mBaseValue;
    }

    @Override
    public void setXY(float bmpX, float bmpY) {
        super.setXY(bmpX, bmpY);
        // Kept so drawBitmap can return the sprite to this position.
        mPosX = bmpX;
        mPosY = bmpY;
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    @Override
    public void drawBitmap(Canvas canvas) {
        mDistance = getMoveDistance();
        // While this holds, calc is skipped, so position and alpha stay fixed until the count
        // passes mInterval.
        if (mNeed_scale) {
            // 散开事件持续mInterval，结束后回到待动状态
            mTimeCount+= 100;
            if (mTimeCount > mInterval) {
                mTimeCount = 0;
                mNeed_scale = false;
            }
        } else {
            // The count runs only while the sprite lies within the screen width.
            if (mX >= -mWidth && mX <= mScreenOfWidth) {
                if (mTimeCount <= mInterval) {
                    mTimeCount+= 100;
                } else {
                    mTimeCount = 0;
                    // 动画结束时回到初始位置
                    mX = mPosX;
                    mY = mPosY;
                }
            }
            calc(mNeed_district);
        }
        mPaint.setAlpha(mAlpha);
        canvas.drawBitmap(getBitmap(), mX, mY, mPaint);
    }

    public void setNeed_scale(boolean scale) {
        this.mNeed_scale = scale;
    }

    public void setNeed_district(boolean need_district) {
        this.mNeed_district = need_district;
    }

    /**
     * 基于二阶贝塞尔曲线的萤火虫算法
     */
    public void calc(boolean need_district) {
        // For example, with mBaseValue 90, phase grows by about 0.0111 per frame.
        phase += 1 / mBaseValue;
        if (phase > 1) {
            // Wraps to the first step instead of 0, so a new loop starts one frame in.
            phase = 1 / mBaseValue;
        }

        ArrayList<PointF> flyPointArray;
        if (need_district) {
            flyPointArray = mFlyPointArray2;
        } else {
            flyPointArray = mFlyPointArray1;
        }
        // 透明度在150与255之间往返闪烁
        if (mFlashFlag) {
            // Alpha moves by 5 per frame, so a rise from 150 to 255 takes about 21 frames.
            mAlpha += 5;
            if (mAlpha > 255) {
                mFlashFlag = false;
                // After the direction flips, the value that went past the bound is passed through
                // ActorUtil.compare with the bounds 255 and 150.
                mAlpha = ActorUtil.compare(mAlpha, 255, 150);
            }
        } else {
            mAlpha -= 5;
            if (mAlpha < 150) {
                mFlashFlag = true;
                mAlpha = ActorUtil.compare(mAlpha, 255, 150);
            }
        }

        // Each ninth of the phase selects segment k with points 2k, 2k+1 and 2k+2, and t = (phase
        // - k/9) * 9 runs from 0 toward 1. For example, phase 0.5 falls in segment 4, with points
        // 8, 9 and 10 and t about 0.5. The curve passes through the even points, while the odd
        // points only pull it toward them.
        if (phase < 0.1111111f) {
            calcXY(flyPointArray.get(0), flyPointArray.get(1),
                    flyPointArray.get(2), (phase-0) * 9);
        } else if (phase < 0.2222222f) {
            calcXY(flyPointArray.get(2), flyPointArray.get(3),
                    flyPointArray.get(4), (phase - 0.1111111f) * 9);
        } else if (phase < 0.3333333f) {
            calcXY(flyPointArray.get(4), flyPointArray.get(5),
                    flyPointArray.get(6), (phase - 0.2222222f) * 9);
        } else if (phase < 0.4444445f) {
            calcXY(flyPointArray.get(6), flyPointArray.get(7),
                    flyPointArray.get(8), (phase - 0.3333333f) * 9);
        } else if (phase < 0.5555556f) {
            calcXY(flyPointArray.get(8), flyPointArray.get(9),
                    flyPointArray.get(10), (phase - 0.4444445f) * 9);
        } else if (phase < 0.6666667f) {
            calcXY(flyPointArray.get(10), flyPointArray.get(11),
                    flyPointArray.get(12), (phase - 0.5555556f) * 9);
        } else if (phase < 0.7777778f) {
            calcXY(flyPointArray.get(12), flyPointArray.get(13),
                    flyPointArray.get(14), (phase - 0.6666667f) * 9);
        } else if (phase < 0.888889f) {
            calcXY(flyPointArray.get(14), flyPointArray.get(15),
                    flyPointArray.get(16), (phase - 0.7777778f) * 9);
        } else {
            // The last segment ends at point 0, which closes the loop so the path has no jump.
            calcXY(flyPointArray.get(16), flyPointArray.get(17),
                    flyPointArray.get(0), (phase - 0.888889f) * 9);
        }
    }

    /**
     * Quadratic Bezier: t 0 gives p0, t 1 gives p2, and t 0.5 gives 0.25 p0 + 0.5 p1 + 0.25 p2.
     */
    public void calcXY(PointF p0, PointF p1, PointF p2, float t) {
        mX = (float) (
                Math.pow((1 - t), 2) * p0.x
                + 2 * (1 - t) * t * p1.x
                + Math.pow(t, 2) * p2.x);
        mY = (float) (
                Math.pow((1 - t), 2) * p0.y
                + 2 * (1 - t) * t * p1.y
                + Math.pow(t, 2) * p2.y);
    }

    public void setBgResourceId(int bgResourceId) {
        // Both lists are appended to, and calc reads only indexes 0 to 17.
        mResId = bgResourceId;
        initFlyPoint1();
        initFlyPoint2();
    }

    @Override
    public void setDegrees(int degrees) {
        super.setDegrees(degrees);
    }
}
