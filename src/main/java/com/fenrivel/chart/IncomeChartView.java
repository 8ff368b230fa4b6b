package com.fenrivel.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import com.fenrivel.entity.IncomeEntity;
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
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.view.ChartView;

/**
 * 
 * 收益图
 * 
 */
public class IncomeChartView extends ChartView implements IFormatterTextCallBack {
	private String TAG = "IncomeChartView";
	/**
	 * Running position used by textFormatter to decide which day labels to show; it is reset to 0
	 * in renderLineAxisA before the category axis is formatted again.
	 */
	private int mLabelsCount = 0;
	private LinkedList<String> mLabels = new LinkedList<String>();
	private LinkedList<LineData> mDatasetA = new LinkedList<LineData>();
	private LinkedList<LineData> mDatasetB = new LinkedList<LineData>();
	private LineChart chartA = new LineChart();
	private LineChart chartB = new LineChart();
	/**
	 * Value ranges set by chartPoleValue: the YA* fields come from generated energy for the left
	 * axis and the YB* fields from money for the right axis; both render methods read them, so
	 * they must be set before chartARender and chartBRender run.
	 */
	double YAMax;
	double YAMin;
	double YBMax;
	double YBMin;

	/**
	 * These three constructors configure neither chart, so no data appears until initView is
	 * called.
	 */
	public IncomeChartView(Context context) {
		super(context);
	}

	public IncomeChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IncomeChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IncomeChartView(ArrayList<IncomeEntity> entities, Context context) {
		super(context);
		initView(entities);
	}

	/**
	 * 构造函数
	 * 两个图表，左右两个y轴的范围分别根据各自的最大值最小值取
	 * @param entities
	 * @param dateType
	 * @param context
	 */
	public IncomeChartView(ArrayList<IncomeEntity> entities, String dateType,
			Context context) {
		super(context);
		initView(entities);
	}

	/**
	 * 初始化图表
	 * @param entities
	 */
	public void initView(ArrayList<IncomeEntity> entities) {
		// chartPoleValue fills the range fields that the two render calls read, and the labels and
		// datasets must exist before they are attached to the charts.
		drawTitle();
		chartLabels(entities);
		chartDataSet(entities);
		chartPoleValue(entities);
		chartARender();
		chartBRender();
	}

	/**
	 * 刷新图表
	 * @param entities
	 */
	public void freshView(ArrayList<IncomeEntity> entities) {
		// With an empty list only the four range fields are zeroed; the previous labels and
		// datasets stay attached while both charts are reconfigured and redrawn.
		if (entities.size() == 0) {
			YAMax = 0.0;
			YAMin = 0.0;
			YBMax = 0.0;
			YBMin = 0.0;
		} else {
			// Fresh lists are needed because chartLabels and chartDataSet append rather than
			// replace.
			mLabels = new LinkedList<String>();
			mDatasetA = new LinkedList<LineData>();
			mDatasetB = new LinkedList<LineData>();
			chartLabels(entities);
			chartDataSet(entities);
			chartPoleValue(entities);
		}

		chartARender();
		chartBRender();
		invalidate();
	}

	/**
	 * 保存两个坐标轴的最大值最小值
	 * @param entities
	 */
	private void chartPoleValue(ArrayList<IncomeEntity> entities) {
		// The start values lie outside the readings, so the first entity replaces them; with an
		// empty list the fields keep these values. Example: energies 3.0, 7.5 and 5.2 give YAMax
		// 7.5 and YAMin 3.0.
		double min = 9999999999.0;
		double max = -9999999999.0;
		double Bmin = 9999999999.0;
		double Bmax = -9999999999.0;

		for (int i = 0; i < entities.size(); i++) {
			double A = entities.get(i).getGenEnergy();
			if (A > max) {
				max = A;
			}
			if (A < min) {
				min = A;
			}
			double B = entities.get(i).getMoney();
			if (B > Bmax) {
				Bmax = B;
			}
			if (B < Bmin) {
				Bmin = B;
			}
		}
		YAMax = max;
		YAMin = min;
		YBMax = Bmax;
		YBMin = Bmin;

	}

	/**
	 * 尺寸变化时更新图表范围
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Both charts get the full view size, so their plot areas overlap.
		chartA.setChartRange(w, h);
		chartB.setChartRange(w, h);
	}

	/**
	 * 设置标题与图例
	 */
	private void drawTitle() {
		// 禁用缩放与平移
		chartA.disableScale();
		chartA.disablePanMode();
		// 禁用缩放与平移
		chartB.disableScale();
		chartB.disablePanMode();

		chartA.getAxisTitle().setLowerAxisTitle("时间");
		chartA.getAxisTitle().setLeftAxisTitle("发电量（kWh）");
		// The left title uses the energy line's red and the right title uses the money line's
		// green, which ties each axis to its series.
		chartA.getAxisTitle().getLeftAxisTitlePaint().setColor(Color.rgb(234, 83, 71));
		chartB.getAxisTitle().setRightAxisTitle("收益（元）");
		chartB.getAxisTitle().getRightAxisTitlePaint().setColor(Color.rgb(75, 166, 51));

		chartA.getPlotLegend().show();
		chartA.getPlotLegend().getPaint().setTextSize(18);

	}

	

	/**
	 * x轴类别（时间 最后的在前面）
	 * @param entities
	 */
	private void chartLabels(ArrayList<IncomeEntity> entities) {
		// Reads from the end: for three entities the labels come from indices 2, 1 and 0, the same
		// order chartDataSet uses for the points.
		for (int i = 0; i < entities.size(); i++) {
			mLabels.add(entities.get(entities.size() - i - 1).getDate());
		}
	}

	/**
	 * 图标对应数据
	 * @param entities
	 */
	private void chartDataSet(ArrayList<IncomeEntity> entities) {
		LinkedList<Double> SeriesA = new LinkedList<Double>();
		LinkedList<Double> SeriesB = new LinkedList<Double>();
		for (int i = 0; i < entities.size(); i++) {
			// Uses the same reversed index as chartLabels, so each point stays under its own
			// label.
			SeriesA.add(entities.get(entities.size() - i - 1).getGenEnergy());
			SeriesB.add(entities.get(entities.size() - i - 1).getMoney());
		}

		LineData lineDataA = new LineData("发电量", SeriesA, Color.rgb(234, 83, 71));
		lineDataA.setDotStyle(XEnum.DotStyle.HIDE);
		
		// The real money line has an empty name, so chartB's legend shows no text for it; its
		// color is set after construction.
		LineData lineDataB = new LineData("", SeriesB, 0);
		lineDataB.setLineColor(Color.rgb(75, 166, 51));
		lineDataB.setDotStyle(XEnum.DotStyle.HIDE);
		
		//为了使图中的“收益”图例正常显示”收益“
		LinkedList<Double> legend = new LinkedList<Double>();
		legend.add(0.0);
		LineData lineDataB1 = new LineData("收益",legend, Color.rgb(75, 166, 51));
		lineDataB1.setDotStyle(XEnum.DotStyle.HIDE);
		

		mDatasetA.add(lineDataA);
		// The one-point placeholder sits in chartA's dataset, so chartA's legend lists both the
		// energy and money entries in their line colors.
		mDatasetA .add(lineDataB1);
		mDatasetB.add(lineDataB);
		
	}

	/**
	 * 设置图形
	 */
	private void chartARender() {

		try {

			// Both charts get identical padding, so their plot areas, and therefore the overlaid
			// lines, line up.
			int[] ltrb = getBarLnDefaultSpadding();
			chartA.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);

			renderLineAxisA();
			chartA.getPlotLegend().show();
			chartA.getPlotLegend().setType(XEnum.LegendType.COLUMN);
			chartA.getPlotLegend().setVerticalAlign(XEnum.VerticalAlign.TOP);
			chartA.getPlotLegend().setHorizontalAlign(
					XEnum.HorizontalAlign.LEFT);
			chartA.getPlotLegend().hideBackground();
		} catch (Exception e) {
			// Setup errors are only logged; the chart keeps whatever settings were applied before
			// the failure.
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * 设置左坐标轴
	 */
	private void renderLineAxisA() {

		
		chartA.setCategories(mLabels);
		// Reset before textFormatter runs over the labels again; without it the thinning would
		// continue from the previous pass's count.
		mLabelsCount=0;
		chartA.setDataSource(mDatasetA);
		//Y轴在左侧
		chartA.setDataAxisPosition(XEnum.DataAxisPosition.LEFT);
		DataAxis dataAxis=chartA.getDataAxis();
		//计算数值范围
		double[] nums=ChartAxisUtil.gfGetMaxMin(YAMax,YAMin,true);
		// The helper's result is read as axis maximum, minimum and step, in that order.
		dataAxis.setAxisMax(nums[0]);
		dataAxis.setAxisMin(nums[1]);
		dataAxis.setAxisSteps(nums[2]);
		chartA.getDataAxis().setLabelFormatter(new IFormatterTextCallBack(){

			  @Override
			  public String textFormatter(String value) {
			   // Formats each value-axis label to one decimal: "12" becomes 12.0 and "3.46"
			   // becomes 3.5.
			   Double val = Double.parseDouble(value);
			   DecimalFormat df = new DecimalFormat("#0.0");//将取得的新的数据的位数不够的用0补充
			   return df.format(val).toString();
			  }
			   
			 });
		chartA.setCateTickDrawStep(1);
		CategoryAxis categoryAxis=chartA.getCategoryAxis();
		categoryAxis.getAxisPaint().setStrokeWidth(1);
		categoryAxis.getTickMarksPaint().setStrokeWidth(1);
		categoryAxis.setTickMarksLength(5);
		categoryAxis.getTickLabelPaint().setTextSize(18);
		categoryAxis.getTickLabelPaint().setTextAlign(Paint.Align.RIGHT);
		categoryAxis.setTickLabelRotateAngle(-60);
		// Category labels pass through this class's textFormatter.
		categoryAxis.setLabelFormatter(this);
		
		//显示水平网格线
		chartA.getPlotGrid().showHorizontalLines();
		chartA.getPlotGrid().showEvenRowBgColor();
		chartA.getPlotGrid().showOddRowBgColor();
		chartA.setLineAxisIntersectVisible(true);
		
	}
	
	/**
	 * 设置右坐标轴
	 */
	private void chartBRender() {
		try {

			int[] ltrb = getBarLnDefaultSpadding();
			chartB.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);

			renderLineAxisB();
			chartB.getPlotLegend().show();
			chartB.getPlotLegend().setType(XEnum.LegendType.COLUMN);
			chartB.getPlotLegend().setVerticalAlign(XEnum.VerticalAlign.TOP);
			chartB.getPlotLegend().setHorizontalAlign(
					XEnum.HorizontalAlign.LEFT);
			chartB.getPlotLegend().hideBackground();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	
	private void renderLineAxisB() {

		// 设置X轴刻度的说明（不显示）
		chartB.setCategories(mLabels);
		// chartB still gets the same categories, so its points use the same horizontal slots as
		// chartA's.
		chartB.getCategoryAxis().hide();
		
		chartB.setDataSource(mDatasetB);
		//Y轴在右侧
		chartB.setDataAxisPosition(XEnum.DataAxisPosition.RIGHT);

		DataAxis dataAxis=chartB.getDataAxis();
		//计算数值范围
		double[] nums=ChartAxisUtil.gfGetMaxMin(YBMax,YBMin,true);
		dataAxis.setAxisMax(nums[0]);
		dataAxis.setAxisMin(nums[1]);
		dataAxis.setAxisSteps(nums[2]);
		chartB.getDataAxis().setLabelFormatter(new IFormatterTextCallBack(){

			  @Override
			  public String textFormatter(String value) {
			   Double val = Double.parseDouble(value);
			   DecimalFormat df = new DecimalFormat("#0.0");//将取得的新的数据的位数不够的用0补充
			   return df.format(val).toString();
			  }
			   
			 });
		
		
		// These settings go to chartA's category axis, not chartB's hidden one, and repeat those
		// from renderLineAxisA apart from rotation and alignment.
		CategoryAxis categoryAxis=chartA.getCategoryAxis();
		categoryAxis.getAxisPaint().setStrokeWidth(1);
		categoryAxis.getTickMarksPaint().setStrokeWidth(1);
		categoryAxis.setTickMarksLength(5);
		categoryAxis.getTickLabelPaint().setTextSize(18);
		categoryAxis.setLabelFormatter(this);
		chartB.setLineAxisIntersectVisible(true);
		
		chartB.getDataAxis().setHorizontalTickAlign(Paint.Align.RIGHT);
		chartB.getDataAxis().getTickLabelPaint().setTextAlign(Paint.Align.LEFT);
	}
	
	

	protected int[] getBarLnDefaultSpadding() {
		int[] ltrb = new int[4];
		// Margins are given in dp and converted to pixels for the current screen density.
		ltrb[0] = DensityUtil.dip2px(getContext(), 50);// left
		ltrb[1] = DensityUtil.dip2px(getContext(), 10);// top
		ltrb[2] = DensityUtil.dip2px(getContext(), 50);// right
		ltrb[3] = DensityUtil.dip2px(getContext(), 75);// bottom
		return ltrb;
	}

	@Override
	public void render(Canvas canvas) {
		try {
			// chartA is drawn first, so chartB's money line and right axis paint over it; an
			// exception in chartA also skips chartB for that frame.
			chartA.render(canvas);
			chartB.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public List<XChart> bindChart() {
		List<XChart> xcharts = new ArrayList<XChart>();
		xcharts.add(chartA);
		xcharts.add(chartB);
		return xcharts;
	}

	/**
	 * 长度为4或7的标签原样显示；
	 * 长度为10的日标签在超过12个时每隔三个显示一个（最后一个总显示）；
	 * 其余标签不显示
	 */
	@Override
	public String textFormatter(String value) {
		// Day labels (length 10) are thinned only when there are 13 or more. The counter shows
		// positions 0, 3, 6 and so on, and it hides the rest through the default branch. The
		// position equal to size-1 is always shown and then resets the counter. With 14 labels,
		// positions 0, 3, 6, 9, 12 and 13 show. The counting assumes one call per label, in order.
		String label = value;
		int length = label.length();
		switch(length)
		{
		case 4:
			break;
		case 7:
			break;
		case 10:
			if(mLabels.size()<13){
				break;
			}else{
				if (mLabelsCount == mLabels.size()-1) {
					mLabelsCount = 0;
					break;
				}
				if (mLabelsCount%3 == 0) {
					mLabelsCount++;
					break;
				}
			}
			// 不满足条件时按其余标签处理
		default:
			// Any other length, and any day label skipped above, is blanked and still advances the
			// counter.
			label = "";
			mLabelsCount++;
			break;
		}
		return label;
	}

}
