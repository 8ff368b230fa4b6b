/*
 * Renders a round gauge entirely in onDraw from a few fields that the setters change, each
 * followed by invalidate. Drawing goes in layers: the water shape clipped to the inner circle,
 * then the border ring, then the score text. Because of this order, the ring and text are never
 * covered by water. The wave and the text both stay off until turned on, by setShowWave(true) and
 * by a positive size in setTextAttribute.
 */
package com.fenrivel.widget.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle filled with water up to waterLevelRatio (0 empty, 1 full). The surface is a sine wave
 * whose height is amplitudeRatio of the diameter, shifted sideways by waveShiftRatio of one wave
 * length. When setTextAttribute has been called, the level is written in the middle as a score
 * (0.97 shows "97").
 */
public class WaveView extends View {

    private static final int WAVE_COLOR = 0x66FFFFFF;

    private boolean mShowWave = false;
    private float mAmplitudeRatio = 0.05f;
    private float mWaterLevelRatio = 0.5f;
    private float mWaveShiftRatio = 0f;

    private int mBorderWidth = 0;
    private int mBorderColor = Color.WHITE;
    private int mTextColor = Color.WHITE;
    private int mTextSize = 0;

    private Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mWavePath = new Path();
    private Path mCirclePath = new Path();

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mWavePaint.setStyle(Paint.Style.FILL);
        mWavePaint.setColor(WAVE_COLOR);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBorder(int width, int color) {
        mBorderWidth = width;
        mBorderColor = color;
        invalidate();
    }

    public void setTextAttribute(int color, int size) {
        mTextColor = color;
        mTextSize = size;
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        mShowWave = showWave;
        invalidate();
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        mAmplitudeRatio = amplitudeRatio;
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        mWaterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        mWaveShiftRatio = waveShiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The gauge is the largest square centred in the view; a zero-size view draws nothing.
        float diameter = Math.min(getWidth(), getHeight());
        if (diameter <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Water is clipped inside the border: a diameter of 200 with a border of 4 gives an inner
        // radius of 96.
        float radius = diameter / 2f - mBorderWidth;
        float left = cx - diameter / 2f;
        float top = cy - diameter / 2f;
        float bottom = top + diameter;

        if (mShowWave && radius > 0) {
            mCirclePath.reset();
            mCirclePath.addCircle(cx, cy, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(mCirclePath);

            // Screen y grows downward, so the level is measured up from the bottom: with top 0,
            // diameter 200 and level 0.5, the mean surface is at y 100.
            float waterY = top + (1f - mWaterLevelRatio) * diameter;
            float amplitude = mAmplitudeRatio * diameter;
            // One wave length equals the diameter, so a shift of 0.25 moves the wave a quarter
            // period.
            float shift = mWaveShiftRatio * diameter;
            mWavePath.reset();
            // The path runs from the bottom left, along the surface sampled every 2 px, down to
            // the bottom right, and then closes. The filled area is therefore all the water below
            // the surface.
            mWavePath.moveTo(left, bottom);
            for (float x = left; x <= left + diameter; x += 2) {
                double angle = 2 * Math.PI * (x - left + shift) / diameter;
                // With amplitude 0.05 and diameter 200, the surface swings 10 px above and below
                // waterY.
                mWavePath.lineTo(x, waterY + amplitude * (float) Math.sin(angle));
            }
            mWavePath.lineTo(left + diameter, bottom);
            mWavePath.close();
            canvas.drawPath(mWavePath, mWavePaint);
            canvas.restore();
        }

        if (mBorderWidth > 0) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // A stroke is centred on its circle, so a radius of diameter/2 minus half the width
            // keeps the ring's outer edge on the edge of the square.
            canvas.drawCircle(cx, cy, diameter / 2f - mBorderWidth / 2f, mBorderPaint);
        }

        if (mTextSize > 0) {
            mTextPaint.setColor(mTextColor);
            mTextPaint.setTextSize(mTextSize);
            String text = Integer.toString(Math.round(mWaterLevelRatio * 100));
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down and centres the digits vertically on cy.
            canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, mTextPaint);
        }
    }
}
