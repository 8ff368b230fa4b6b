// Stand-in for the XCL-Charts library: what line and area charts share. Values are joined by a polyline
// (a null value breaks it), with the points spread evenly from the left to the right edge of the plot.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.AxisChart;

public abstract class LnChart<T extends LineData> extends AxisChart {
    protected static final float DOT_RADIUS = 5f;
    private List<T> dataSource = new ArrayList<T>();
    private List<PointPosition> records = new ArrayList<PointPosition>();

    public void setDataSource(List<T> dataSource) {
        this.dataSource = dataSource;
    }

    public List<T> getDataSource() {
        return dataSource;
    }

    /** The point drawn last under (x, y), or null. */
    public PointPosition getPositionRecord(float x, float y) {
        for (PointPosition record : records) {
            float r = record.getRadius() + clickRangeExt;
            PointF c = record.getPosition();
            if (Math.abs(x - c.x) <= r && Math.abs(y - c.y) <= r) return record;
        }
        return null;
    }

    @Override
    protected float catPos(int i, RectF plot) {
        int n = categories.size();
        return n < 2 ? plot.centerX() : plot.left + i * plot.width() / (n - 1);
    }

    @Override
    protected void renderData(Canvas canvas, RectF plot) {
        List<PointPosition> drawn = new ArrayList<PointPosition>();
        int n = categories.size();
        for (int s = 0; s < dataSource.size(); s++) {
            T line = dataSource.get(s);
            List<Double> values = line.getLinePoint();
            List<PointF> segment = new ArrayList<PointF>();
            for (int i = 0; i < values.size() && i < n; i++) {
                Double v = values.get(i);
                if (v == null) {
                    renderSegment(canvas, line, segment, plot);
                    segment = new ArrayList<PointF>();
                    continue;
                }
                PointF point = new PointF(catPos(i, plot), dataPos(v, plot));
                segment.add(point);
                if (listenItemClick) drawn.add(new PointPosition(s, i, point, DOT_RADIUS));
            }
            renderSegment(canvas, line, segment, plot);
        }
        records = drawn;
    }

    /** One unbroken run of points: the polyline and its point markers. */
    protected void renderSegment(Canvas canvas, T line, List<PointF> points, RectF plot) {
        if (points.isEmpty()) return;
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        canvas.drawPath(path, line.getLinePaint());
        for (PointF point : points) {
            line.getPlotDot().render(canvas, point.x, point.y, DOT_RADIUS, line.getLinePaint());
        }
    }

    @Override
    protected void collectKeys(List<String> keys, List<Integer> colors) {
        for (T line : dataSource) {
            keys.add(line.getLineKey());
            colors.add(line.getLineColor());
        }
    }
}
