// Stand-in for the XCL-Charts library: one line series (legend key, values, line paint, point marker).
package org.xclcharts.chart;

import android.graphics.Paint;

import java.util.List;

import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.line.PlotDot;

public class LineData {
    private final String lineKey;
    private final List<Double> linePoint;
    private String label;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PlotDot plotDot = new PlotDot();

    public LineData(String key, List<Double> dataSet, int color) {
        lineKey = key;
        linePoint = dataSet;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f);
        linePaint.setColor(color);
    }

    public String getLineKey() {
        return lineKey;
    }

    public List<Double> getLinePoint() {
        return linePoint;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
    }

    public int getLineColor() {
        return linePaint.getColor();
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public void setDotStyle(XEnum.DotStyle style) {
        plotDot.setDotStyle(style);
    }

    public XEnum.DotStyle getDotStyle() {
        return plotDot.getDotStyle();
    }

    public PlotDot getPlotDot() {
        return plotDot;
    }
}
