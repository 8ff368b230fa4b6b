/*
 * Draws a cloud bitmap that drifts sideways by getMoveDistance each frame and wraps around when it
 * leaves the screen. With mNeed_scale, a second copy at mPosX trails the first by mScale_width.
 * setScale_ratio sets that width and setXY uses it to place the copy, so setScale_ratio must come
 * before setXY. With mNeed_wait, the alpha follows a fade-out, hidden and fade-in schedule timed
 * from AnimationUtil's start time.
 */
package com.fenrivel.weather.actor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fenrivel.weather.base.Actor;
import com.fenrivel.weather.util.AnimationUtil;
import com.fenrivel.weather.util.XMLActorData;

/**
 * 云的效果通过隐藏显形实现。移动到屏幕边界外就瞬间显形。
 *
 */
public class CloudyActor extends Actor {
    private static final String TAG = CloudyActor.class.getName();
    private float mMoveDistance;
    private float mWidth;
    private float mScale_width;
    private int mWidthOfScreen;
    private float mPosX;
    private int mAlpha;
    /**
     * Lengths in ms of the fade-out, hidden and fade-in phases. Once all 25 s have passed, the
     * wait block leaves alpha as it is.
     */
    long mIntervalTimeMillis1 = 10000L;
    long mIntervalTimeMillis2 = 10000L;
    long mIntervalTimeMillis3 = 5000L;
    private boolean mNeed_wait;
    private boolean mNeed_scale = false;


    public CloudyActor(Context context, int resourceId, float bytesPerPixel,  XMLActorData xml) {
        super(context, resourceId, bytesPerPixel, xml);
        mAlpha = 255;
        init();
    }

    private void init() {
        mWidthOfScreen = AnimationUtil.getScreenWidth(mContext);
        mWidth = getBitmap().getWidth();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
       mScale_width = mWidth;
    }

    /**
     * 设置缩放相对位置
     */
    public void setScale_ratio(float scale_ratio) {
        // For example, bitmap width 200 and ratio 0.5 give 300, so the copy sits 300 px to the
        // left with a 100 px gap.
        mScale_width = mWidth * (scale_ratio + 1);
    }

    @Override
    public void setXY(float bmpX, float bmpY) {
        super.setXY(bmpX, bmpY);
        // The second copy starts one scaled width to the left of the first.
        mPosX = mX - mScale_width;
    }

    @Override
    public void drawBitmap(Canvas canvas) {
        mMoveDistance = getMoveDistance();
        long start, continueEnd, intervalEnd, current;
        if (mNeed_wait) {
            // 先渐隐，再保持隐藏，最后渐显
            start = AnimationUtil.getStartTimeMillis();
            continueEnd = start + mIntervalTimeMillis1;
            intervalEnd = continueEnd + mIntervalTimeMillis2;
            current = AnimationUtil.getCurrentTimeMillis();
            // Alpha drops by 2 per frame, so it needs 128 frames to reach 0 from full.
            if (current > start && current <= continueEnd) {
                mAlpha -= 2;
                if (mAlpha < 0) {
                    mAlpha = 0;
                }
            }
            if (current > continueEnd && current <= intervalEnd) {
                mAlpha = 0;
            }
            if (current > intervalEnd && current <= (intervalEnd + mIntervalTimeMillis3)) {
                mAlpha += 2;
                if (mAlpha > 255) {
                    mAlpha = 255;
                }
            }
        }

        // These branches run after the wait block and can set alpha back to 255.
        if (!mNeed_scale) {
            // Off either edge, the cloud restarts just past the left edge; for example, with
            // screen 1080 and width 200, x 1085 becomes -200.
            if(mX < -mWidth  || mX > mWidthOfScreen) {
                mX = -mWidth;
            } else {
                mX += mMoveDistance;
                mAlpha = 255;
            }
        } else {
            if(mX < -mWidth  || mX > mWidthOfScreen) {
                // The copy that left is placed one scaled width behind the other copy, so the
                // spacing stays constant.
                mX = mPosX + mMoveDistance - mScale_width;
                mAlpha = 255;
            } else {
                mX += mMoveDistance;
            }
            // 如果出屏幕，后出现的出现在屏幕左边，重新设置mPosX以便下次时使用
            if(mPosX < -mWidth  || mPosX > mWidthOfScreen) {
                mPosX = mX - mScale_width;
                mAlpha = 255;
            } else {
                mPosX += mMoveDistance;
            }
        }

        mPaint.setAlpha(mAlpha);
        canvas.drawBitmap(getBitmap(), mX, mY, mPaint);
        // Both copies share mPaint, so they are drawn with the same alpha.
        if (mNeed_scale) {
            canvas.drawBitmap(getBitmap(), mPosX, mY, mPaint);
        }
    }

    public void setNeed_scale(boolean need_scale) {
        this.mNeed_scale = need_scale;
    }

    public void setNeed_wait(boolean need_wait) {
        mNeed_wait = need_wait;
    }
}
