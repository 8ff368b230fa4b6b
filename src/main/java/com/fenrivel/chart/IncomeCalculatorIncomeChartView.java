/*
 * Builds a bar chart of six rates from an IncomeCalculatorChartEntity, arranged as three series
 * that each hold a rate and its before-tax counterpart under two categories. The constructor fills
 * the labels and series while tracking the smallest and largest value, then configures the
 * XCL-Charts BarChart axis from those bounds. It then starts a worker thread that grows the plot
 * in from a tall top padding over eight steps. On the last step that thread enables clicks, shows
 * the axis and legend and adds a reference line. A touch ending on a bar gets a focus outline and
 * a tooltip with the series name and value.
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

/**
 * 收益计算工具结果页面柱状图
 */

public class IncomeCalculatorIncomeChartView extends ChartView implements Runnable {
    /**
     * Log tag used by every catch block below.
     */
    private String TAG = IncomeCalculatorIncomeChartView.class.getSimpleName();
    private BarChart mChart = new BarChart();
    //tooltip消息提示框
    Paint mPaintToolTip = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paint and dot marker reused by each tooltip that triggerClick builds.
     */
    PlotDot mDotToolTip = new PlotDot();

    private List<String> mChartLabels = new ArrayList<>();
    private List<BarData> mChartData = new ArrayList<>();
    /**
     * Sentinel values far outside any expected rate, so the first obtainMaxMinValue call replaces
     * both. After chartDataSet they hold the extremes of all six values.
     */
    private double mMaxValue = -9.999999999E9d;
    private double mMinValue = 9.999999999E9d;

    private List<CustomLineData> mCustomLineDataset = new ArrayList<>();
    /**
     * Data-axis step, stored so the axis label formatter, which runs at draw time, can choose how
     * many decimals to show.
     */
    private double step = 0;

    public IncomeCalculatorIncomeChartView(Context context, IncomeCalculatorChartEntity chartEntity) {
        super(context);
        initView(chartEntity);
    }

    /**
     * The order matters: labels, data and bounds must exist before chartRender reads them, and the
     * thread starts last so it animates a chart that is already configured.
     */
    private void initView(IncomeCalculatorChartEntity chartEntity) {
        chartLabels();
        chartDataSet(chartEntity);
        chartRender();
        //开启线程
        new Thread(this).start();
    }

    /**
     * Two categories; every series below supplies its values in this same order, the rate first
     * and the before-tax rate second.
     */
    private void chartLabels() {
        mChartLabels.add(getResources().getString(R.string.income_calculator_result_income_rate_label));
        mChartLabels.add(getResources().getString(R.string.income_calculator_result_income_rate_before_tax_label));
    }

    /**
     * Each BarData pairs one legend name and colour with two values, one per category, and every
     * value also passes through obtainMaxMinValue so the axis covers all six. For example, rates
     * 5.2, 6.0, 4.8, 5.5, 3.9 and 4.4 leave mMaxValue at 6.0 and mMinValue at 3.9.
     */
    private void chartDataSet(IncomeCalculatorChartEntity chartEntity) {
        List<Double> dataSeriesA = new ArrayList<>();
        dataSeriesA.add(chartEntity.incomeRateTheory);
        obtainMaxMinValue(chartEntity.incomeRateTheory);
        dataSeriesA.add(chartEntity.incomeRateTheoryBeforeTax);
        obtainMaxMinValue(chartEntity.incomeRateTheoryBeforeTax);
        BarData BarDataA = new BarData(getResources().getString(R.string.income_calculator_result_theory),
                dataSeriesA, getResources().getColor(R.color.income_calculator_theory));

        List<Double> dataSeriesB = new ArrayList<>();
        dataSeriesB.add(chartEntity.incomeRateActualHighest);
        obtainMaxMinValue(chartEntity.incomeRateActualHighest);
        dataSeriesB.add(chartEntity.incomeRateActualHighestBeforeTax);
        obtainMaxMinValue(chartEntity.incomeRateActualHighestBeforeTax);
        BarData BarDataB = new BarData(getResources().getString(R.string.income_calculator_result_actual_highest),
                dataSeriesB, getResources().getColor(R.color.income_calculator_actual));

        List<Double> dataSeriesC = new ArrayList<>();
        dataSeriesC.add(chartEntity.incomeRateActualAverage);
        obtainMaxMinValue(chartEntity.incomeRateActualAverage);
        dataSeriesC.add(chartEntity.incomeRateActualAverageBeforeTax);
        obtainMaxMinValue(chartEntity.incomeRateActualAverageBeforeTax);
        BarData BarDataC = new BarData(getResources().getString(R.string.income_calculator_result_actual_average),
                dataSeriesC, getResources().getColor(R.color.income_calculator_actual_average));

        mChartData.add(BarDataA);
        mChartData.add(BarDataB);
        mChartData.add(BarDataC);
    }

    /**
     * Keeps a running max and min. An equal value changes nothing, and NaN fails both comparisons,
     * so it leaves the bounds untouched.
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
     * Returns plot-area padding as left, top, right and bottom, converted from dp to pixels for
     * the screen density. The top entry is also the base that chartAnimation multiplies.
     */
    protected int[] getBarLnDefaultSpadding() {
        int[] ltrb = new int[4];
        ltrb[0] = DensityUtil.dip2px(getContext(), 35);
        ltrb[1] = DensityUtil.dip2px(getContext(), 20);
        ltrb[2] = DensityUtil.dip2px(getContext(), 0);
        ltrb[3] = DensityUtil.dip2px(getContext(), 20);
        return ltrb;
    }

    /**
     * Any exception is logged and the remaining setup is skipped, so the chart is left partly
     * configured while the constructor still completes.
     */
    private void chartRender() {
        try {
            //设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
            int[] ltrb = getBarLnDefaultSpadding();
            //设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
            mChart.setPadding(ltrb[0], ltrb[1],
                    ltrb[2], ltrb[3]);

            //显示边框
            mChart.showRoundBorder();

            //设置数据源
            mChart.setDataSource(mChartData);
            //标签轴
            mChart.setCategories(mChartLabels);

            mChart.getAxisTitle().setLeftAxisTitle(getResources().getString(R.string.income_calculator_result_left_title));

            //数据轴（只能为单轴数据轴图）
            double[] getSteps = ChartAxisUtil.gfGetMaxMin(mMaxValue, mMinValue, true);
            // Indexes 0, 1 and 2 of the ChartAxisUtil result are used as the axis max, min and
            // step. One data unit is added to the max, which leaves room above the tallest bar.
            mChart.getDataAxis().setAxisMax(getSteps[0] + 1);
            mChart.getDataAxis().setAxisMin(getSteps[1]);
            mChart.getDataAxis().setAxisSteps(getSteps[2]);
            step = getSteps[2];

            mChart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
                // Reads the step field when a label is drawn. A step below 1 gives one decimal
                // (with step 0.5, "2.5" stays "2.5"); otherwise labels are whole numbers ("10.0"
                // becomes "10").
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


            //设置网格
            mChart.getPlotGrid().showHorizontalLines();
            mChart.getPlotGrid().showVerticalLines();
            //设置背景网格
            mChart.getPlotGrid().showEvenRowBgColor();
            mChart.getPlotGrid().showOddRowBgColor();

            mChart.getBar().setItemLabelVisible(true);
            // Bar labels always show two decimals, so 3.14159 is drawn as "3.14".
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
            // Paint text size is in pixels, not dp.
            mChart.getBar().getItemLabelPaint().setTextSize(15);

            //纵向方向刻度值的绘制定制（横向时则相反）
            mChart.getDataAxis().setDetailModeSteps(1);

            // Turns on the chart's dynamic line and, when getDyLine returns one, styles it as a
            // dashed horizontal line.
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
        // mChart is created when the field is initialised, so the returned list holds this one
        // chart for the ChartView base.
        if (null == mChart) return null;
        List<XChart> xCharts = new ArrayList<>();
        xCharts.add(mChart);
        return xCharts;
    }

    @Override
    public void render(Canvas canvas) {
        // Drawing errors are logged instead of being thrown out of render.
        try {
            mChart.render(canvas);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void run() {
        // chartAnimation already catches its own exceptions, so this catch acts as a second guard
        // that only restores the interrupt flag.
        try {
            chartAnimation();
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs on the worker thread. The data axis and legend stay hidden while the top padding
     * shrinks from 8 to 1 times its default in eight steps, 100 ms apart. With the 20 dp default,
     * the plot top moves from 160 dp to 140 dp and on down to 20 dp, taking about 800 ms.
     */
    private void chartAnimation() {
        try {
            //隐藏刻度
            mChart.getDataAxis().hide();
            //隐藏Key
            mChart.getPlotLegend().hide();

            //设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
            int[] ltrb = getBarLnDefaultSpadding();
            for (int i = 8; i > 0; i--) {
                // postInvalidate is used below because this loop runs off the UI thread; it
                // schedules one redraw after each padding change.
                Thread.sleep(100);
                mChart.setPadding(ltrb[0], ltrb[1] * i,
                        ltrb[2], ltrb[3]);

                // The final settings are applied just before the last redraw, so that frame
                // already shows them. If sleep is interrupted, the catch ends the loop early,
                // drawLast never runs, and the axis and legend stay hidden.
                if (1 == i) {
                    drawLast();
                }
                //刷新
                postInvalidate();
            }
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Moves the chart from its animated state to its interactive one: item clicks on, pan and zoom
     * off, axis and legend visible, a white background and border, and one custom line.
     */
    private void drawLast() {
        //激活点击监听
        mChart.ActiveListenItemClick();
        //为了让触发海出现在系顶不被遮住,最后绘制
        mChart.showClikedFocus();

        // With pan and scale off, a drag does not move or zoom the plot.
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
        // The custom line sits at data value 60 and is drawn in black; only its label is red,
        // aligned to the right.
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
        // Passes the view's new width and height in pixels to the chart as its drawing range.
        mChart.setChartRange(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the gesture coming to this view. Only ACTION_UP
        // selects a bar, so a cancelled touch selects nothing.
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            triggerClick(event.getX(), event.getY());
        }
        return true;
    }

    private void triggerClick(float x, float y) {
        // Maps the touch point to a recorded bar. A null result means no bar was hit, and the view
        // is only redrawn.
        BarPosition record = mChart.getPositionRecord(x, y);

        if (null == record) {
            invalidate();
            return;
        }

        // The series index and the value index are checked before each lookup, so an out-of-range
        // record returns without a focus outline or tooltip.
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
        // The tooltip shows a rectangle marker with the series name, then " 值:" plus the raw
        // value, for example " 值:5.2", without the two-decimal formatting. A background alpha of
        // 100 out of 255 makes it translucent.
        mChart.getToolTip().setCurrentXY(x, y);
        mChart.getToolTip().setStyle(XEnum.DyInfoStyle.ROUNDRECT);
        mChart.getToolTip().addToolTip(mDotToolTip, Bar.getKey(), mPaintToolTip);
        mChart.getToolTip().addToolTip(" 值:" + Double.toString(curValue), mPaintToolTip);

        mChart.getToolTip().getBackgroundPaint().setAlpha(100);

        this.invalidate();
    }
}
