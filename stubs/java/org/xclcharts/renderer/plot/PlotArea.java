// Stand-in for the XCL-Charts library: the plot area, filled with its background colour when applied.
package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class PlotArea {
    private boolean applyBackgroundColor;
    private final Paint backgroundPaint = new Paint();

    public void setBackgroundColor(boolean apply, int color) {
        applyBackgroundColor = apply;
        backgroundPaint.setColor(color);
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundPaint.getColor();
    }

    public void render(Canvas canvas, RectF plot) {
        if (applyBackgroundColor) {
            canvas.drawRect(plot, backgroundPaint);
        }
    }
}
