// Stand-in for the XCL-Charts library: the category axis (labels rotated by an angle).
package org.xclcharts.renderer.axis;

import android.graphics.Paint;

public class CategoryAxis extends Axis {
    private float tickLabelRotateAngle;

    public CategoryAxis() {
        getTickLabelPaint().setTextAlign(Paint.Align.CENTER);
    }

    public void setTickLabelRotateAngle(float angle) {
        tickLabelRotateAngle = angle;
    }

    public float getTickLabelRotateAngle() {
        return tickLabelRotateAngle;
    }
}
