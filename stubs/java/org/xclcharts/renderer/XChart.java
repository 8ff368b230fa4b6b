// Stand-in for the XCL-Charts library: the base of every chart. It keeps the range, padding, background,
// border, legend, grid, click and focus settings, and render() draws them plainly around the plot that
// the subclass draws.
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import org.xclcharts.renderer.info.DyLine;
import org.xclcharts.renderer.info.ToolTip;
import org.xclcharts.renderer.plot.Border;
import org.xclcharts.renderer.plot.PlotArea;
import org.xclcharts.renderer.plot.PlotGrid;
import org.xclcharts.renderer.plot.PlotLegend;
import org.xclcharts.renderer.plot.PlotTitle;

public abstract class XChart {
    private float width;
    private float height;
    private float paddingLeft;
    private float paddingTop;
    private float paddingRight;
    private float paddingBottom;

    private boolean roundBorder;
    private boolean panMode = true;
    private boolean scale = true;
    private boolean applyBackgroundColor;
    private final Paint backgroundPaint = new Paint();

    private final PlotLegend plotLegend = new PlotLegend();
    private final PlotTitle plotTitle = new PlotTitle();
    private final PlotGrid plotGrid = new PlotGrid();
    private final PlotArea plotArea = new PlotArea();
    private final Border border = new Border();
    private final ToolTip toolTip = new ToolTip();
    private DyLine dyLine;

    /** Positions of drawn items are recorded for getPositionRecord only while this is on. */
    protected boolean listenItemClick;
    /** Extra pixels around a drawn item that still count as a hit. */
    protected int clickRangeExt;
    private boolean clickedFocus;
    private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF focusRect;
    private PointF focusPoint;
    private float focusRadius;

    public XChart() {
        backgroundPaint.setColor(Color.WHITE);
        focusPaint.setStyle(Paint.Style.STROKE);
    }

    public void setChartRange(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setPadding(float left, float top, float right, float bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /** The chart range minus the padding. */
    public RectF getPlotRect() {
        return new RectF(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom);
    }

    public void showRoundBorder() {
        roundBorder = true;
    }

    public void disablePanMode() {
        panMode = false;
    }

    public boolean isPanModeEnabled() {
        return panMode;
    }

    public void disableScale() {
        scale = false;
    }

    public boolean isScaleEnabled() {
        return scale;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    public int getBackgroundColor() {
        return backgroundPaint.getColor();
    }

    public PlotLegend getPlotLegend() {
        return plotLegend;
    }

    public PlotTitle getPlotTitle() {
        return plotTitle;
    }

    public PlotGrid getPlotGrid() {
        return plotGrid;
    }

    public PlotArea getPlotArea() {
        return plotArea;
    }

    public Border getBorder() {
        return border;
    }

    public void showDyLine() {
        if (dyLine == null) dyLine = new DyLine();
    }

    /** Null until showDyLine() is called. */
    public DyLine getDyLine() {
        return dyLine;
    }

    public void ActiveListenItemClick() {
        listenItemClick = true;
    }

    public void extPointClickRange(int range) {
        clickRangeExt = range;
    }

    public void showClikedFocus() {
        clickedFocus = true;
    }

    public Paint getFocusPaint() {
        return focusPaint;
    }

    /** The focus shapes are drawn by the next render (when showClikedFocus is on) and then dropped. */
    public void showFocusRectF(RectF rect) {
        focusRect = rect;
    }

    public void showFocusPointF(PointF point, float radius) {
        focusPoint = point;
        focusRadius = radius;
    }

    public ToolTip getToolTip() {
        return toolTip;
    }

    public void render(Canvas canvas) {
        RectF range = new RectF(0, 0, width, height);
        if (applyBackgroundColor) {
            canvas.drawRect(range, backgroundPaint);
        }
        // The plot title is kept in getPlotTitle() but this stub's render never draws it, unlike
        // XCL-Charts, whose render also draws the chart title.
        renderPlot(canvas);
        if (roundBorder) {
            border.render(canvas, range);
        }
        if (clickedFocus) {
            if (focusRect != null) canvas.drawRect(focusRect, focusPaint);
            if (focusPoint != null) canvas.drawCircle(focusPoint.x, focusPoint.y, focusRadius, focusPaint);
        }
        focusRect = null;
        focusPoint = null;
        toolTip.render(canvas);
    }

    protected abstract void renderPlot(Canvas canvas);
}
