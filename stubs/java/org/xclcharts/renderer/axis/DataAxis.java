// Stand-in for the XCL-Charts library: the value axis (range, step, tick side).
package org.xclcharts.renderer.axis;

import android.graphics.Paint;

public class DataAxis extends Axis {
    private double axisMax;
    private double axisMin;
    private double axisSteps;
    private double detailModeSteps;
    private Paint.Align horizontalTickAlign = Paint.Align.LEFT;

    public DataAxis() {
        getTickLabelPaint().setTextAlign(Paint.Align.RIGHT);
    }

    public void setAxisMax(double max) {
        axisMax = max;
    }

    public double getAxisMax() {
        return axisMax;
    }

    public void setAxisMin(double min) {
        axisMin = min;
    }

    public double getAxisMin() {
        return axisMin;
    }

    public void setAxisSteps(double steps) {
        axisSteps = steps;
    }

    public double getAxisSteps() {
        return axisSteps;
    }

    public void setDetailModeSteps(double steps) {
        detailModeSteps = steps;
    }

    public double getDetailModeSteps() {
        return detailModeSteps;
    }

    /** LEFT puts the tick marks and labels left of the axis line, RIGHT right of it. */
    public void setHorizontalTickAlign(Paint.Align align) {
        horizontalTickAlign = align;
    }

    public Paint.Align getHorizontalTickAlign() {
        return horizontalTickAlign;
    }
}
