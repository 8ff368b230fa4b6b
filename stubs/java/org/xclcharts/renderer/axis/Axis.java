// Stand-in for the XCL-Charts library: what the data and category axes share (paints, tick length,
// label formatter, shown or hidden).
package org.xclcharts.renderer.axis;

import android.graphics.Paint;

import org.xclcharts.common.IFormatterTextCallBack;

public class Axis {
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int tickMarksLength = 10;
    private IFormatterTextCallBack labelFormatter;
    private boolean visible = true;

    public Axis() {
        axisPaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getAxisPaint() {
        return axisPaint;
    }

    public Paint getTickMarksPaint() {
        return tickMarksPaint;
    }

    public Paint getTickLabelPaint() {
        return tickLabelPaint;
    }

    public void setTickMarksLength(int length) {
        tickMarksLength = length;
    }

    public int getTickMarksLength() {
        return tickMarksLength;
    }

    public void setLabelFormatter(IFormatterTextCallBack formatter) {
        labelFormatter = formatter;
    }

    public IFormatterTextCallBack getLabelFormatter() {
        return labelFormatter;
    }

    /** The label as drawn: passed through the formatter when one is set. */
    public String getFormatterLabel(String text) {
        return labelFormatter == null ? text : labelFormatter.textFormatter(text);
    }

    public void show() {
        visible = true;
    }

    public void hide() {
        visible = false;
    }

    public boolean isVisible() {
        return visible;
    }
}
