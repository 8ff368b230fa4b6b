// Stand-in for the XCL-Charts library: tooltip lines shown in a box at a point; drawn once by the next
// render, then cleared.
package org.xclcharts.renderer.info;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.line.PlotDot;

public class ToolTip {
    private final List<PlotDot> dots = new ArrayList<PlotDot>();
    private final List<String> texts = new ArrayList<String>();
    private final List<Paint> paints = new ArrayList<Paint>();
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float currentX;
    private float currentY;
    private XEnum.DyInfoStyle style;
    private Paint.Align align = Paint.Align.LEFT;

    public ToolTip() {
        backgroundPaint.setColor(Color.LTGRAY);
    }

    public void setCurrentXY(float x, float y) {
        currentX = x;
        currentY = y;
    }

    public float getCurrentX() {
        return currentX;
    }

    public float getCurrentY() {
        return currentY;
    }

    public void setStyle(XEnum.DyInfoStyle style) {
        this.style = style;
    }

    public XEnum.DyInfoStyle getStyle() {
        return style;
    }

    public void setAlign(Paint.Align align) {
        this.align = align;
    }

    public Paint.Align getAlign() {
        return align;
    }

    public Paint getBackgroundPaint() {
        return backgroundPaint;
    }

    public void addToolTip(PlotDot dot, String text, Paint paint) {
        dots.add(dot);
        texts.add(text);
        paints.add(paint);
    }

    public void addToolTip(String text, Paint paint) {
        addToolTip(null, text, paint);
    }

    /** The lines waiting for the next render. */
    public List<String> getTexts() {
        return texts;
    }

    public void render(Canvas canvas) {
        if (texts.isEmpty()) return;
        float pad = 6f;
        float width = 0f;
        float height = 0f;
        for (int i = 0; i < texts.size(); i++) {
            Paint paint = paints.get(i);
            float size = paint.getTextSize();
            float w = paint.measureText(String.valueOf(texts.get(i))) + (dots.get(i) != null ? size : 0f);
            width = Math.max(width, w);
            height += size * 1.2f;
        }
        float left = currentX;
        if (align == Paint.Align.RIGHT) {
            left = currentX - width - 2 * pad;
        } else if (align == Paint.Align.CENTER) {
            left = currentX - width / 2 - pad;
        }
        RectF box = new RectF(left, currentY - height - 2 * pad, left + width + 2 * pad, currentY);
        if (style == XEnum.DyInfoStyle.ROUNDRECT) {
            canvas.drawRoundRect(box, pad, pad, backgroundPaint);
        } else {
            canvas.drawRect(box, backgroundPaint);
        }
        float y = box.top + pad;
        for (int i = 0; i < texts.size(); i++) {
            Paint paint = paints.get(i);
            float size = paint.getTextSize();
            y += size * 1.2f;
            float x = box.left + pad;
            if (dots.get(i) != null) {
                dots.get(i).render(canvas, x + size / 3, y - size / 3, size / 3, paint);
                x += size;
            }
            canvas.drawText(String.valueOf(texts.get(i)), x, y, paint);
        }
        dots.clear();
        texts.clear();
        paints.clear();
    }
}
