// Stand-in for the XCL-Charts library: a labelled reference line at one data value.
package org.xclcharts.chart;

import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.line.PlotDot;

public class CustomLineData {
    private final String label;
    private final Double value;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lineLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PlotDot lineCap = new PlotDot();
    private Paint.Align labelHorizontalPostion = Paint.Align.LEFT;

    public CustomLineData(String label, Double value, int color, int lineStroke) {
        this.label = label;
        this.value = value;
        linePaint.setColor(color);
        linePaint.setStrokeWidth(lineStroke);
        lineLabelPaint.setColor(color);
    }

    public String getLabel() {
        return label;
    }

    public Double getValue() {
        return value;
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public Paint getLineLabelPaint() {
        return lineLabelPaint;
    }

    public void setCustomLineCap(XEnum.DotStyle style) {
        lineCap.setDotStyle(style);
    }

    public PlotDot getCustomLineCap() {
        return lineCap;
    }

    /** Where the label sits along the line: LEFT, CENTER or RIGHT end. */
    public void setLabelHorizontalPostion(Paint.Align align) {
        labelHorizontalPostion = align;
    }

    public Paint.Align getLabelHorizontalPostion() {
        return labelHorizontalPostion;
    }
}
