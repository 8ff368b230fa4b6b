// Stand-in for the XCL-Charts library: which grid lines and row backgrounds are switched on.
package org.xclcharts.renderer.plot;

import android.graphics.Color;
import android.graphics.Paint;

public class PlotGrid {
    private boolean horizontalLines;
    private boolean verticalLines;
    private boolean evenRowBgColor;
    private boolean oddRowBgColor;
    private final Paint linePaint = new Paint();

    public PlotGrid() {
        linePaint.setColor(Color.LTGRAY);
    }

    public void showHorizontalLines() {
        horizontalLines = true;
    }

    public void showVerticalLines() {
        verticalLines = true;
    }

    public void showEvenRowBgColor() {
        evenRowBgColor = true;
    }

    public void showOddRowBgColor() {
        oddRowBgColor = true;
    }

    public boolean isHorizontalLinesVisible() {
        return horizontalLines;
    }

    public boolean isVerticalLinesVisible() {
        return verticalLines;
    }

    public boolean isEvenRowBgColorVisible() {
        return evenRowBgColor;
    }

    public boolean isOddRowBgColorVisible() {
        return oddRowBgColor;
    }

    public Paint getLinePaint() {
        return linePaint;
    }
}
