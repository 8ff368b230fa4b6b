// Stand-in for the XCL-Charts library: line chart (polylines, see LnChart).
package org.xclcharts.chart;

public class LineChart extends LnChart<LineData> {
    private boolean lineAxisIntersectVisible;

    public void setLineAxisIntersectVisible(boolean visible) {
        lineAxisIntersectVisible = visible;
    }

    public boolean isLineAxisIntersectVisible() {
        return lineAxisIntersectVisible;
    }
}
