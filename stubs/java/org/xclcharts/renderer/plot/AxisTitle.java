// Stand-in for the XCL-Charts library: the left, lower and right axis titles, drawn beside the plot.
package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class AxisTitle {
    private String leftAxisTitle;
    private String lowerAxisTitle;
    private String rightAxisTitle;
    private final Paint leftAxisTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lowerAxisTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rightAxisTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AxisTitle() {
        leftAxisTitlePaint.setTextAlign(Paint.Align.CENTER);
        lowerAxisTitlePaint.setTextAlign(Paint.Align.CENTER);
        rightAxisTitlePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLeftAxisTitle(String title) {
        leftAxisTitle = title;
    }

    public String getLeftAxisTitle() {
        return leftAxisTitle;
    }

    public void setLowerAxisTitle(String title) {
        lowerAxisTitle = title;
    }

    public String getLowerAxisTitle() {
        return lowerAxisTitle;
    }

    public void setRightAxisTitle(String title) {
        rightAxisTitle = title;
    }

    public String getRightAxisTitle() {
        return rightAxisTitle;
    }

    public Paint getLeftAxisTitlePaint() {
        return leftAxisTitlePaint;
    }

    public Paint getLowerAxisTitlePaint() {
        return lowerAxisTitlePaint;
    }

    public Paint getRightAxisTitlePaint() {
        return rightAxisTitlePaint;
    }

    public void render(Canvas canvas, RectF plot, float width, float height) {
        if (leftAxisTitle != null) {
            float x = leftAxisTitlePaint.getTextSize();
            canvas.save();
            canvas.rotate(-90f, x, plot.centerY());
            canvas.drawText(leftAxisTitle, x, plot.centerY(), leftAxisTitlePaint);
            canvas.restore();
        }
        if (lowerAxisTitle != null) {
            canvas.drawText(lowerAxisTitle, plot.centerX(), height - lowerAxisTitlePaint.getTextSize() / 2, lowerAxisTitlePaint);
        }
        if (rightAxisTitle != null) {
            float x = width - rightAxisTitlePaint.getTextSize();
            canvas.save();
            canvas.rotate(90f, x, plot.centerY());
            canvas.drawText(rightAxisTitle, x, plot.centerY(), rightAxisTitlePaint);
            canvas.restore();
        }
    }
}
