/*
 * Moves and draws a snow flake using RainDrop's straight-line motion, bounds and getXY respawn,
 * and adds a timer that grows by 100 each frame.
 */
package com.fenrivel.weather.actor;

import android.content.Context;
import android.graphics.Canvas;

import com.fenrivel.weather.util.XMLActorData;

public class SnowFall extends RainDrop {

    private static final String TAG = SnowFall.class.getName();

    private long mInterval = 25000;

    private long mTimeCount;

    private boolean mFlag;

    public SnowFall(Context context, int resId, float orderId, XMLActorData data) {
        super(context, resId, orderId, data);
    }

    @Override
    public void drawBitmap(Canvas canvas) {

        mDistance = getMoveDistance();

        mTimeCount += 100;
        // For 250 frames the flake moves as a rain drop does; on the 251st the count reaches
        // 25100, resets to 0, and nothing is drawn that frame.
        if (mTimeCount <= mInterval) {
            if (!((mX >= left) && (mX <= right) && (mY >= -mHeight) && (mY <= bottom))) {
                getXY();
            } else {

                //compute the delta x,y coordinate
                float dx = (float) (mDistance * mCos);
                float dy = (float) (mDistance * mSin);
                mX = mX + dx;
                mY = mY + dy;
                canvas.drawBitmap(getBitmap(), mX, mY, null);
            }
        } else {
            mTimeCount = 0;
        }
    }
}
