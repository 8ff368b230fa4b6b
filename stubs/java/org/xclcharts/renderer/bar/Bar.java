// Stand-in for the XCL-Charts library: bar item label settings (label on each bar, or not).
package org.xclcharts.renderer.bar;

import android.graphics.Paint;

public class Bar {
    private boolean itemLabelVisible;
    private final Paint itemLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Bar() {
        itemLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItemLabelVisible(boolean visible) {
        itemLabelVisible = visible;
    }

    public boolean isItemLabelVisible() {
        return itemLabelVisible;
    }

    public Paint getItemLabelPaint() {
        return itemLabelPaint;
    }
}
