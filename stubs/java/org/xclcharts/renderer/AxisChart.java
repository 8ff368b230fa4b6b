// Stand-in for the XCL-Charts library: a chart with a data axis and a category axis. It keeps the
// categories and axis settings and draws the plot area, grid lines, both axes with their tick labels,
// the axis titles and the legend; the subclass draws the data between the axis min and max.
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.renderer.plot.AxisTitle;
import org.xclcharts.renderer.plot.PlotGrid;

public abstract class AxisChart extends XChart {
    private final DataAxis dataAxis = new DataAxis();
    private final CategoryAxis categoryAxis = new CategoryAxis();
    private final AxisTitle axisTitle = new AxisTitle();
    protected List<String> categories = new ArrayList<String>();
    private IFormatterDoubleCallBack itemLabelFormatter;
    private boolean axesClosed = true;
    private XEnum.DataAxisPosition dataAxisPosition = XEnum.DataAxisPosition.LEFT;
    private int cateTickDrawStep = 1;

    public DataAxis getDataAxis() {
        return dataAxis;
    }

    public CategoryAxis getCategoryAxis() {
        return categoryAxis;
    }

    public AxisTitle getAxisTitle() {
        return axisTitle;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setItemLabelFormatter(IFormatterDoubleCallBack formatter) {
        itemLabelFormatter = formatter;
    }

    public IFormatterDoubleCallBack getItemLabelFormatter() {
        return itemLabelFormatter;
    }

    public void setAxesClosed(boolean closed) {
        axesClosed = closed;
    }

    public boolean isAxesClosed() {
        return axesClosed;
    }

    public void setDataAxisPosition(XEnum.DataAxisPosition position) {
        dataAxisPosition = position;
    }

    public XEnum.DataAxisPosition getDataAxisPosition() {
        return dataAxisPosition;
    }

    /** Only every step-th category gets its tick and label drawn. */
    public void setCateTickDrawStep(int step) {
        cateTickDrawStep = step;
    }

    public int getCateTickDrawStep() {
        return cateTickDrawStep;
    }

    /** True when the data axis runs left to right and the categories top to bottom. */
    protected boolean isHorizontal() {
        return false;
    }

    /** Pixel position of a value along the data axis, scaled between the axis min and max. */
    protected float dataPos(double value, RectF plot) {
        double ratio = (value - dataAxis.getAxisMin()) / (dataAxis.getAxisMax() - dataAxis.getAxisMin());
        if (isHorizontal()) {
            return (float) (plot.left + ratio * plot.width());
        }
        return (float) (plot.bottom - ratio * plot.height());
    }

    /** Pixel position of category i along the category axis: the middle of its slot. */
    protected float catPos(int i, RectF plot) {
        int n = categories.size();
        if (isHorizontal()) {
            return plot.top + (i + 0.5f) * plot.height() / n;
        }
        return plot.left + (i + 0.5f) * plot.width() / n;
    }

    protected String formatItemLabel(Double value) {
        return itemLabelFormatter == null ? String.valueOf(value) : itemLabelFormatter.doubleFormatter(value);
    }

    /** A line across the plot at a data value. */
    protected void drawDataLine(Canvas canvas, double value, RectF plot, Paint paint) {
        float p = dataPos(value, plot);
        if (isHorizontal()) {
            canvas.drawLine(p, plot.top, p, plot.bottom, paint);
        } else {
            canvas.drawLine(plot.left, p, plot.right, p, paint);
        }
    }

    /** The tick values from the axis min up to the max, one step apart. */
    protected List<Double> dataTicks() {
        List<Double> ticks = new ArrayList<Double>();
        double steps = dataAxis.getAxisSteps();
        if (!(steps > 0)) return ticks;
        double min = dataAxis.getAxisMin();
        double max = dataAxis.getAxisMax();
        for (int i = 0; min + i * steps <= max + steps * 1e-6; i++) {
            ticks.add(min + i * steps);
        }
        return ticks;
    }

    @Override
    protected void renderPlot(Canvas canvas) {
        RectF plot = getPlotRect();
        getPlotArea().render(canvas, plot);
        renderGrid(canvas, plot);
        renderData(canvas, plot);
        if (dataAxis.isVisible()) renderDataAxis(canvas, plot);
        if (categoryAxis.isVisible()) renderCategoryAxis(canvas, plot);
        if (axesClosed) canvas.drawRect(plot, dataAxis.getAxisPaint());
        axisTitle.render(canvas, plot, getWidth(), getHeight());
        List<String> keys = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        collectKeys(keys, colors);
        getPlotLegend().render(canvas, plot.left, 0, keys, colors);
    }

    /** Draws the data and records the drawn positions. */
    protected abstract void renderData(Canvas canvas, RectF plot);

    /** The legend key and colour of each series. */
    protected abstract void collectKeys(List<String> keys, List<Integer> colors);

    private void renderGrid(Canvas canvas, RectF plot) {
        PlotGrid grid = getPlotGrid();
        boolean dataLines = isHorizontal() ? grid.isVerticalLinesVisible() : grid.isHorizontalLinesVisible();
        boolean cateLines = isHorizontal() ? grid.isHorizontalLinesVisible() : grid.isVerticalLinesVisible();
        if (dataLines) {
            for (Double v : dataTicks()) {
                drawDataLine(canvas, v, plot, grid.getLinePaint());
            }
        }
        if (cateLines) {
            for (int i = 0; i < categories.size(); i++) {
                float p = catPos(i, plot);
                if (isHorizontal()) {
                    canvas.drawLine(plot.left, p, plot.right, p, grid.getLinePaint());
                } else {
                    canvas.drawLine(p, plot.top, p, plot.bottom, grid.getLinePaint());
                }
            }
        }
    }

    private void renderDataAxis(Canvas canvas, RectF plot) {
        Paint label = dataAxis.getTickLabelPaint();
        float len = dataAxis.getTickMarksLength();
        if (isHorizontal()) {
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, dataAxis.getAxisPaint());
            for (Double v : dataTicks()) {
                float x = dataPos(v, plot);
                canvas.drawLine(x, plot.bottom, x, plot.bottom + len, dataAxis.getTickMarksPaint());
                String text = dataAxis.getFormatterLabel(Double.toString(v));
                // Centred under the tick whatever the paint's alignment.
                float shift = label.getTextAlign() == Paint.Align.RIGHT ? 0.5f
                        : label.getTextAlign() == Paint.Align.LEFT ? -0.5f : 0f;
                canvas.drawText(text, x + shift * label.measureText(text),
                        plot.bottom + len + label.getTextSize(), label);
            }
        } else {
            float x = dataAxisPosition == XEnum.DataAxisPosition.RIGHT ? plot.right : plot.left;
            float tickEnd = dataAxis.getHorizontalTickAlign() == Paint.Align.RIGHT ? x + len : x - len;
            canvas.drawLine(x, plot.top, x, plot.bottom, dataAxis.getAxisPaint());
            for (Double v : dataTicks()) {
                float y = dataPos(v, plot);
                canvas.drawLine(x, y, tickEnd, y, dataAxis.getTickMarksPaint());
                canvas.drawText(dataAxis.getFormatterLabel(Double.toString(v)), tickEnd,
                        y + label.getTextSize() / 3, label);
            }
        }
    }

    private void renderCategoryAxis(Canvas canvas, RectF plot) {
        Paint label = categoryAxis.getTickLabelPaint();
        float len = categoryAxis.getTickMarksLength();
        if (isHorizontal()) {
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, categoryAxis.getAxisPaint());
        } else {
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, categoryAxis.getAxisPaint());
        }
        int step = Math.max(1, cateTickDrawStep);
        for (int i = 0; i < categories.size(); i += step) {
            String text = categoryAxis.getFormatterLabel(categories.get(i));
            float p = catPos(i, plot);
            float x;
            float y;
            if (isHorizontal()) {
                canvas.drawLine(plot.left, p, plot.left - len, p, categoryAxis.getTickMarksPaint());
                x = plot.left - len;
                y = p + label.getTextSize() / 3;
            } else {
                canvas.drawLine(p, plot.bottom, p, plot.bottom + len, categoryAxis.getTickMarksPaint());
                x = p;
                y = plot.bottom + len + label.getTextSize();
            }
            canvas.save();
            canvas.rotate(categoryAxis.getTickLabelRotateAngle(), x, y);
            canvas.drawText(String.valueOf(text), x, y, label);
            canvas.restore();
        }
    }
}
