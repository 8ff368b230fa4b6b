/*
 * Shows substation energy as bar charts, keeping one BarChart per period type (Day, Month, Year,
 * Total) and pointing mCurChart at the one the date type names. Loading runs drawTitle, then
 * chartLabels and chartDataSet to fill the shared mLabels and mBarDataset lists and find the data
 * range, then chartRender to give those lists and a scaled Y axis to the current chart. render and
 * bindChart act only on mCurChart. Lifting a finger runs triggerClick, which looks up the touched
 * bar and shows its series name and value as a tooltip.
 */
package com.fenrivel.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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

import org.xclcharts.chart.BarChart;
import org.xclcharts.chart.BarData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.renderer.AxisChart;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.line.PlotDot;
import org.xclcharts.view.ChartView;

/**
 * 电站电能图
 */
public class SubstationEnergyChartView extends ChartView {
	
	private String TAG = "SubstationEnergyChartView";
	
	/**
	 * 天图表
	 */
	private BarChart mDayChart = new BarChart();
	
	/**
	 * 月图表
	 */
	private BarChart mMonthChart = new BarChart();
	
	/**
	 * 年图表
	 */
	private BarChart mYearChart = new BarChart();
	
	/**
	 * 总的图表
	 */
	private BarChart mTotalChart = new BarChart();
	
	/**
	 * 当前图表
	 */
	private AxisChart mCurChart = null;
	
	/**
	 * 时间类型
	 */
	private String mDateType = "Day";
	
	/**
	 * 描述
	 */
	private LinkedList<String> mLabels = new LinkedList<String>();
	
	/**
	 * 数据
	 */
	private List<BarData> mBarDataset = new LinkedList<BarData>();
	
	/**
	 * 工具提示
	 */
	private Paint mPaintToolTip = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * 点
	 */
	private PlotDot mDotToolTip = new PlotDot();
	
	/**
	 * These framework constructors leave mCurChart null, so render draws nothing until freshView
	 * or setMDateType selects a chart.
	 */
	public SubstationEnergyChartView(Context context)
	{
		super(context);
	}
	
	public SubstationEnergyChartView(Context context, AttributeSet attrs){
		super(context, attrs);
    }

    public SubstationEnergyChartView(Context context, AttributeSet attrs,
                                  int defStyle){
        super(context, attrs, defStyle);
    }
	
	/**
	 * The date type is stored before initView because initView picks the current chart from it.
	 */
	public SubstationEnergyChartView(ChartEntity chartEntity, String mDateType, Context context){
		super(context);
		this.mDateType = mDateType;
		initView(chartEntity);
	}
	
	/**
	 * 初始化视图
	 * @param chartEntity
	 * @return void
	 */
	private void initView(ChartEntity chartEntity){
		// Only these four exact, case-sensitive strings select a chart; any other value leaves
		// mCurChart null here, so drawTitle and chartRender return at once.
		if(mDateType.equals("Day")){
			mCurChart = mDayChart;
		}
		else if(mDateType.equals("Month")){
			mCurChart = mMonthChart;
		}
		else if(mDateType.equals("Year")){
			mCurChart = mYearChart;
		}
		else if(mDateType.equals("Total")){
			mCurChart = mTotalChart;
		}
		
		drawTitle(chartEntity);
		chartLabels(chartEntity);
		
		// One-element arrays let chartDataSet hand back both the largest and the smallest value;
		// both start at 0.
		double []dDataMax  = new double[]{0};
		double []dDataMin      = new double[]{0};
		
		chartDataSet(chartEntity, dDataMax, dDataMin);
		
		//绘制图表
		chartRender(chartEntity, dDataMax[0], dDataMin[0]);
	}
	
	/**
	 * 刷新视图
	 * @param mDateType
	 * @param chartEntity
	 * @return void
	 */
	public void freshView(String mDateType, ChartEntity chartEntity){
		// A null entity leaves the date type, the chart and its data as they were.
		if(chartEntity == null){
			return;
		}
		this.mDateType = mDateType;
		
		if(this.mDateType.equals("Day")){
			mCurChart = mDayChart;
		}
		else if(this.mDateType.equals("Month")){
			mCurChart = mMonthChart;
		}
		else if(this.mDateType.equals("Year")){
			mCurChart = mYearChart;
		}
		else if(this.mDateType.equals("Total")){
			mCurChart = mTotalChart;
		}
		
		drawTitle(chartEntity);
		// chartLabels and chartDataSet append rather than replace, so both lists are given new
		// instances first; otherwise the old categories and bars would stay in front of the new
		// ones.
		mLabels = null;
		mLabels = new LinkedList<String>();
		chartLabels(chartEntity);
		
		double []dDataMax  = new double[]{0};
		double []dDataMin = new double[]{0};
		
		mBarDataset = new LinkedList<BarData>();
		chartDataSet(chartEntity, dDataMax, dDataMin);
		
		//绘制图表
		chartRender(chartEntity, dDataMax[0], dDataMin[0]);
		// chartRender only configures the chart; invalidate requests the redraw that reaches
		// render.
		this.invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int width = w;
	    int height = h;
	    // Every chart gets the new size, so that a switch to another type draws at full size too.
	    mDayChart.setChartRange(width,height);
	    mMonthChart.setChartRange(width,height);
	    mYearChart.setChartRange(width,height);
	    mTotalChart.setChartRange(width,height);
	}
	
	/**
	 * 获取间隔
	 * @return int[]
	 */
	protected int[] getBarLnDefaultSpadding()
	{
		// Padding is given as left, top, right, bottom in dp and converted to pixels for this
		// screen: 50, 40, 20, 40.
		int [] ltrb = new int[]{DensityUtil.dip2px(getContext(), 50), DensityUtil.dip2px(getContext(), 40), 
								DensityUtil.dip2px(getContext(), 20), DensityUtil.dip2px(getContext(), 40)};
		return ltrb;
	}
	
	/**
	 * 绘制标题
	 * @param chartEntity
	 * @return void
	 */
	private void drawTitle(ChartEntity chartEntity){
		// Settings apply to the current chart only, so each period chart is set up when its type
		// is loaded.
		if(mCurChart == null){
			return;
		}
		
		//标题
		mCurChart.getPlotTitle().getTitlePaint().setColor(Color.BLUE);
		mCurChart.getPlotTitle().getSubtitlePaint().setColor(Color.BLUE);//设置副标题的颜色
		//key label 相关
		mCurChart.disableScale();//禁止缩放
        mCurChart.disablePanMode();//禁止滑动
        mCurChart.getAxisTitle().setLowerAxisTitle("时间");
        mCurChart.getPlotLegend().show();
        mCurChart.getPlotLegend().getPaint().setTextSize(24);
		
		//若激活点击后，开启
		mCurChart.ActiveListenItemClick();
		//扩大点击范围
		mCurChart.extPointClickRange(5);
		mCurChart.showClikedFocus();
	}
	
	/**
	 * 绘制图表
	 * @param chartEntity
	 * @param dataMax
	 * @param dataMin
	 */
	private void chartRender(ChartEntity chartEntity, double dataMax, double dataMin) {
		if(mCurChart == null){
			return;
		}
		
		try {
			// The chart is given the lists built by chartLabels and chartDataSet; freshView
			// creates new list objects and calls this again so the chart receives them.
			int[] ltrb = getBarLnDefaultSpadding();
			((BarChart)mCurChart).setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
			((BarChart)mCurChart).setDataSource(mBarDataset);
			((BarChart)mCurChart).setCategories(mLabels);
			
			// The raw range goes through ChartAxisUtil.gfGetMaxMin, whose result is read as axis
			// maximum at index 0, minimum at 1 and step at 2.
			double[] dataMaxMin = ChartAxisUtil.gfGetMaxMin(dataMax, dataMin, true);
			//Y轴
			((BarChart)mCurChart).getDataAxis().setAxisMax(dataMaxMin[0]);
			((BarChart)mCurChart).getDataAxis().setAxisMin(dataMaxMin[1]);
			((BarChart)mCurChart).getDataAxis().setAxisSteps(dataMaxMin[2]);
			
			((BarChart)mCurChart).getDataAxis().getAxisPaint().setStrokeWidth(1);
			((BarChart)mCurChart).getDataAxis().getTickMarksPaint().setStrokeWidth(1);
			((BarChart)mCurChart).getDataAxis().setTickMarksLength(5);
			((BarChart)mCurChart).getDataAxis().getTickLabelPaint().setTextSize(24);
			
			((BarChart)mCurChart).getDataAxis().setDetailModeSteps(1d);
			
			//X轴
			((BarChart)mCurChart).getCategoryAxis().getAxisPaint().setStrokeWidth(1);
			((BarChart)mCurChart).getCategoryAxis().getTickMarksPaint().setStrokeWidth(1);
			((BarChart)mCurChart).getCategoryAxis().setTickMarksLength(5);
			((BarChart)mCurChart).getCategoryAxis().getTickLabelPaint().setTextSize(24);
			
			final double step = dataMaxMin[2];
			((BarChart)mCurChart).getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
				
				@Override
				public String textFormatter(String arg0) {
					Double coord = Double.parseDouble(arg0);
					DecimalFormat decimalFormat = new DecimalFormat("#0");
					if(step < 1){
						decimalFormat=new DecimalFormat("#0.0");
					}
					return decimalFormat.format(coord).toString();
				}
			});
			
			//轴向注释标签
			((BarChart)mCurChart).getBar().setItemLabelVisible(true);
			((BarChart)mCurChart).getCategoryAxis().setLabelFormatter(new IFormatterTextCallBack() {
				
				@Override
				public String textFormatter(String arg0) {
					// mDateType is read each time a label is formatted, not when the formatter is
					// built. Labels must parse as integers in Day and Month. Day keeps every
					// fourth hour: "8" becomes "8时", "5" becomes blank.
					if(mDateType.equals("Day")){
						int i = Integer.parseInt(arg0);
						if(i == 0 || i % 4 == 0){
							return arg0 + "时";
						}
						else{
							return "";
						}
					}
					else if(mDateType.equals("Month")){
						// Month keeps day 1 and every fifth day: "1" and "15" are labelled, "7" is
						// blank. Year and Total labels pass through unchanged.
						int i = Integer.parseInt(arg0);
						if(i == 1 || i % 5 == 0){
							return arg0 + "日";
						}
						else{
							return "";
						}
					}
					return arg0;
				}
			});
			
			//标签显示格式,如果你不需要在未端显示层显示村数据，本部份代码可忽略
			((BarChart)mCurChart).setItemLabelFormatter(new IFormatterDoubleCallBack() {
				
				@Override
				public String doubleFormatter(Double doubleValue) {
					// Zero bars get no value label; others show one decimal, so 3.14 prints as
					// "3.1".
					if(doubleValue == 0){
						return "";
					}
					else{
						DecimalFormat decimalFormat=new DecimalFormat("#0.0"); //格式化小数
						return decimalFormat.format(doubleValue).toString();
					}
				}
			});
		} catch (Exception e) {
			// A failure stops the remaining settings at that point and is logged, so the chart may
			// be only partly configured.
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
		
	}

	/**
	 * 展示Chart数据集
	 * @param chartEntity
	 * @param dataMax
	 * @param dataMin
	 */
	private void chartDataSet(ChartEntity chartEntity,double []dataMax, double []dataMin){
    	// A null entity adds no bars and leaves both outputs at 0.
    	if(chartEntity == null){
    		return;
    	}
    	
    	// dMaxValue starts high and shrinks to the smallest value seen, while dMinValue starts low
    	// and grows to the largest; these starting values also mark "nothing read" later.
    	double dMaxValue = 9.999999999E09;
    	double dMinValue = -9.999999999E09;
    	double value = 0;
    	for (int i = 0; i < chartEntity.getSeries().size(); i++) {
    		DataSeries dataSeries = (DataSeries) chartEntity.getSeries().get(i);
    		//判断数据是否为空
        	if(dataSeries == null){
        		continue;
        	}
			
        	//Y轴刻度比率设置
        	double start = 9.999999999E09;
        	double end = -9.999999999E09;
        	
			List<Double> sDataValue = new LinkedList<Double>();
			for (int j = 0; j < dataSeries.getData().size(); j++) {
				// Missing points, either null or an object whose text is "null", count as 0, so
				// each series keeps one bar per position; other entries must be Double.
				if(dataSeries.getData().get(j) == null || dataSeries.getData().get(j).toString().equals("null")){
					value = 0;
				}
				else{
					value = (Double) dataSeries.getData().get(j);
				}
				
				//Y轴刻度最大最小值
				if(value > dMinValue){
					dMinValue = value;
				}
				
				if(value < dMaxValue){
					dMaxValue = value;
				}
				
				if(value > end){
					end = value;
				}
				
				if(value < start){
					start = value;
				}
				
				sDataValue.add(value);
			}
			
			// Each non-null series becomes one bar group keyed by its name and coloured by its
			// fill colour, added in series order; triggerClick indexes this list by the record's
			// data ID.
			BarData barData = new BarData(dataSeries.getSeriesName(), sDataValue, dataSeries.getFillColor());
	    	mBarDataset.add(barData);
		}
    	
    	// If no value was read (no series, or only empty ones), the starting values remain and the
    	// range falls back to 0 through 100.
    	if(dMaxValue == 9.999999999E09){
    		dMaxValue = 0d;
    	}
    	
    	if(dMinValue == -9.999999999E09){
    		dMinValue = 100d;
    	}
    	
    	// The largest value goes out as the maximum and the smallest as the minimum; for values 2,
    	// 7 and 0 that gives 7 and 0.
    	dataMax[0]  = dMinValue;
		dataMin[0]      = dMaxValue;
    }
	
	/**
	 * 获取描述
	 * @param chartEntity
	 * @return void
	 */
	private void chartLabels(ChartEntity chartEntity)
	{
		if(chartEntity == null){
			return;
		}
		
		// Each label is added as its toString text, after whatever mLabels already holds.
		for(int i=0;i < chartEntity.getLabels().size(); i++)
        {
			mLabels.add(chartEntity.getLabels().get(i).toString());
        }
    }

	@Override
	public void render(Canvas canvas) {
		try {
			 // Drawing exceptions are logged instead of propagating.
			 if(mCurChart != null){
				 mCurChart.render(canvas);
			 }
	      } catch (Exception e){
	    	  Log.e(TAG, e.toString());
	      }
	}

	@Override
	public List<XChart> bindChart() {
		// Returns null, not an empty list, while no chart is selected.
		if(mCurChart == null){
			return null;
		}
		
		List<XChart> lstCharts = new ArrayList<XChart>();
		lstCharts.add(mCurChart);
		return lstCharts;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN; only
		// the lift triggers a bar lookup.
		super.onTouchEvent(event);
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			triggerClick(event.getX(),event.getY());
		}
		return true;
	}
	
	
	private void triggerClick(float x,float y)
    {	
		if(mCurChart == null) return;
		// The record's data ID indexes a series in mBarDataset and its child ID a value within it;
		// both are checked against the current lists before use.
		BarPosition record = ((BarChart)mCurChart).getPositionRecord(x,y);
        if(null == record) return;
        if(record.getDataID() >= mBarDataset.size()) return;
        BarData  lData = mBarDataset.get(record.getDataID());
        if(record.getDataChildID() >= lData.getDataSet().size()) return;
        Double sss = (Double)lData.getDataSet().get(record.getDataChildID());
        
        ((BarChart)mCurChart).showFocusRectF(record.getRectF());
        
        ((BarChart)mCurChart).getFocusPaint().setStyle(Paint.Style.STROKE);
        ((BarChart)mCurChart).getFocusPaint().setStrokeWidth(3);
        ((BarChart)mCurChart).getFocusPaint().setColor(Color.GREEN);
        
        
      //在点击处显示tooltip
        mPaintToolTip.setColor(Color.RED);
        // The tooltip holds a rectangle marker with the series name, then the value as
        // Double.toString prints it, such as " 值:12.5".
        mDotToolTip.setDotStyle(XEnum.DotStyle.RECT);
        mPaintToolTip.setTextSize(30);
        ((BarChart)mCurChart).getToolTip().setCurrentXY(x,y);
        ((BarChart)mCurChart).getToolTip().setStyle(XEnum.DyInfoStyle.ROUNDRECT);
        ((BarChart)mCurChart).getToolTip().addToolTip(mDotToolTip, lData.getKey() , mPaintToolTip);
        ((BarChart)mCurChart).getToolTip().addToolTip(" 值:"+Double.toString(sss), mPaintToolTip);
        ((BarChart)mCurChart).getToolTip().getBackgroundPaint().setAlpha(100);
        
		// Redraws so the focus rectangle and tooltip appear.
		this.invalidate();
    }

	public String getMDateType() {
		return mDateType;
	}

	public void setMDateType(String mDateType) {
		this.mDateType = mDateType;
		
		// Only the chart is switched; nothing is reloaded or redrawn, so the chart shows whatever
		// it was last given, and an unknown type keeps the previous chart.
		if(mDateType.equals("Day")){
    		mCurChart = mDayChart;
    	}
    	else if(mDateType.equals("Month")){
    		mCurChart = mMonthChart;
    	}
    	else if(mDateType.equals("Year")){
    		mCurChart = mYearChart;
    	}
    	else if (mDateType.equals("Total")) {
    		mCurChart = mTotalChart;
		}
	}
}
