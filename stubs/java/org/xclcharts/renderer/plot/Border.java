// Stand-in for the XCL-Charts library: the round border drawn around the chart range.
package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class Border {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Border() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.BLACK);
    }

    public void setBorderLineColor(int color) {
        linePaint.setColor(color);
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public void render(Canvas canvas, RectF range) {
        canvas.drawRoundRect(range, 10f, 10f, linePaint);
    }
}
