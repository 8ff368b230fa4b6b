/*
 * Draws any number of data series on one LineChart against labels in hour:minute form. initView
 * builds the labels and one LineData per series, then sets padding, axes and formatters once,
 * taking the Y range from the entity's totals. freshView rebuilds the labels, series and Y range
 * from the data itself without redoing the styling. Each series' own max and min are written into
 * its legend name. The step field, set along with the Y range, decides whether value labels show a
 * decimal, and a tap near a point redraws the chart.
 */
package com.fenrivel.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.fenrivel.entity.ChartEntity;
import com.fenrivel.entity.DataSeries;
import com.fenrivel.util.ChartAxisUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.view.ChartView;

public class MeasurePointChartView extends ChartView {

	private String TAG = "MeasurePointChartView";
	private String mDateType ="Day";
	/**
	 * Integer part of the current Y step; the value-axis formatter reads it when labels are drawn.
	 */
	private long step = 0;
	private LineChart chart = new LineChart();
	// 标签集合
	private LinkedList<String> mLabels = new LinkedList<String>();
	private LinkedList<LineData> mDataset = new LinkedList<LineData>();
	private Paint mPaintTooltips = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MeasurePointChartView(Context context) {
		super(context);
	}

	public MeasurePointChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeasurePointChartView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MeasurePointChartView(ChartEntity chartEntity,Context context) {
		super(context);
		initView(chartEntity);
	}
	
	public MeasurePointChartView(ChartEntity chartEntity,String dateType,Context context) {
		super(context);
		mDateType = dateType;
		initView(chartEntity);
	}

	public void initView(ChartEntity chartEntity) {
		drawTitle(chartEntity);
		chartLabels(chartEntity);
		chartDataSet(chartEntity);
		// The Y range here comes from the entity's totals, not from the values scanned in
		// chartDataSet.
		chartRender(chartEntity,chartEntity.getTotalMaxData(),chartEntity.getTotalMinData());
	}
	
	/**
	 * 刷新图表
	 * @param chartEntity
	 */
	public void freshView(ChartEntity chartEntity){
		if(chartEntity==null){
			return;
		}
		// Rebuilt rather than appended to, so old labels and series do not carry over.
		mLabels = new LinkedList<String>();
		for (int i = 0; i < chartEntity.getLabels().size(); i++) {
			mLabels.add(chartEntity.getLabels().get(i).toString());
		}

		Double tempData = 0.0;

		mDataset = new LinkedList<LineData>();
		// max and min restart for each series. totalMax and totalMin gather the range of all
		// series, and that range sets the Y axis below.
		double max=-9999999999.0;
		double min=9999999999.0;
		double totalMax=-9999999999.0;
		double totalMin=9999999999.0;
		for (int i = 0; i < chartEntity.getSeries().size(); i++) {
			DataSeries dataSeries = chartEntity.getSeries().get(i);
			// A null series is skipped and gets no line or legend entry.
			if (dataSeries == null) {
				continue;
			}

			LinkedList<Double> series = new LinkedList<Double>();
			max=-9999999999.0;
			min=9999999999.0;
			for (int k = 0; k < dataSeries.getData().size(); k++) {
				tempData = dataSeries.getData().get(k);
				// Null points are kept in the series but ignored for every max and min.
				if(tempData!=null&&!tempData.toString().equals("null")){
					if (tempData > max) {
						max = tempData;
					}
					if (tempData < min) {
						min = tempData;
					}
					totalMax = Math.max(totalMax, tempData);
					totalMin = Math.min(totalMin, tempData);
				}
				series.add(tempData);
			}
			// A series with no non-null value shows 0.0 for both values in its legend. Example:
			// data 2.0, null, 5.5 gives the name suffix 最大值:5.5 最小值:2.0.
			if(max==-9999999999.0){
				max=0.0;
			}
			if(min==9999999999.0){
				min=0.0;
			}
			LineData lineData = new LineData(dataSeries.getSeriesName()+"  "+"最大值:"+Double.toString(max)+" "+"最小值:"+Double.toString(min), series,
					dataSeries.getLineColor());
			lineData.getLinePaint().setStrokeWidth(2);
			lineData.setDotStyle(XEnum.DotStyle.HIDE);
			mDataset.add(lineData);

		}
		
		chart.setCategories(mLabels);
		chart.setDataSource(mDataset);
		// When no value was found at all, the range falls back to the last processed series' 0.0
		// and 0.0, or to the start values if no series was processed.
		if(totalMax!=-9999999999.0){
			max=totalMax;
			min=totalMin;
		}
		double[] nums=ChartAxisUtil.gfGetMaxMin(max,min,true);
		chart.getDataAxis().setAxisMax(nums[0]);
		chart.getDataAxis().setAxisMin(nums[1]);
		chart.getDataAxis().setAxisSteps(nums[2]);
		// The cast truncates: a step of 0.5 gives 0, so labels get one decimal, while a step of
		// 2.0 gives 2 and whole numbers.
		step = (long) nums[2];
		invalidate();
	}

	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		chart.setChartRange(w, h);
	}

	private void drawTitle(ChartEntity chartEntity) {
		chart.disableScale();
		chart.disablePanMode();
		
		chart.getAxisTitle().setLowerAxisTitle("时间");
		chart.getPlotLegend().show();
		chart.getPlotLegend().getPaint().setTextSize(18);

		// Sets up the point hit testing that triggerClick relies on.
		chart.ActiveListenItemClick();
		chart.extPointClickRange(5);
		// 显示点击焦点
		chart.showClikedFocus();
	}

	protected int[] getBarLnDefaultSpadding() {

		int[] padding = new int[4];
		// Values are given in dp and converted to pixels for the screen density.
		padding[0] = DensityUtil.dip2px(getContext(), 40); // left
		padding[1] = DensityUtil.dip2px(getContext(), 20); // top
		padding[2] = DensityUtil.dip2px(getContext(), 20); // right
		padding[3] = DensityUtil.dip2px(getContext(), 40); // bottom
		return padding;

	}
	
	/**
	 * 标签显示
	 */
	private void chartLabels(ChartEntity chartEntity) {
		// Appends to mLabels; freshView replaces the list instead of calling this.
		for (int i = 0; i < chartEntity.getLabels().size(); i++) {
			mLabels.add(chartEntity.getLabels().get(i).toString());
		}
	}

	/**
	 * 数据显示
	 */
	private void chartDataSet(ChartEntity chartEntity) {
		Double tempData = 0.0;

		for (int i = 0; i < chartEntity.getSeries().size(); i++) {
			DataSeries dataSeries = chartEntity.getSeries().get(i);
			if (dataSeries == null) {
				continue;
			}

			LinkedList<Double> series = new LinkedList<Double>();

			// The same per-series scan as freshView, but without totals, because initView takes
			// the Y range from the entity.
			double max=-9999999999.0;
			double min=9999999999.0;
			LineData lineData;
			for (int k = 0; k < dataSeries.getData().size(); k++) {
				tempData = dataSeries.getData().get(k);
				if(tempData!=null&&!tempData.toString().equals("null")){
					if (tempData > max) {
						max = tempData;
					}
					if (tempData < min) {
						min = tempData;
					}
				}
				series.add(tempData);
			}
			if(max==-9999999999.0){
				max=0.0;
			}
			if(min==9999999999.0){
				min=0.0;
			}
			lineData = new LineData(dataSeries.getSeriesName()+"  "+"最大值:"+Double.toString(max)+" "+"最小值:"+Double.toString(min), series,
					dataSeries.getLineColor());

			lineData.getLinePaint().setStrokeWidth(2);
			lineData.setDotStyle(XEnum.DotStyle.HIDE);

			mDataset.add(lineData);
		}

	}

	/**
	 * 设置chart各种属性
	 */
	private void chartRender(ChartEntity chartEntity,double maxData,double minData) {
		try {
			// 设置绘图区默认缩进px值,留置空间显示Axis,Axistitle....
			int[] ltrb = getBarLnDefaultSpadding();
			chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);

			
			
			/**设置标签、数据源及Y轴范围*/
			chart.setCategories(mLabels);
			chart.setDataSource(mDataset);
			double[] nums=ChartAxisUtil.gfGetMaxMin(maxData,minData,true);
			chart.getDataAxis().setAxisMax(nums[0]);
			chart.getDataAxis().setAxisMin(nums[1]);
			chart.getDataAxis().setAxisSteps(nums[2]);
			step = (long) nums[2];
	
			chart.getDataAxis().getAxisPaint().setStrokeWidth(1);
			chart.getDataAxis().getTickMarksPaint().setStrokeWidth(1);
			chart.getDataAxis().setTickMarksLength(5);
			chart.getDataAxis().getTickLabelPaint().setTextSize(18);
			//x轴标签的显示（单位间隔）
			chart.setCateTickDrawStep(16);
			
			//x轴
			CategoryAxis categoryAxis = chart.getCategoryAxis();
			categoryAxis.getAxisPaint().setStrokeWidth(1);
			categoryAxis.getTickMarksPaint().setStrokeWidth(1);
			categoryAxis.setTickMarksLength(5);
			categoryAxis.getTickLabelPaint().setTextSize(18);
			// Expects labels of the form h:m and shows only those on a whole hour divisible by 4.
			// For example, 08:00 and 12:00 show, while 09:00 and 08:30 are blank. A label without
			// a colon, or with non-numeric parts, throws.
			categoryAxis.setLabelFormatter(new IFormatterTextCallBack(){

				@Override
				public String textFormatter(String value) {
					
					String[] temp = value.split(":");
					int hour = Integer.parseInt(temp[0]);
					int min = Integer.parseInt(temp[1]);
					if(hour%4==0&&min==0){
						return value;
					}else{
						return "";
					}
					
				}
				
			});
			
			/** 设置左轴标签的文字显示 */
			chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack(){

				  @Override
				  public String textFormatter(String value) {
					   Double val = Double.parseDouble(value);
					   DecimalFormat df = new DecimalFormat("#0");//将取得的新的数据的位数不够的用0补充
					   // step is read each time a label is formatted, so a range change from
					   // freshView takes effect on the next draw.
					   if (step<1) {
						   df = new DecimalFormat("#0.0");//步长小于1时保留一位小数
					   }
					   
					   return df.format(val).toString();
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

			chart.render(canvas);

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}

	@Override
	public List<XChart> bindChart() {
		List<XChart> charts = new ArrayList<XChart>();
		charts.add(chart);
		return charts;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true, so this view consumes every touch; only the release is treated as a
		// click.
		super.onTouchEvent(event);
		// 响应点击事件
		if (event.getAction() == MotionEvent.ACTION_UP) {
			triggerClick(event.getX(), event.getY());
		}
		return true;
	}
	
	private void triggerClick(float x, float y) {
		// A null record means no point lies near the touch, so nothing is redrawn; otherwise
		// invalidating lets the clicked focus enabled in drawTitle appear.
		if (null == chart.getPositionRecord(x, y)) {
			return;
		}

		// 刷新图布
		this.invalidate();
	}
	
	/*Getter and Setter*/
	public String getMDateType() {
		return mDateType;
	}

	public void setMDateType(String dateType) {
		this.mDateType = dateType;
	}

	

}
