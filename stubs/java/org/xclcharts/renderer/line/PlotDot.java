// Stand-in for the XCL-Charts library: a point marker; RECT draws a square, HIDE draws nothing.
package org.xclcharts.renderer.line;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

public class PlotDot {
    private XEnum.DotStyle dotStyle = XEnum.DotStyle.RECT;

    public void setDotStyle(XEnum.DotStyle style) {
        dotStyle = style;
    }

    public XEnum.DotStyle getDotStyle() {
        return dotStyle;
    }

    public void render(Canvas canvas, float cx, float cy, float radius, Paint paint) {
        if (dotStyle == XEnum.DotStyle.RECT) {
            canvas.drawRect(cx - radius, cy - radius, cx + radius, cy + radius, paint);
        }
    }
}
