// Stand-in for the XCL-Charts library: the legend (series keys with colour boxes), drawn at the top left.
package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import org.xclcharts.renderer.XEnum;

public class PlotLegend {
    private boolean visible = true;
    private boolean background = true;
    private XEnum.LegendType type;
    private XEnum.VerticalAlign verticalAlign;
    private XEnum.HorizontalAlign horizontalAlign;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint();

    public void show() {
        visible = true;
    }

    public void hide() {
        visible = false;
    }

    public boolean isVisible() {
        return visible;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setType(XEnum.LegendType type) {
        this.type = type;
    }

    public XEnum.LegendType getType() {
        return type;
    }

    public void setVerticalAlign(XEnum.VerticalAlign align) {
        verticalAlign = align;
    }

    public XEnum.VerticalAlign getVerticalAlign() {
        return verticalAlign;
    }

    public void setHorizontalAlign(XEnum.HorizontalAlign align) {
        horizontalAlign = align;
    }

    public XEnum.HorizontalAlign getHorizontalAlign() {
        return horizontalAlign;
    }

    public void hideBackground() {
        background = false;
    }

    public boolean isBackgroundVisible() {
        return background;
    }

    /** Keys that are null or empty are left out. COLUMN stacks the keys, otherwise they form a row. */
    public void render(Canvas canvas, float x, float y, List<String> keys, List<Integer> colors) {
        if (!visible) return;
        float size = paint.getTextSize();
        float cx = x;
        float cy = y + size;
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (key == null || key.isEmpty()) continue;
            boxPaint.setColor(colors.get(i));
            canvas.drawRect(cx, cy - size * 0.8f, cx + size * 0.8f, cy, boxPaint);
            canvas.drawText(key, cx + size, cy, paint);
            if (type == XEnum.LegendType.COLUMN) {
                cy += size * 1.5f;
            } else {
                cx += size * 2 + paint.measureText(key);
            }
        }
    }
}
