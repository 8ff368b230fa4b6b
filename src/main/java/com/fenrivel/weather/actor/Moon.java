/*
 * Picks the moon image from the day that NongliUtil returns for the current date.
 * getActorResourceId maps each pair of days to one of 15 drawable names listed in the XML actor
 * data. drawBitmap draws the bitmap at mX, mY either plainly or, when mTransFlag is set, as a dim
 * copy flipped vertically in the same rectangle. initMoon creates the paint and matrix once, and
 * every frame reuses them.
 */
package com.fenrivel.weather.actor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.fenrivel.weather.base.Actor;
import com.fenrivel.weather.util.NongliUtil;
import com.fenrivel.weather.util.ResUtil;
import com.fenrivel.weather.util.XMLActorData;

import java.util.Calendar;

/**
 * Moon whose image follows the current lunar day from NongliUtil. When the reflection flag is set,
 * it draws faintly, flipped vertically, at the same place.
 */
public class Moon extends Actor {
    /**
     * Public and read by drawBitmap on each frame, so a change switches the drawing mode from the
     * next draw.
     */
    public boolean mTransFlag = false;
    /**
     * Declared here, so inside Moon this name refers to this paint and hides any inherited field
     * of the same name.
     */
    public Paint mPaint;
    public Matrix mMatrix;

    public Moon(Context context, int resourceId, float bytesPerPixel, XMLActorData data) {
        super(context, resourceId, bytesPerPixel, data);
        initMoon();
    }
    public void initMoon() {
        mPaint = new Paint();
        mMatrix = new Matrix();
    }

    /**
     * Turns the chosen name into an id through ResUtil.getResourceId, which looks it up under the
     * drawable type.
     */
    @Override
    public int getActorResourceId() {
        // Stays 0 when there is no XML data or when the name list does not hold exactly 15
        // entries.
        int resId = 0;
        Calendar calendar = Calendar.getInstance();
        // Built from the current time on each call, so the image follows the date whenever this
        // runs.
        NongliUtil nongliUtil = new NongliUtil(calendar);
        int day = nongliUtil.getDay();
        // Fifteen names cover days 1 to 30 in pairs at index (day - 1) / 2; for example, day 14
        // gives index 6 and day 29 gives 14.
        if (mXMLActorData != null && (mXMLActorData.getActor_nameArray().size() == 15)) {
            switch(day) {
                case 1:
                    // 初一
                case 2:
                    resId = ResUtil.getResourceId(mContext, (String) mXMLActorData.getActor_nameArray().get(0),
                            "drawable");
                    break;
                case 3:
                    // 初三
                case 4:
                    resId = ResUtil.getResourceId(mContext, (String) mXMLActorData.getActor_nameArray().get(1),
                            "drawable");
                    break;
                case 5:
                    // 初五
                case 6:
                    resId = ResUtil.getResourceId(mContext, (String) mXMLActorData.getActor_nameArray().get(2),
                            "drawable");
                    break;
                case 7:
                    // 初七
                case 8:
                    resId = ResUtil.getResourceId(mContext, (String) mXMLActorData.getActor_nameArray().get(3),
                            "drawable");
                    break;
                case 9:
                    // 初九
                case 10:
                    resId = ResUtil.getResourceId(mContext, (String) mXMLActorData.getActor_nameArray().get(4),
                            "drawable");
                    break;
                case 11:
                    // 十一
                case 12:
                    resId = ResUtil.getResourceId(mContext, (String) mXMLActorData.getActor_nameArray().get(5),
                            "drawable");
                    break;
                case 13:
                    // 十三
                case 14:
                    resId = ResUtil.getResourceId(mContext, (String) mXMLActorData.getActor_nameArray().get(6),
                            "drawable");
                    break;
                case 15:
                    // 十五
                case 16:
                    resId = ResUtil.getResourceId(mContext, (String) mXMLActorData.getActor_nameArray().get(7),
                            "drawable");
                    break;
                case 17:
                    // 十七
                case 18:
                    resId = ResUtil.getResourceId(mContext, (String) mXMLActorData.getActor_nameArray().get(8),
                            "drawable");
                    break;
                case 19:
                    // 十九
                case 20:
                    resId = ResUtil.getResourceId(mContext, (String) mXMLActorData.getActor_nameArray().get(9),
                            "drawable");
                    break;
                case 21:
                    // 二十一
                case 22:
                    resId = ResUtil.getResourceId(mContext, (String) mXMLActorData.getActor_nameArray().get(10),
                            "drawable");
                    break;
                case 23:
                    // 二十三
                case 24:
                    resId = ResUtil.getResourceId(mContext, (String) mXMLActorData.getActor_nameArray().get(11),
                            "drawable");
                    break;
                case 25:
                    // 二十五
                case 26:
                    resId = ResUtil.getResourceId(mContext, (String) mXMLActorData.getActor_nameArray().get(12),
                            "drawable");
                    break;
                case 27:
                    // 二十七
                case 28:
                    resId = ResUtil.getResourceId(mContext, (String) mXMLActorData.getActor_nameArray().get(13),
                            "drawable");
                    break;
                case 29:
                    // 二十九
                case 30:
                    resId = ResUtil.getResourceId(mContext, (String) mXMLActorData.getActor_nameArray().get(14),
                            "drawable");
                    break;
                // Any day outside 1 to 30 falls back to index 7, the same image as days 15 and 16.
                default:
                    // 十五
                    resId = ResUtil.getResourceId(mContext, (String) mXMLActorData.getActor_nameArray().get(7),
                            "drawable");
            }
        }
        return resId;
    }

    @Override
    public void drawBitmap(Canvas canvas) {
        // draw shadow
        if (mTransFlag) {
            // An alpha of 25 out of 255 draws the reflection at about a tenth of full opacity.
            mPaint.setAlpha(25);
            // setScale replaces the whole matrix, so the previous frame's translation does not
            // build up.
            mMatrix.setScale(1, -1);
            // The flip maps the image above y = 0, so it moves down one height to keep its place.
            mMatrix.postTranslate(mX, mY + getBitmap().getHeight());
            canvas.drawBitmap(getBitmap(), mMatrix, mPaint);
        } else {
            // A null paint draws the bitmap at full opacity and ignores mPaint.
            canvas.drawBitmap(getBitmap(), mX, mY, null);
        }
    }
}
