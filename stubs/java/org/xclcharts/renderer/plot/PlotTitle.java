// Stand-in for the XCL-Charts library: the chart title paints (the app sets no title text).
package org.xclcharts.renderer.plot;

import android.graphics.Paint;

public class PlotTitle {
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Paint getTitlePaint() {
        return titlePaint;
    }

    public Paint getSubtitlePaint() {
        return subtitlePaint;
    }
}
