/*
 * Shows a chosen substation's energy totals for a day, month, year or multi-year span, with a
 * chart and a headline value. Tapping a period button or confirming the date-picker dialog updates
 * mDateType and mSelDate and then calls loadSubstEnergyData. That starts loadEnergyDataAsyncTask,
 * whose result is parsed into energyEntity and drawn by freshPageData. Substation changes arrive
 * through notifySubst or the event bus and reload with the current period and date. The share area
 * captures the screen, draws the substation name across the status-bar strip, and hands the image
 * to ActivityCaptureShare.
 */
package com.fenrivel.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.activity.ActivityCaptureShare;
import com.fenrivel.base.KEBaseFragment;
import com.fenrivel.chart.SubstationEnergyChartView;
import com.fenrivel.entity.ShareEntity;
import com.fenrivel.entity.SubstEnergyEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.widget.mydatetimepicker.DateTimeNumbericAdapter;
import com.fenrivel.widget.mydatetimepicker.OnWheelChangedListener;
import com.fenrivel.widget.mydatetimepicker.WheelView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FragmentSubstEnergy extends KEBaseFragment implements View.OnClickListener
{
	public static String TAG= FragmentSubstEnergy.class.getSimpleName();
	
	/**
	 * Stays -1 until onViewCreated reads the app's current substation; loadSubstEnergyData refuses
	 * any negative id, so nothing loads before then.
	 */
	private int mCurSubstId=-1;
	
	private LinearLayout chartLayout;
	
	private LinearLayout loadingLayout;
	
	private Button buttonDay;
	
	private Button buttonMonth;
	
	private Button buttonYear;
	
	private Button buttonTotal;
	
	private Button buttonDateTime;
	
	/**
	 * One of "Day", "Month", "Year" or "Total". It is sent to the server, decides which wheels the
	 * picker hides and how the date button is labelled, and is passed to the chart.
	 */
	private String mDateType = "Day";
	
	/**
	 * Always held as yyyy-MM-dd, because the picker parses it with that pattern and it is sent
	 * unchanged as the request's date argument.
	 */
	private String mSelDate = "2014-01-01";
	
	private TextView dateTimeText;
	
	private TextView aheadView;
	
	private TextView valueView;
	
	private SubstEnergyEntity energyEntity;
	
	private SubstationEnergyChartView substEnergyChartView = null;
	
	private WheelView yearWheel;

    private DateTimeNumbericAdapter yearAdapter;
    
    private WheelView monthWheel;

    private DateTimeNumbericAdapter monthAdapter;
    
    private WheelView dayWheel;

    private DateTimeNumbericAdapter dayAdapter;
    
    /**
     * Labels read from R.array.datetype; indices 0, 1 and 2 are passed to setTextType for the
     * year, month and day adapters, so the array needs at least three entries.
     */
    private String[] dateType;
    
    private Dialog mDatePickDialog;
	
	/**
	 * Keeps a second picker from opening while one is showing; it is cleared by both dialog
	 * buttons and by the dismiss listener.
	 */
	boolean mDatePickDialogShowFlag = false;
	
	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle)
	{
		View ourView = paramLayoutInflater.inflate(R.layout.fragment_substenergy, 
				paramViewGroup, false);
		
		// Registration here is paired with the unregister in onDestroy, so eventBus_SubstChanged
		// receives events for the fragment's whole life.
		EventBus.getDefault().register(this);
		
		return ourView;
	}
	
	@Override
	public void onViewCreated(View paramView, Bundle paramBundle)
	{
		super.onViewCreated(paramView, paramBundle);
		// The id has to be read before initView, because initView starts the first load right
		// away.
		this.mCurSubstId = FenriVelApp.getCurSubstId();
		
		this.initView();
	}
	
	/**
	 * Must run only after the view exists, since every lookup goes through getView(). It starts in
	 * Day mode with today's date, matching the defaults of mDateType and the selected Day button,
	 * and then issues the first load.
	 */
	protected void initView() 
	{
		buttonDay = (Button) this.getView().findViewById(R.id.fragment_substenergy_day_btn);
		buttonDay.setOnClickListener(this);

		buttonMonth = (Button) this.getView().findViewById(R.id.fragment_substenergy_month_btn);
		buttonMonth.setOnClickListener(this);

		buttonYear = (Button) this.getView().findViewById(R.id.fragment_substenergy_year_btn);
		buttonYear.setOnClickListener(this);

		buttonTotal = (Button) this.getView().findViewById(R.id.fragment_substenergy_total_btn);
		buttonTotal.setOnClickListener(this);
		
		buttonDay.setSelected(true);
		
		LinearLayout layout = (LinearLayout) this.getView().findViewById(R.id.substation_energy_share_layout);
		layout.setOnClickListener(this);
		
		buttonDateTime = (Button) this.getView().findViewById(R.id.fragment_substenergy_datesel);
		buttonDateTime.setOnClickListener(this);
		
		dateTimeText = (TextView) this.getView().findViewById(R.id.fragment_substenergy_datetip);

		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		
		mSelDate = formatter.format(date);
		
		// Date.getYear() counts from 1900 and getMonth() is zero-based, hence the +1900 and +1
		// corrections used throughout this class.
		String dateStr = String.format("%04d年%02d月%02d日",1900+date.getYear(),date.getMonth() +1 ,date.getDate());
		buttonDateTime.setText(dateStr);
		
		aheadView = (TextView)this.getView().findViewById(R.id.fragment_substenergy_aheadname);
		valueView = (TextView)this.getView().findViewById(R.id.fragment_substenergy_aheadvalue);
		aheadView.setText("当日电量(kWh)");
		valueView.setText("0.00");
		
		chartLayout = (LinearLayout)this.getView().findViewById(R.id.fragment_substenergy_chart_layout);
		loadingLayout = (LinearLayout)this.getView().findViewById(R.id.fragment_substenergy_chart_progressbar);
		
		this.loadSubstEnergyData(mCurSubstId,mDateType,mSelDate);
	}
	
	public void loadSubstEnergyData(int substId,String dateType,String selDate)
	{
		// A negative id, or a null or empty period or date, returns without any request, leaving
		// the loading overlay and buttons untouched.
		if((substId < 0) ||
			(dateType ==null) || (selDate ==null) ||
			(dateType.equals("")) ||(selDate.equals("")))
			return;
		
		try
		{
			// On API 11 and later the task goes to the thread pool, so loads run in parallel
			// instead of queuing. When several overlap, whichever finishes last decides
			// energyEntity.
			if(FenriVelCommon.GetAndroidSDKVersion() < 11 )
				new loadEnergyDataAsyncTask().execute(Integer.toString(substId),dateType,selDate);
			else
				new loadEnergyDataAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,Integer.toString(substId),dateType,selDate);
		}
		catch(Exception ex)
		{
			Log.i(TAG,ex.getMessage());
		}
	}
	
	public void notifySubst()
	{
		this.mCurSubstId = FenriVelApp.getCurSubstId();
		this.loadSubstEnergyData(mCurSubstId,mDateType,mSelDate);
	}
	
	/**
	 * Arguments are substation id, period type and date, in that order. onPreExecute shows the
	 * overlay and disables the period and date buttons so no new selection starts mid-load;
	 * onPostExecute re-enables them on every path.
	 */
	class loadEnergyDataAsyncTask extends AsyncTask<String, Void, String>
	{
		@Override
	    protected void onPreExecute()
	    {
	    	super.onPreExecute();
	    	
	    	showLoading(true);
	    	enableBtns(false);
	    }
		
		@Override
	    protected String doInBackground(String... arg)
	    {
			// If the request throws, the literal "failed" is returned. Because it is non-empty, it
			// goes down the same parsing path as a real response.
			String substEnergyData ="failed";
			try
			{
				Log.d(TAG,"监控电量页--请求数据");
				
				substEnergyData = HttpClientHelper.loadSubstEnergyData(arg[0],arg[1],arg[2]);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			return substEnergyData;
	    }
		
		@Override
	    protected void onPostExecute(String result)
	    {
	    	super.onPostExecute(result);
	    	
	    	Log.d(TAG,"监控电量页--请求数据返回");
	    	
	    	// A null or empty result skips parsing entirely: the overlay is left as it is and only
	    	// the buttons are re-enabled.
	    	if((result != null) && (!TextUtils.isEmpty(result)))
	    	{
				try
				{
					// The raw response is passed through serialJSONString before fastjson maps it
					// onto SubstEnergyEntity.
					String finalResult = FenriVelCommon.serialJSONString(result);
				
					energyEntity = JSON.parseObject(finalResult, SubstEnergyEntity.class);
					
					Log.d(TAG,"监控电量页--请求数据解析成功");
					
					freshPageData();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					
					System.out.print(e.getStackTrace());
					
					showLoading(false);
					if(loadingLayout != null)
						FenriVelCommon.showToast(loadingLayout.getContext(), "数据加载失败", Toast.LENGTH_SHORT);
				}
	    	}

	    	// After a failed parse the loading overlay is hidden and an error is shown while the
	    	// buttons come back.
	    	enableBtns(true);
	    }
	}
	
	/**
	 * Each button is null-checked because the task callbacks can run before initView has looked up
	 * the views.
	 */
	public void enableBtns(boolean bFlag)
	{
		if(buttonDay != null)
			buttonDay.setEnabled(bFlag);
		if(buttonMonth != null)
			buttonMonth.setEnabled(bFlag);
		if(buttonYear != null)
			buttonYear.setEnabled(bFlag);
		if(buttonTotal != null)
			buttonTotal.setEnabled(bFlag);
		if(buttonDateTime != null)
			buttonDateTime.setEnabled(bFlag);
	}
	
	public void showLoading(boolean bFlag)
	{
		if(loadingLayout == null)
			return;
		
		if(bFlag)
			loadingLayout.setVisibility(View.VISIBLE);
		else
			loadingLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Builds a fresh year/month/day wheel dialog from mSelDate each time it opens. If parsing
	 * fails it falls back to today. Confirming writes the wheels back into mSelDate and reloads.
	 */
	public void showMyDateTimePicker()
	{
    	View myTimePickerView = getActivity().getLayoutInflater().inflate(R.layout.mydatetimepicker, null);
		
		yearWheel = (WheelView)myTimePickerView.findViewById( R.id.myTimePicker_year);
		
		monthWheel = (WheelView)myTimePickerView.findViewById( R.id.myTimePicker_month);
		
		dayWheel = (WheelView)myTimePickerView.findViewById( R.id.myTimePicker_day);
		
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
		
		Date sdate = new Date(); 
		try 
		{
			sdate = ft.parse(mSelDate); 
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			sdate =  new Date();
		}
		
		dateType = getResources().getStringArray(R.array.datetype);
		
        // The year wheel covers 1970 through 2100, so the wheel item is the year minus 1970. The
        // setCurrentItem below and the confirm handler both depend on this offset.
        yearAdapter = new DateTimeNumbericAdapter(this.getActivity(), 1970, 2100, sdate.getYear()+1900);
        yearAdapter.setTextType(dateType[0]);
        
        yearWheel.setViewAdapter(yearAdapter);  
        yearWheel.setCurrentItem(sdate.getYear()+1900-1970);
        
        final OnWheelChangedListener yearWheelListener = new OnWheelChangedListener() 
        {
            public void onChanged(WheelView wheel, int oldValue, int newValue) 
            {
            	updateDays();
            }
        };
        
        yearWheel.addChangingListener(yearWheelListener);
        
        // Month wheel items are zero-based: item 0 is month 1, and the confirm handler adds 1
        // back.
        monthAdapter = new DateTimeNumbericAdapter(this.getActivity(), 1, 12, sdate.getMonth() +1);
        monthAdapter.setTextType(dateType[1]);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(sdate.getMonth() +1-1);
        
        final OnWheelChangedListener monthWheelListener = new OnWheelChangedListener() 
        {
            public void onChanged(WheelView wheel, int oldValue, int newValue) 
            {
            	updateDays();
            }
        };
        
        monthWheel.addChangingListener(monthWheelListener);
        
        // The first call sizes the day wheel to the parsed month so the saved day can be selected.
        // The second rebuilds the adapter and clamps the item to that month's length.
        this.updateDays();
        
        dayWheel.setCurrentItem(sdate.getDate()-1);
        
        this.updateDays();
        
        // In Month and Year modes the unused wheels are only hidden. Their current items still
        // feed into mSelDate when the dialog is confirmed.
        if(mDateType != "Day")
        {
        	if(mDateType == "Month")
        		dayWheel.setVisibility(View.GONE);
        	else if(mDateType == "Year")
	        {
	        	dayWheel.setVisibility(View.GONE);
	        	monthWheel.setVisibility(View.GONE);
	        }
        }
		
        AlertDialog.Builder diaBuilder = new AlertDialog.Builder(getActivity());
		
		diaBuilder.setTitle("选择时间").setView(myTimePickerView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface paramDialogInterface,int pramArg)
			{
				// Each wheel item is turned back into a number, for example month item 5 becomes
				// "06" and day item 0 becomes "01", so the string stays in the yyyy-MM-dd form
				// that the next picker opening parses.
				mSelDate = String.format("%04d-%02d-%02d",
						yearWheel.getCurrentItem()+1970, 
						monthWheel.getCurrentItem() + 1, 
						dayWheel.getCurrentItem() + 1);
				
		        if(mDateType == "Day")
		        {
		        	String dateStr = String.format("%04d年%02d月%02d日",yearWheel.getCurrentItem()+1970, monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1);
		        	buttonDateTime.setText(dateStr);
		        	
		        }
		        else if(mDateType == "Month")
		        {
		        	String dateStr = String.format("%04d年%02d月",yearWheel.getCurrentItem()+1970, monthWheel.getCurrentItem() + 1);
		        	buttonDateTime.setText(dateStr);
		        }
		        else if(mDateType == "Year")
		        {
		        	String dateStr = String.format("%04d年",yearWheel.getCurrentItem()+1970);
		        	buttonDateTime.setText(dateStr);
		        }
		        else if(mDateType == "Total")
		        {
		        	Date curdate = new Date();

		        	// The Total label always spans the five years before the current year through
		        	// the current year, whatever the wheels show.
		        	String dateStr = String.format("%04d年-%04d年",curdate.getYear()-5+1900,curdate.getYear()+1900);
		        	buttonDateTime.setText(dateStr);
		        }
		        
		        loadSubstEnergyData(mCurSubstId,mDateType,mSelDate);
		        
				mDatePickDialog.dismiss();
				
				mDatePickDialogShowFlag = false;
			}
		});
		diaBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface paramDialogInterface,int paramInt)
			{
				mDatePickDialogShowFlag = false;
				mDatePickDialog.dismiss();
			}
		});
		
		mDatePickDialog = diaBuilder.create();
		mDatePickDialog.show();
		
		mDatePickDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				mDatePickDialogShowFlag = false;
			}
		});
	}
	/**
	 * Rebuilds the day adapter from 1 to the number of days that getDaysofMonth returns for the
	 * selected year and month, then clamps the day item. For example, day item 30 (the 31st)
	 * becomes item 29 when the new month has 30 days, because min(30, 31) is 30.
	 */
	private void updateDays(){
		
		Date sdate = new Date();
		
		sdate.setYear(yearWheel.getCurrentItem()+1970-1900);
		sdate.setMonth(monthWheel.getCurrentItem());
		
        int days = FenriVelCommon.getDaysofMonth(yearWheel.getCurrentItem()+1970, 
        		monthWheel.getCurrentItem() + 1);

        dayAdapter = new DateTimeNumbericAdapter(getActivity(), 1, days, 1);
        dayAdapter.setTextType(dateType[2]);
        dayWheel.setViewAdapter(dayAdapter);
        
        int curday = Math.min(days, dayWheel.getCurrentItem() +1);
        dayWheel.setCurrentItem(curday-1, true);
    }
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.fragment_substenergy_day_btn:
				changeYMDTButton(v.getId());
				break;
	
			case R.id.fragment_substenergy_month_btn:
				changeYMDTButton(v.getId());
				break;
	
			case R.id.fragment_substenergy_year_btn:
				changeYMDTButton(v.getId());
				break;
				
			case R.id.fragment_substenergy_total_btn:
				changeYMDTButton(v.getId());
				break;
				
			case R.id.fragment_substenergy_datesel:
				clickedDateTime();
				break;
				
			case R.id.substation_energy_share_layout:
				doShare();
			break;
			default:
				break;
		}
	}

	/**
	 * Takes a screenshot of the whole window from the decor view's drawing cache and paints a
	 * white strip the height of the status bar, carrying the substation name, over its top. The
	 * result goes into ActivityCaptureShare's static bitmap, and that activity is then started.
	 */
	private void doShare()
	{
		Bitmap topBitmap = null;
		
		View decorview = this.getActivity().getWindow().getDecorView();
		
		try 
		{
			decorview.setBackgroundResource(0);
			
			decorview.setDrawingCacheEnabled(true);
			decorview.buildDrawingCache();
			
			topBitmap = decorview.getDrawingCache();
			
			Bitmap clearBitmap = null;
			int nStatusHeight = FenriVelCommon.getStatusBarHeight(this.getActivity());
			clearBitmap = Bitmap.createBitmap(topBitmap.getWidth(),nStatusHeight, Bitmap.Config.ARGB_8888);
			
			Canvas clearCanvas = new Canvas(clearBitmap);
			clearCanvas.drawColor(Color.WHITE);
			
			Paint iPaint = new Paint();
			iPaint.setColor(this.getActivity().getResources().getColor(R.color.titlebar_background));
			iPaint.setTypeface(Typeface.DEFAULT_BOLD);
			iPaint.setTextSize(32);
			iPaint.setTextAlign(Paint.Align.CENTER);;
			Paint.FontMetrics fontMetrics = iPaint.getFontMetrics();
			// For example, a 60-pixel strip with a 40-pixel font height and a bottom metric of 8
			// gives a baseline of 60 - 10 - 8 = 42.
			float fontHeight = fontMetrics.bottom - fontMetrics.top;
			// baseline that centers the substation name vertically in the status bar strip
			float textY = clearBitmap.getHeight() - (clearBitmap.getHeight() - fontHeight) / 2 - fontMetrics.bottom;
			clearCanvas.drawBitmap(clearBitmap, 0, 0, iPaint);
			clearCanvas.drawText(FenriVelApp.getCurSubstName(), clearBitmap.getWidth()/2, textY, iPaint);
			clearCanvas.save();
			clearCanvas.restore();
			
			// The cached screenshot belongs to the decor view's drawing cache, so it is copied
			// into a new bitmap before destroyDrawingCache below releases it.
			ActivityCaptureShare.mCaptureBitmap = Bitmap.createBitmap(topBitmap.getWidth(), topBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(ActivityCaptureShare.mCaptureBitmap);
			canvas.drawBitmap(topBitmap, 0, 0, null);//从0，0开始画原图，null:表示不需要画笔
			canvas.drawBitmap(clearBitmap, 0, 0, null);
			canvas.save();
			canvas.restore();
			
			decorview.destroyDrawingCache();
       } 
		catch (Exception e) 
		{
			Log.e(TAG, "capture failed", e);
			return;
		}
		
		// The share screen opens only when the capture succeeded.
		ShareEntity shareEntity = new ShareEntity();
		shareEntity.title = this.getActivity().getString(R.string.app_name);
		shareEntity.content = "星河太阳能发电，只要有屋顶就能挣钱！点击下载手机APP客户端:http://a.app.qq.com/o/simple.jsp?pkgname=com.fenrivel\n";
		shareEntity.url ="http://a.app.qq.com/o/simple.jsp?pkgname=com.fenrivel";
		shareEntity.imageurl = FenriVelCommon.SHAREIMAGEURL;
		
		Intent intent = new Intent();
		intent.putExtra("Tag", TAG);
		intent.putExtra("shareEntity", shareEntity);
		intent.setClass(this.getActivity(), ActivityCaptureShare.class);
		this.getActivity().startActivity(intent);
	}

	/**
	 * Any id resets mSelDate to today, so switching period always shows current data. Each of the
	 * four known ids then sets the mode, headline label, chart caption and button selection,
	 * relabels the date button and reloads. Any other id only resets the date.
	 */
	public void changeYMDTButton(int viewid)
	{
		Date date = new Date();
		mSelDate = String.format("%04d-%02d-%02d",1900+date.getYear(),date.getMonth() +1 ,date.getDate());
		
		if (viewid == R.id.fragment_substenergy_day_btn)
		{
			mDateType = "Day";
			aheadView.setText("当日电量(kWh)");
			
			buttonDay.setSelected(true);
			buttonMonth.setSelected(false);
			buttonYear.setSelected(false);
			buttonTotal.setSelected(false);
			
			dateTimeText.setText("小时电量");
			
			String dateStr = String.format("%04d年%02d月%02d日",1900+date.getYear(),date.getMonth() +1 ,date.getDate());
			buttonDateTime.setText(dateStr);
			
			loadSubstEnergyData(mCurSubstId,mDateType,mSelDate);
		}
		else if (viewid == R.id.fragment_substenergy_month_btn)
		{
			mDateType = "Month";
			aheadView.setText("当月电量(kWh)");
			
			buttonDay.setSelected(false);
			buttonMonth.setSelected(true);
			buttonYear.setSelected(false);
			buttonTotal.setSelected(false);
			
			dateTimeText.setText("日电量");
			
			String dateStr = String.format("%04d年%02d月",1900+date.getYear(),date.getMonth() +1);
			buttonDateTime.setText(dateStr);
			
			loadSubstEnergyData(mCurSubstId,mDateType,mSelDate);
		} 
		else if (viewid == R.id.fragment_substenergy_year_btn)
		{
			mDateType = "Year";
			aheadView.setText("当年电量(kWh)");
			
			buttonDay.setSelected(false);
			buttonMonth.setSelected(false);
			buttonYear.setSelected(true);
			buttonTotal.setSelected(false);
			
			dateTimeText.setText("月电量");
			
			String dateStr = String.format("%04d年",1900+date.getYear());
			buttonDateTime.setText(dateStr);
			
			loadSubstEnergyData(mCurSubstId,mDateType,mSelDate);
		}
		else if (viewid == R.id.fragment_substenergy_total_btn)
		{
			mDateType = "Total";
			aheadView.setText("总电量(kWh)");
			
			buttonDay.setSelected(false);
			buttonMonth.setSelected(false);
			buttonYear.setSelected(false);
			buttonTotal.setSelected(true);
			
			dateTimeText.setText("每年电量");
			
			// Same six-year span label as the picker's Total branch, built from today's date.
			String dateStr = String.format("%04d年-%04d年",date.getYear()-5+1900,date.getYear()+1900);
			buttonDateTime.setText(dateStr);
			
			loadSubstEnergyData(mCurSubstId,mDateType,mSelDate);
		}
	}
	
	protected void clickedDateTime() 
	{
		// Stops repeated taps from stacking dialogs; the flag is cleared when the dialog closes by
		// either button or by dismissal.
		if(mDatePickDialogShowFlag)
			return;
		mDatePickDialogShowFlag = true;
		this.showMyDateTimePicker();
	}
	
    /**
     * The posted id is ignored; the current id is read back from FenriVelApp, as notifySubst also
     * does, and the last chosen period and date are reused.
     */
    @Subscriber
    private void eventBus_SubstChanged(int substId)
    {
    	this.mCurSubstId = FenriVelApp.getCurSubstId();
    	this.loadSubstEnergyData(mCurSubstId,mDateType,mSelDate);
    }
    
	/**
	 * A null entity returns early and leaves the loading overlay showing. The chart view is
	 * created and added only on the first successful load; after that it is refreshed in place
	 * with the current mode and chart data.
	 */
	public void freshPageData()
	{
		if(energyEntity == null)
			return;
		
		valueView.setText(FenriVelCommon.formatFloatNumber(energyEntity.getAheadVal()));
		
		showLoading(false);
		
		if(chartLayout == null)
			return;
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		if(substEnergyChartView == null)
		{
			substEnergyChartView = new SubstationEnergyChartView(energyEntity.getChartobj(),mDateType,chartLayout.getContext());
			
			chartLayout.addView(substEnergyChartView,params);
		}
		else 
			substEnergyChartView.freshView(mDateType,energyEntity.getChartobj());
	}
	
	@Override
	public void onDestroy()
	{
		// Undoes the registration made in onCreateView so the bus stops delivering substation
		// changes to a destroyed fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
