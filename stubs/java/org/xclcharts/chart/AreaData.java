// Stand-in for the XCL-Charts library: a line series whose area down to the axis is filled.
package org.xclcharts.chart;

import android.graphics.Paint;

import java.util.List;

public class AreaData extends LineData {
    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AreaData(String key, List<Double> dataSet, int lineColor, int areaColor) {
        super(key, dataSet, lineColor);
        areaPaint.setColor(areaColor);
    }

    public Paint getAreaPaint() {
        return areaPaint;
    }
}
