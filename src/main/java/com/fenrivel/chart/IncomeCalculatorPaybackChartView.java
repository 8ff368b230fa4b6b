/*
 * Draws a horizontal bar chart of three payback values from an IncomeCalculatorChartEntity, one
 * series each under a single category with an empty label. The constructor collects the values and
 * their bounds and configures the BarChart axis from those bounds. It then calls drawLast straight
 * away, on the calling thread and with no animation, to enable clicks, show the axis and legend
 * and add a reference line. A touch that ends on a bar draws a green focus outline and a tooltip
 * with the series name and raw value.
 */
package com.fenrivel.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import com.fenrivel.R;
import com.fenrivel.entity.IncomeCalculatorChartEntity;
import com.fenrivel.util.ChartAxisUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xclcharts.chart.BarChart;
import org.xclcharts.chart.BarData;
import org.xclcharts.chart.CustomLineData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.info.DyLine;
import org.xclcharts.renderer.line.PlotDot;
import org.xclcharts.view.ChartView;

public class IncomeCalculatorPaybackChartView extends ChartView {
    private String TAG = IncomeCalculatorPaybackChartView.class.getSimpleName();
    private BarChart mChart = new BarChart();
    //tooltip消息提示框
    Paint mPaintToolTip = new Paint(Paint.ANTI_ALIAS_FLAG);
    PlotDot mDotToolTip = new PlotDot();

    private List<String> mChartLabels = new ArrayList<>();
    private List<BarData> mChartData = new ArrayList<>();
    /**
     * Starting values lie outside any expected payback, so the first of the three values replaces
     * both.
     */
    private double mMaxValue = -9.999999999E9d;
    private double mMinValue = 9.999999999E9d;
    /**
     * Read by the axis label formatter at draw time to choose its decimals.
     */
    private double step = 0;
    private List<CustomLineData> mCustomLineDataset = new ArrayList<>();

    public IncomeCalculatorPaybackChartView(Context context, IncomeCalculatorChartEntity chartEntity) {
        super(context);
        initView(chartEntity);
    }

    /**
     * Labels and data come before chartRender, which needs the bounds. drawLast follows, so its
     * settings are applied on top of the base configuration before the first draw.
     */
    private void initView(IncomeCalculatorChartEntity chartEntity) {
        chartLabels();
        chartDataSet(chartEntity);
        chartRender();
        drawLast();
    }

    /**
     * A single category with an empty label, so each series adds one bar and only the legend names
     * them.
     */
    private void chartLabels() {
        mChartLabels.add("");
    }

    /**
     * Each series holds a single value, giving three bars in the one category, and all three feed
     * the bounds. For example, 4.0, 2.5 and 3.1 leave mMaxValue at 4.0 and mMinValue at 2.5.
     */
    private void chartDataSet(IncomeCalculatorChartEntity chartEntity) {
        List<Double> dataSeriesA = new ArrayList<>();
        dataSeriesA.add(chartEntity.payBackTheory);
        obtainMaxMinValue(chartEntity.payBackTheory);
        BarData BarDataA = new BarData(getResources().getString(R.string.income_calculator_result_theory_payback),
                dataSeriesA, getResources().getColor(R.color.income_calculator_theory));

        List<Double> dataSeriesB = new ArrayList<>();
        dataSeriesB.add(chartEntity.payBackActualShortest);
        obtainMaxMinValue(chartEntity.payBackActualShortest);
        BarData BarDataB = new BarData(getResources().getString(R.string.income_calculator_result_actual_shortest_payback),
                dataSeriesB, getResources().getColor(R.color.income_calculator_actual));

        List<Double> dataSeriesC = new ArrayList<>();
        dataSeriesC.add(chartEntity.payBackActualAverage);
        obtainMaxMinValue(chartEntity.payBackActualAverage);
        BarData BarDataC = new BarData(getResources().getString(R.string.income_calculator_result_actual_average_payback),
                dataSeriesC, getResources().getColor(R.color.income_calculator_actual_average));

        mChartData.add(BarDataA);
        mChartData.add(BarDataB);
        mChartData.add(BarDataC);
    }

    /**
     * An equal value leaves the bounds unchanged, and NaN fails both tests, so it is skipped.
     */
    private void obtainMaxMinValue(double value) {
        if (value > mMaxValue) {
            mMaxValue = value;
        }

        if (value < mMinValue) {
            mMinValue = value;
        }
    }

    /**
     * Padding in pixels as left, top, right and bottom, converted from dp. The 35 dp bottom is the
     * largest margin.
     */
    protected int[] getBarLnDefaultSpadding() {
        int[] ltrb = new int[4];
        ltrb[0] = DensityUtil.dip2px(getContext(), 20);
        ltrb[1] = DensityUtil.dip2px(getContext(), 20);
        ltrb[2] = DensityUtil.dip2px(getContext(), 15);
        ltrb[3] = DensityUtil.dip2px(getContext(), 35);
        return ltrb;
    }

    /**
     * An exception is logged and stops the remaining setup, while construction still completes.
     */
    private void chartRender() {
        try {
            //设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
            int[] ltrb = getBarLnDefaultSpadding();
            //设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
            mChart.setPadding(ltrb[0], ltrb[1],
                    ltrb[2], ltrb[3]);

            //设置数据源
            mChart.setDataSource(mChartData);
            //标签轴
            mChart.setCategories(mChartLabels);

            //Y坐标文字
            mChart.getAxisTitle().setLeftAxisTitle(getResources().getString(R.string.income_calculator_result_payback_label));
            //X坐标文字
            mChart.getAxisTitle().setLowerAxisTitle(getResources().getString(R.string.income_calculator_result_lower_title));

            //数据轴（只能为单轴数据轴图）
            double[] getSteps = ChartAxisUtil.gfGetMaxMin(mMaxValue, mMinValue, true);
            // Indexes 0, 1 and 2 of the result become the axis max, min and step, with nothing
            // added to the max.
            mChart.getDataAxis().setAxisMax(getSteps[0]);
            mChart.getDataAxis().setAxisMin(getSteps[1]);
            mChart.getDataAxis().setAxisSteps(getSteps[2]);
            step = getSteps[2];

            // This colour is replaced further down, where the tick label paint is set to
            // income_calculator_actual_average.
            mChart.getDataAxis().getTickLabelPaint().setColor(getResources().getColor(R.color.black));

            mChart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
                // A step below 1 gives one decimal, so "0.5" stays "0.5"; otherwise labels are
                // whole numbers, so "12.0" becomes "12".
                public String textFormatter(String value) {
                    Double tmp = Double.parseDouble(value);
                    DecimalFormat df0 = new DecimalFormat("#0");
                    DecimalFormat df1 = new DecimalFormat("#0.0");
                    if (step < 1) {
                        return (df1.format(tmp)).toString();
                    } else {
                        return (df0.format(tmp)).toString();
                    }
                }

            });

            mChart.getPlotGrid().showHorizontalLines();
            mChart.getPlotGrid().showVerticalLines();
            //设置背景网格
            mChart.getPlotGrid().showEvenRowBgColor();
            mChart.getPlotGrid().showOddRowBgColor();

            //设置标签旋转角度
            mChart.getCategoryAxis().setTickLabelRotateAngle(-90f);

            //设置横向
            mChart.setChartDirection(XEnum.Direction.HORIZONTAL);
            mChart.getBar().setItemLabelVisible(true);
            // Size 22 is replaced by the later setTextSize(15) call on the same paint.
            mChart.getBar().getItemLabelPaint().setTextSize(22);
            // Bar labels always show two decimals, so 2.456 is drawn as "2.46".
            mChart.setItemLabelFormatter(new IFormatterDoubleCallBack() {
                                             @Override
                                             public String doubleFormatter(Double value) {
                                                 DecimalFormat df = new DecimalFormat("#0.00");
                                                 return (df.format(value)).toString();
                                             }

                                         }
            );

            mChart.getDataAxis().getAxisPaint().setColor(getResources().getColor(R.color.income_calculator_actual_average));
            mChart.getCategoryAxis().getAxisPaint().setColor(getResources().getColor(R.color.income_calculator_actual_average));
            mChart.getDataAxis().getTickMarksPaint().setColor(getResources().getColor(R.color.income_calculator_actual_average));
            mChart.getCategoryAxis().getTickMarksPaint().setColor(getResources().getColor(R.color.income_calculator_actual_average));
            mChart.getDataAxis().getTickLabelPaint().setColor(getResources().getColor(R.color.income_calculator_actual_average));
            mChart.getCategoryAxis().getTickLabelPaint().setColor(getResources().getColor(R.color.income_calculator_actual_average));
            mChart.getAxisTitle().getLeftAxisTitlePaint().setColor(getResources().getColor(R.color.income_calculator_actual_average));
            mChart.getAxisTitle().getLowerAxisTitlePaint().setColor(getResources().getColor(R.color.income_calculator_actual_average));

            mChart.getBar().getItemLabelPaint().setColor(getResources().getColor(R.color.income_calculator_actual_average));
            mChart.getBar().getItemLabelPaint().setTextSize(15);

            //纵向方向刻度值的绘制定制（横向时则相反）
            mChart.getDataAxis().setDetailModeSteps(1);

            // Turns on the dynamic line and, when one is returned, styles it as dashed and
            // horizontal.
            mChart.showDyLine();

            DyLine dyline = mChart.getDyLine();
            if (null != dyline) {
                dyline.setDyLineStyle(XEnum.DyLineStyle.Horizontal);
                dyline.setLineDrawStyle(XEnum.LineStyle.DASH);
            }

        } catch (Exception e) {
            Log.e(TAG, "chartRender():" + e.toString());
        }
    }

    @Override
    public List<XChart> bindChart() {
        // Returns a list holding just this chart for the ChartView base.
        if (null == mChart) return null;
        List<XChart> xCharts = new ArrayList<>();
        xCharts.add(mChart);
        return xCharts;
    }

    @Override
    public void render(Canvas canvas) {
        // Drawing errors are logged rather than thrown out of render.
        try {
            mChart.render(canvas);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Called synchronously from initView, so clicks, visible axis and legend, white backgrounds
     * and the border are all in place before the view is first drawn. Pan and zoom are switched
     * off.
     */
    private void drawLast() {
        //激活点击监听
        mChart.ActiveListenItemClick();
        //为了让触发海出现在系顶不被遮住,最后绘制
        mChart.showClikedFocus();

        mChart.disablePanMode();
        mChart.disableScale();

        //显示刻度
        mChart.getDataAxis().show();
        //显示Key
        mChart.getPlotLegend().show();

        mChart.setApplyBackgroundColor(true);
        mChart.setBackgroundColor(getResources().getColor(R.color.white));
        mChart.getBorder().setBorderLineColor(getResources().getColor(R.color.white));
        mChart.getBorder().getLinePaint().setStrokeWidth(3f);
        //设置绘图区背景色
        mChart.getPlotArea().setBackgroundColor(true, getResources().getColor(R.color.white));
        //显示边框
        mChart.showRoundBorder();

        //设置一条分析线
        CustomLineData line = new CustomLineData("分界", 60d, getResources().getColor(R.color.black), 7);
        //隐藏线帽
        line.setCustomLineCap(XEnum.DotStyle.HIDE);
        //设置分析线文本的位置
        line.setLabelHorizontalPostion(Paint.Align.RIGHT);
        // The reference line sits at data value 60 and is drawn in black, with a red label aligned
        // to the right.
        line.getLineLabelPaint().setColor(Color.RED);

        //增加自定线
        mCustomLineDataset.add(line);
        //绑定自定线
        mChart.setCustomLines(mCustomLineDataset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //图所占范围大小
        if (null == mChart) return;
        // Passes the view's new size in pixels to the chart as its drawing range.
        mChart.setChartRange(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the gesture coming to this view, and only ACTION_UP triggers a
        // selection.
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            triggerClick(event.getX(), event.getY());
        }
        return true;
    }

    private void triggerClick(float x, float y) {
        // A null record means the touch hit no bar, so the view is only redrawn.
        BarPosition record = mChart.getPositionRecord(x, y);

        if (null == record) {
            invalidate();
            return;
        }

        // Every series has one value, so only child index 0 passes the second check; an
        // out-of-range index returns with no tooltip.
        if (record.getDataID() >= mChartData.size()) return;
        BarData Bar = mChartData.get(record.getDataID());

        if (record.getDataChildID() >= Bar.getDataSet().size()) return;
        Double curValue = Bar.getDataSet().get(record.getDataChildID());

        //在点击处显示Focus
        mChart.showFocusRectF(record.getRectF());
        mChart.getFocusPaint().setStyle(Paint.Style.STROKE);
        mChart.getFocusPaint().setStrokeWidth(3f);
        mChart.getFocusPaint().setColor(Color.GREEN);


        mPaintToolTip.setColor(Color.RED);
        mDotToolTip.setDotStyle(XEnum.DotStyle.RECT);
        mPaintToolTip.setTextSize(24);
        // The tooltip shows a rectangle marker with the series name, then " 值:" plus the
        // unformatted value, for example " 值:2.5", over a translucent background with alpha 100
        // out of 255.
        mChart.getToolTip().setCurrentXY(x, y);
        mChart.getToolTip().setStyle(XEnum.DyInfoStyle.ROUNDRECT);
        mChart.getToolTip().addToolTip(mDotToolTip, Bar.getKey(), mPaintToolTip);
        mChart.getToolTip().addToolTip(" 值:" + Double.toString(curValue), mPaintToolTip);

        mChart.getToolTip().getBackgroundPaint().setAlpha(100);

        this.invalidate();
    }
}
