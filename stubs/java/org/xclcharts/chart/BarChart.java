// Stand-in for the XCL-Charts library: bar chart. Each category gets a slot with one bar per series,
// vertical by default or horizontal with Direction.HORIZONTAL; custom lines are drawn at their values.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.event.click.BarPosition;
import org.xclcharts.renderer.AxisChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.bar.Bar;

public class BarChart extends AxisChart {
    private List<BarData> dataSource = new ArrayList<BarData>();
    private List<CustomLineData> customLines = new ArrayList<CustomLineData>();
    private final Bar bar = new Bar();
    private XEnum.Direction direction;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<BarPosition> records = new ArrayList<BarPosition>();

    public void setDataSource(List<BarData> dataSource) {
        this.dataSource = dataSource;
    }

    public List<BarData> getDataSource() {
        return dataSource;
    }

    public Bar getBar() {
        return bar;
    }

    public void setChartDirection(XEnum.Direction direction) {
        this.direction = direction;
    }

    public XEnum.Direction getChartDirection() {
        return direction;
    }

    public void setCustomLines(List<CustomLineData> customLines) {
        this.customLines = customLines;
    }

    public List<CustomLineData> getCustomLines() {
        return customLines;
    }

    @Override
    protected boolean isHorizontal() {
        return direction == XEnum.Direction.HORIZONTAL;
    }

    /** The bar drawn last under (x, y), or null. */
    public BarPosition getPositionRecord(float x, float y) {
        for (BarPosition record : records) {
            RectF r = new RectF(record.getRectF());
            r.inset(-clickRangeExt, -clickRangeExt);
            if (r.contains(x, y)) return record;
        }
        return null;
    }

    @Override
    protected void renderData(Canvas canvas, RectF plot) {
        List<BarPosition> drawn = new ArrayList<BarPosition>();
        int n = categories.size();
        int m = dataSource.size();
        if (n > 0 && m > 0) {
            float slot = (isHorizontal() ? plot.height() : plot.width()) / n;
            float thick = slot * 0.8f / m;
            double min = getDataAxis().getAxisMin();
            double max = getDataAxis().getAxisMax();
            float base = dataPos(Math.min(Math.max(0d, min), max), plot);
            Paint labelPaint = bar.getItemLabelPaint();
            for (int s = 0; s < m; s++) {
                BarData data = dataSource.get(s);
                barPaint.setColor(data.getColor());
                List<Double> values = data.getDataSet();
                for (int i = 0; i < values.size() && i < n; i++) {
                    Double v = values.get(i);
                    if (v == null) continue;
                    float start = catPos(i, plot) - slot * 0.4f + s * thick;
                    float p = dataPos(v, plot);
                    RectF r;
                    if (isHorizontal()) {
                        r = new RectF(Math.min(base, p), start, Math.max(base, p), start + thick);
                    } else {
                        r = new RectF(start, Math.min(base, p), start + thick, Math.max(base, p));
                    }
                    canvas.drawRect(r, barPaint);
                    if (bar.isItemLabelVisible()) {
                        String text = formatItemLabel(v);
                        if (isHorizontal()) {
                            canvas.drawText(text, r.right + 4 + labelPaint.measureText(text) / 2,
                                    r.centerY() + labelPaint.getTextSize() / 3, labelPaint);
                        } else {
                            canvas.drawText(text, r.centerX(), r.top - 4, labelPaint);
                        }
                    }
                    if (listenItemClick) drawn.add(new BarPosition(s, i, r));
                }
            }
        }
        for (CustomLineData line : customLines) {
            renderCustomLine(canvas, line, plot);
        }
        records = drawn;
    }

    private void renderCustomLine(Canvas canvas, CustomLineData line, RectF plot) {
        drawDataLine(canvas, line.getValue(), plot, line.getLinePaint());
        float p = dataPos(line.getValue(), plot);
        Paint labelPaint = line.getLineLabelPaint();
        Paint.Align align = line.getLabelHorizontalPostion();
        labelPaint.setTextAlign(align);
        if (isHorizontal()) {
            line.getCustomLineCap().render(canvas, p, plot.bottom, 4f, line.getLinePaint());
            canvas.drawText(line.getLabel(), p, plot.top - 4, labelPaint);
        } else {
            line.getCustomLineCap().render(canvas, plot.left, p, 4f, line.getLinePaint());
            float x = align == Paint.Align.RIGHT ? plot.right : align == Paint.Align.CENTER ? plot.centerX() : plot.left;
            canvas.drawText(line.getLabel(), x, p - 4, labelPaint);
        }
    }

    @Override
    protected void collectKeys(List<String> keys, List<Integer> colors) {
        for (BarData data : dataSource) {
            keys.add(data.getKey());
            colors.add(data.getColor());
        }
    }
}
