/*
 * Draws a substation power curve as a filled area chart on an Android view, using the XCL-Charts
 * library. A ChartEntity supplies category labels and data series. initView copies them into
 * mLabels and mDataset, works out the data range, then styles the axes and sets the y range.
 * freshView later swaps the labels, data and range but keeps that styling. The substation capacity
 * decides the y-axis ceiling, drawing is handed to the wrapped AreaChart, and a tap that hits a
 * point shows a tooltip with that point's key, label and value.
 */
package com.fenrivel.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.fenrivel.entity.ChartEntity;
import com.fenrivel.entity.DataSeries;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.AreaChart;
import org.xclcharts.chart.AreaData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.view.ChartView;

/**
 * 变电站功率折线图
 */
public class SubstationPowerChartView extends ChartView {
    private String TAG = "SubstationPowerChartView";

    /**
     * The one chart this view draws; bindChart hands it to the base view, and every method below
     * configures or renders this same instance.
     */
    private AreaChart chart = new AreaChart();

    // 分类轴标签集合
    private LinkedList<String> mLabels = new LinkedList<>();
    // 数据集合
    private LinkedList<AreaData> mDataset = new LinkedList<>();

    /**
     * Paint reused for every tooltip line; triggerClick sets its colour and size before each use.
     */
    private Paint mPaintTooltips = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 变电站容量
    private float mSubstCapacity = 0;

    /**
     * These three constructors do not call initView, so the chart has no labels, data or axis
     * styling until data is bound.
     */
    public SubstationPowerChartView(Context context) {
        super(context);
    }

    public SubstationPowerChartView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }

    public SubstationPowerChartView(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
    }

    /**
     * Stores the capacity before initView because chartRender reads mSubstCapacity when it chooses
     * the y-axis range.
     */
    public SubstationPowerChartView(float substCapacity, ChartEntity chartEntity,
                                    Context context) {
        super(context);
        mSubstCapacity = substCapacity;
        // 绑定数据源
        initView(chartEntity);
    }

    /**
     * Builds the chart in a fixed order: interaction settings and labels first, then the data,
     * which yields the y range, then rendering setup, which needs that range. chartLabels and
     * chartDataSet append without clearing, so a second call would add to the existing lists.
     */
    public void initView(ChartEntity chartEntity) {
        // 设置标题
        drawTitle(chartEntity);
        // 设置分类标签
        chartLabels(chartEntity);
        // 存储数据项中的最大值和最小值
        double[] arrTmp1 = {0D};
        // The one-element arrays act as out-parameters: chartDataSet writes the maximum into
        // arrTmp1[0] and the minimum into arrTmp2[0].
        double[] arrTmp2 = {0};

        // 投入数据源...数据项
        chartDataSet(chartEntity, arrTmp1, arrTmp2);
        // 图表渲染...
        chartRender(chartEntity, arrTmp1[0], arrTmp2[0]);
    }

    /**
     * Rebinds new data to a chart that is already styled. Labels, series and y range are rebuilt
     * from chartEntity, while the padding, colours and formatters set by chartRender stay in
     * place. A null entity leaves the chart unchanged.
     */
    public void freshView(float substCapacity, ChartEntity chartEntity) {
        if (chartEntity == null) {
            return;
        }
        mSubstCapacity = substCapacity;
        // 分类轴示例
        mLabels = new LinkedList<>();
        for (int i = 0; i < chartEntity.getLabels().size(); i++) {
            mLabels.add(chartEntity.getLabels().get(i).toString());
        }
        // 数据列
        mDataset = new LinkedList<>();

        // 最大、最小值
        double yMax = -9.999999999E09;
        // Sentinels beyond any expected reading; if no value is seen, they survive the loop and
        // are replaced by the 0 to 100 default below.
        double yMin = 9.999999999E09;

        for (int i = 0; i < chartEntity.getSeries().size(); i++) {
            DataSeries dSeries = chartEntity.getSeries().get(i);
            if (dSeries == null) {
                continue;
            }

            List<Double> dataSeries = new LinkedList<Double>();

            double yValue = 0;
            // 单个序列的最大最小值
            double sMax = -9.999999999E09;
            double sMin = 9.999999999E09;

            for (int j = 0; j < dSeries.getData().size(); j++) {
                // A null entry, or one whose text is "null", is plotted as 0 and also counts
                // toward the range, so a single gap pulls yMin down to 0.
                if (dSeries.getData().get(j) == null ||
                        dSeries.getData().get(j).toString().equals("null")) {
                    yValue = 0D;
                } else {
                    yValue = dSeries.getData().get(j);
                }

                // 更新最大最小值
                if (yValue > yMax) {
                    yMax = yValue;
                }
                if (yValue < yMin) {
                    yMin = yValue;
                }
                if (yValue > sMax) {
                    sMax = yValue;
                }
                if (yValue < sMin) {
                    sMin = yValue;
                }

                dataSeries.add(yValue);
            }

            // 设置序列属性 ①序列名 ②绑定数据值集合
            AreaData areadata = new AreaData(dSeries.getSeriesName(), dataSeries,
                    dSeries.getLineColor(), dSeries.getFillColor());

            // 设置线的外观(颜色/粗细)
            areadata.getLinePaint().setStrokeWidth(1);
            // 设置各个点标签显示...
            areadata.setDotStyle(XEnum.DotStyle.HIDE);

            mDataset.add(areadata);
        }
        // A value still at the sentinel means no series held any values, for example an entity
        // with no series or only empty ones.
        if (yMax == -9.999999999E09) {
            yMax = 100D;
        }
        if (yMin == 9.999999999E09) {
            yMin = 0D;
        }

        chart.setCategories(mLabels);
        chart.setDataSource(mDataset);

        // 设置y轴最大值
        if (mSubstCapacity > 0 && yMax < mSubstCapacity) {
            // Peak below capacity: the axis spans 0 to the capacity, e.g. capacity 200 with peak
            // 83 gives 0 to 200 in steps of 20.
            yMax = mSubstCapacity;
            yMin = 0;
        } else if (mSubstCapacity > 0 && yMax >= mSubstCapacity) {
            // Peak at or above capacity: add 20% headroom and round up to a multiple of 10, e.g.
            // peak 83 with capacity 50 gives 99.6, truncated to 99, then 100; yMin stays the data
            // minimum. With capacity 0 or less neither branch runs, and the axis fits the data
            // exactly.
            yMax *= 1.2;
            long L = (long) yMax;

            if (L % 10 != 0) {
                yMax = L + (10 - L % 10);
            } else {
                yMax = L;
            }
        }
        // 设置y轴标签范围
        chart.getDataAxis().setAxisMax(yMax);
        chart.getDataAxis().setAxisMin(yMin);
        // Ten equal steps between the two bounds.
        chart.getDataAxis().setAxisSteps(Math.abs(yMax - yMin) / 10);

        // Requests a redraw so render draws the new data.
        this.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes every new view size to the chart so its plot area follows the view.
        super.onSizeChanged(w, h, oldw, oldh);

        //图所占范围大小
        chart.setChartRange(w, h);
    }

    /**
     * Sets interaction and legend options. It sets no chart title, only the lower axis title. Taps
     * reach the chart through onTouchEvent and triggerClick, and the click range is widened by 5
     * so points are easier to hit.
     */
    private void drawTitle(ChartEntity chartEntity) {
        // 禁止缩放
        chart.disableScale();
        // 禁止图表移动
        chart.disablePanMode();

        //轴标题
        chart.getAxisTitle().setLowerAxisTitle("时间");
        //轴标题颜色
        chart.getAxisTitle().getLowerAxisTitlePaint().setColor(Color.WHITE);

        // 显示图例
        chart.getPlotLegend().show();
        // 字体大小
        chart.getPlotLegend().getPaint().setTextSize(24);

        //激活点击监听
        chart.ActiveListenItemClick();
        //为了让触发更灵敏，扩大点击监听范围
        chart.extPointClickRange(5);
        //显示点击焦点
        chart.showClikedFocus();
    }

    /**
     * Chart padding in pixels, converted from 50, 20, 20 and 40 dp for left, top, right and
     * bottom; the wider left and bottom margins leave room for the y tick labels and the time
     * axis.
     */
    protected int[] getBarLnDefaultSpadding() {
        int[] ltrb = new int[4];
        ltrb[0] = DensityUtil.dip2px(getContext(), 50); //left
        ltrb[1] = DensityUtil.dip2px(getContext(), 20); //top
        ltrb[2] = DensityUtil.dip2px(getContext(), 20); //right
        ltrb[3] = DensityUtil.dip2px(getContext(), 40); //bottom
        return ltrb;
    }

    /**
     * Appends each label's text to mLabels without clearing it first.
     */
    private void chartLabels(ChartEntity chartEntity) {
        for (int i = 0; i < chartEntity.getLabels().size(); i++) {
            mLabels.add(chartEntity.getLabels().get(i).toString());
        }
    }

    /**
     * Turns every non-null series into an AreaData appended to mDataset and tracks the overall
     * maximum and minimum, returned through the two arrays. Null entries and empty input follow
     * the same rules as in freshView.
     */
    private void chartDataSet(ChartEntity chartEntity, double[] arrTmp1, double[] arrTmp2) {
        // 最大、最小值
        double yMax = -9.999999999E09;
        double yMin = 9.999999999E09;

        for (int i = 0; i < chartEntity.getSeries().size(); i++) {
            DataSeries dSeries = chartEntity.getSeries().get(i);
            if (dSeries == null) {
                continue;
            }

            List<Double> dataSeries = new LinkedList<Double>();

            double yValue = 0;
            // 单个序列的最大最小值
            double sMax = -9.999999999E09;
            double sMin = 9.999999999E09;

            for (int j = 0; j < dSeries.getData().size(); j++) {
                if (dSeries.getData().get(j) == null ||
                        dSeries.getData().get(j).toString().equals("null")) {
                    yValue = 0D;
                } else {
                    yValue = dSeries.getData().get(j);
                }

                // 更新最大最小值
                if (yValue > yMax) {
                    yMax = yValue;
                }
                if (yValue < yMin) {
                    yMin = yValue;
                }
                if (yValue > sMax) {
                    sMax = yValue;
                }
                if (yValue < sMin) {
                    sMin = yValue;
                }

                dataSeries.add(yValue);
            }

            // 设置序列属性 ①序列名 ②绑定数据值集合
            AreaData areadata = new AreaData(dSeries.getSeriesName(), dataSeries,
                    dSeries.getLineColor(), dSeries.getFillColor());

            // 设置线的外观(颜色/粗细)
            areadata.getLinePaint().setStrokeWidth(1);
            // 设置各个点标签显示...
            areadata.setDotStyle(XEnum.DotStyle.HIDE);

            mDataset.add(areadata);
        }
        if (yMin == 9.999999999E09) {
            yMin = 0D;
        }
        if (yMax == -9.999999999E09) {
            yMax = 100D;
        }

        arrTmp1[0] = yMax;
        arrTmp2[0] = yMin;
    }

    /**
     * Applies padding, data, y range and all axis styling. Any exception is logged and swallowed,
     * which leaves the chart configured only up to the failing step.
     */
    private void chartRender(ChartEntity chartEntity, double yMaxValue, double yMinValue) {
        try {
            int[] ltrb = getBarLnDefaultSpadding();
            chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
            chart.setCategories(mLabels);
            chart.setDataSource(mDataset);
            //曲线平滑类型
            chart.setCrurveLineStyle(XEnum.CrurveLineStyle.BEELINE);

            // 设置y轴最大值
            if (mSubstCapacity > 0 && yMaxValue < mSubstCapacity) {
                // Same capacity rule and rounding as in freshView.
                yMaxValue = mSubstCapacity;
                yMinValue = 0;
            } else if (mSubstCapacity > 0 && yMaxValue >= mSubstCapacity) {
                yMaxValue *= 1.2;
                long L = (long) yMaxValue;

                if (L % 10 != 0) {
                    yMaxValue = L + (10 - L % 10);
                } else {
                    yMaxValue = L;
                }
            }
            // 设置y轴标签范围
            chart.getDataAxis().setAxisMax(yMaxValue);
            chart.getDataAxis().setAxisMin(yMinValue);
            chart.getDataAxis().setAxisSteps(Math.abs(yMaxValue - yMinValue) / 10);

            // 设置坐标轴线条宽度
            chart.getDataAxis().getAxisPaint().setStrokeWidth(1);
            chart.getDataAxis().getTickMarksPaint().setStrokeWidth(1);
            // 设置刻度线的长度
            chart.getDataAxis().setTickMarksLength(5);
            // 数值刻度文字大小
            chart.getDataAxis().getTickLabelPaint().setTextSize(24);
            // 刻度文字颜色
            chart.getDataAxis().getTickLabelPaint().setColor(Color.WHITE);
            // 坐标线颜色
            chart.getDataAxis().getAxisPaint().setColor(Color.WHITE);
            // 刻度线颜色
            chart.getDataAxis().getTickMarksPaint().setColor(Color.WHITE);

            // 设置分类轴刻度跳跃步级
            chart.setCateTickDrawStep(16);
            // 设置坐标轴线条宽度
            chart.getCategoryAxis().getAxisPaint().setStrokeWidth(1);
            chart.getCategoryAxis().getTickMarksPaint().setStrokeWidth(1);
            // 设置刻度线的长度
            chart.getCategoryAxis().setTickMarksLength(5);
            // 分类刻度文字大小
            chart.getCategoryAxis().getTickLabelPaint().setTextSize(24);
            // 刻度文字颜色
            chart.getCategoryAxis().getTickLabelPaint().setColor(Color.WHITE);
            // 坐标线颜色
            chart.getCategoryAxis().getAxisPaint().setColor(Color.WHITE);
            // 刻度线颜色
            chart.getCategoryAxis().getTickMarksPaint().setColor(Color.WHITE);
            //分类轴标签显示格式
            chart.getCategoryAxis().setLabelFormatter(new IFormatterTextCallBack() {
                @Override
                public String textFormatter(String value) {
                    // Expects labels in hour:minute form and shows only those on a four-hour
                    // boundary, e.g. "08:00" is kept while "08:30" and "09:00" become blank. A
                    // label without a colon, or with non-numeric parts, makes this throw.
                    String[] strs = value.split(":");
                    int hour = Integer.parseInt(strs[0]);
                    int minute = Integer.parseInt(strs[1]);
                    if (hour % 4 == 0 && minute == 0) {
                        return value;
                    }
                    return "";
                }
            });

            // Half-transparent fill (128 of 255) so that overlapping series areas stay visible.
            chart.setAreaAlpha(128);

            //格式化 Y轴刻度值标签的显示
            chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
                @Override
                public String textFormatter(String value) {
                    // Shows every y tick with one decimal place, e.g. "12.34" becomes "12.3".
                    Double tmp = Double.parseDouble(value);
                    DecimalFormat df = new DecimalFormat("#0.0");
                    String label = df.format(tmp).toString();
                    return label;
                }
            });

            chart.setAxesClosed(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void render(Canvas canvas) {
        try {
            // Drawing failures are logged and not propagated to the caller.
            chart.render(canvas);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public List<XChart> bindChart() {
        // Reports the single AreaChart to the base ChartView.
        List<XChart> lstChart = new ArrayList<XChart>();
        lstChart.add(chart);
        return lstChart;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Always returns true, so the view keeps receiving the rest of each gesture; only the
        // finger-up action triggers a click lookup.
        super.onTouchEvent(event);

        //响应在图表上的点击事件
        if (event.getAction() == MotionEvent.ACTION_UP) {
            triggerClick(event.getX(), event.getY());
        }

        return true;
    }

    //触发监听
    private void triggerClick(float x, float y) {

        // Null when the tap is not within range of any plotted point.
        PointPosition record = chart.getPositionRecord(x, y);

        if (null == record) return;


        // getDataID indexes the series and getDataChildID the point within it. This relies on
        // mDataset being the same list last passed to setDataSource, which initView and freshView
        // both ensure.
        AreaData lData = mDataset.get(record.getDataID());
        Double lValue = lData.getLinePoint().get(record.getDataChildID());

        // The focus marker is drawn at 1.5 times the point radius, e.g. radius 4 gives 6.
        float r = record.getRadius();
        //在点击处显示tooltip
        chart.showFocusPointF(record.getPosition(), r + 0.5f * r);
        chart.getFocusPaint().setStrokeWidth(3);
        chart.getFocusPaint().setColor(Color.RED);
        chart.getFocusPaint().setTextAlign(Align.CENTER);

        //设置触发原点的提示信息

        mPaintTooltips.setColor(Color.YELLOW);

        // The tooltip is placed at the tap position with three left-aligned lines: series key,
        // label and the tapped value.
        chart.getToolTip().getBackgroundPaint().setColor(Color.GRAY);
        chart.getToolTip().setCurrentXY(x, y);
        mPaintTooltips.setTextSize(24);
        chart.getToolTip().addToolTip(" Key:" + lData.getLineKey(), mPaintTooltips);
        chart.getToolTip().addToolTip(" Label:" + lData.getLabel(), mPaintTooltips);
        chart.getToolTip().addToolTip(" 值:" + Double.toString(lValue), mPaintTooltips);

        chart.getToolTip().setAlign(Align.LEFT);

        // Redraws so the focus marker and tooltip appear.
        this.invalidate();
    }
}
