// Stand-in for the XCL-Charts library: area chart, the polylines of LnChart with the area under each
// filled down to the bottom of the plot.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

import org.xclcharts.renderer.XEnum;

public class AreaChart extends LnChart<AreaData> {
    private XEnum.CrurveLineStyle crurveLineStyle;
    private int areaAlpha = 100;

    public void setCrurveLineStyle(XEnum.CrurveLineStyle style) {
        crurveLineStyle = style;
    }

    public XEnum.CrurveLineStyle getCrurveLineStyle() {
        return crurveLineStyle;
    }

    public void setAreaAlpha(int alpha) {
        areaAlpha = alpha;
    }

    public int getAreaAlpha() {
        return areaAlpha;
    }

    @Override
    protected void renderSegment(Canvas canvas, AreaData line, List<PointF> points, RectF plot) {
        if (points.isEmpty()) return;
        Path area = new Path();
        area.moveTo(points.get(0).x, plot.bottom);
        for (PointF point : points) {
            area.lineTo(point.x, point.y);
        }
        area.lineTo(points.get(points.size() - 1).x, plot.bottom);
        area.close();
        Paint areaPaint = line.getAreaPaint();
        areaPaint.setAlpha(areaAlpha);
        canvas.drawPath(area, areaPaint);
        super.renderSegment(canvas, line, points, plot);
    }
}
