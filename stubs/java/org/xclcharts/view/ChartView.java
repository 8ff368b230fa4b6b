// Stand-in for the XCL-Charts library: a View that draws the charts its subclass binds.
package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import org.xclcharts.renderer.XChart;

public abstract class ChartView extends View {

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The charts to draw; may be null. */
    public abstract List<XChart> bindChart();

    public void render(Canvas canvas) {
        List<XChart> charts = bindChart();
        if (charts == null) return;
        for (XChart chart : charts) {
            chart.render(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        render(canvas);
    }
}
