/*
 * Shows one device's readings: a header with the latest value of a selected measurement point, and
 * a chart of its history for a chosen date. onCreate reads the station, collector and device ids
 * from the intent extras and builds a fixed table of 61 measurement names and units. initView then
 * wires the title bar, prepares a popup grid of radio buttons for picking a measurement, and
 * starts the first load. A change of measurement (popup) or date (wheel dialog) updates
 * mCurMeasName or mSelDate and calls loadMeasureData, which runs two AsyncTasks side by side. One
 * fetches the real-time value into deviceRealData, the other fetches chart data into
 * deviceChartData, and each calls the matching fresh method on the UI thread to redraw.
 */
package com.fenrivel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseFragmentActivity;
import com.fenrivel.chart.MeasurePointChartView;
import com.fenrivel.entity.ChartEntity;
import com.fenrivel.entity.DeviceMeasChartDataEntity;
import com.fenrivel.entity.MeasureEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.widget.mydatetimepicker.DateTimeNumbericAdapter;
import com.fenrivel.widget.mydatetimepicker.OnWheelChangedListener;
import com.fenrivel.widget.mydatetimepicker.WheelView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityDeviceData extends KEBaseFragmentActivity
        implements View.OnClickListener {
    public static String TAG = ActivityDeviceData.class.getSimpleName(); // 本类的TAG

    /**
     * The three wheels and their adapters exist only while the date dialog is built; updateDays
     * reads yearWheel and monthWheel, so it must not run before showMyDateTimePicker assigns them.
     */
    private WheelView yearWheel;
    private DateTimeNumbericAdapter yearAdapter;
    private WheelView monthWheel;
    private DateTimeNumbericAdapter monthAdapter;
    private WheelView dayWheel;
    private DateTimeNumbericAdapter dayAdapter;
    /**
     * Unit labels for the year, month and day wheels, read from the datetype string array; indices
     * 0, 1 and 2 are used in that order.
     */
    private String[] dateType;
    private Dialog mDatePickDialog;
    private Button buttonDateTime;
    private PopupWindow mPopuWindow;
    private ImageView backImage;
    private ImageView dataSelImage;
    private TextView titleTextView;
    private TextView mAheadView;
    private TextView mValueView;
    private LinearLayout mChartLayout;
    private LinearLayout mLoadingLayout;
    /**
     * Parallel name/unit table filled by initMeasureList; the popup grid, the unit lookup in
     * findDataIndex and the header label all depend on it.
     */
    private MeasureEntity[] measureArray;
    private LinearLayout ll_Measure;

    /**
     * The ids start at -1 so that loadMeasureData refuses to query until onCreate has copied real
     * values from the intent extras.
     */
    private int mCurSubstId = -1;
    private int mCurCollectorId = -1;
    private int mCurDevId = -1;
    private String mCurDevName = "";
    private int mDeviceType = 0;
    /**
     * Replaced with today's date in initView and with the dialog's choice afterwards; always kept
     * in yyyy-MM-dd form, because showMyDateTimePicker parses it with that pattern.
     */
    private String mSelDate = "2014-01-01";
    /**
     * Selects which wheels the dialog shows and how the date button is labelled; it is also passed
     * to the chart request and to the chart view when that view is created.
     */
    private String mDateType = "Day";
    /**
     * The measurement loaded first; it matches entry 12 of measureArray, so the popup opens with
     * that radio already checked.
     */
    private String mCurMeasName = "交流侧总功率";

    /**
     * Guards against opening a second date dialog from repeated taps; set in clickedDateTime and
     * cleared by both dialog buttons and the dismiss listener.
     */
    boolean mDatePickDialogShowFlag = false;
    private MeasurePointChartView mMpChartView = null;
    /**
     * Last parsed responses, written by the two AsyncTasks and read by the fresh methods; a failed
     * request leaves the previous value in place.
     */
    DeviceMeasChartDataEntity deviceRealData = null;
    ChartEntity deviceChartData = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicedata);

        // The extras bundle must carry deviceType, substId, collectorId, devId and devName; getInt
        // returns 0 for a missing int key, which passes the non-negative check in loadMeasureData.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        mDeviceType = bundle.getInt("deviceType");
        mCurSubstId = bundle.getInt("substId");
        mCurCollectorId = bundle.getInt("collectorId");
        mCurDevId = bundle.getInt("devId");
        mCurDevName = bundle.getString("devName");

        // Must run before initView, because initView builds the measurement popup by iterating
        // over measureArray.
        initMeasureList();

        initView();
    }

    protected void initView() {
        //得到主要的组件
        this.backImage = (ImageView)
                findViewById(R.id.activity_devicedata_back);
        this.titleTextView = (TextView)
                findViewById(R.id.activity_devicedata_title);
        this.dataSelImage = (ImageView)
                findViewById(R.id.activity_devicedata_datasel);

        this.backImage.setOnClickListener(this);
        // 打开 测点选择按钮
        this.dataSelImage.setOnClickListener(this);

        this.titleTextView.setText(mCurDevName);

        Date dt = new Date();
        // The default selection is today; the button label below shows the same date, built from
        // the Date getters (year offset by 1900, month from 0).
        this.mSelDate = new SimpleDateFormat("yyyy-MM-dd").format(dt);

        mAheadView = (TextView) findViewById(R.id.activity_devicedata_aheadname);
        mValueView = (TextView) findViewById(R.id.activity_devicedata_aheadvalue);

        // Placeholder header shown until the first real-time response arrives;
        // freshDeviceMeasRealData later replaces both texts.
        mAheadView.setText("有功功率 (kW)");
        mValueView.setText("00.00");

        //得到时间日期的按钮
        this.buttonDateTime = (Button)
                findViewById(R.id.activity_devicedata_datesel);
        String dateStr = String.format("%04d年%02d月%02d日",
                dt.getYear() + 1900, dt.getMonth()+1, dt.getDate());
        buttonDateTime.setText(dateStr);
        // 时间日期选择框
        this.buttonDateTime.setOnClickListener(this);

        // 曲线的Layout
        this.mChartLayout = (LinearLayout)
                findViewById(R.id.activity_devicedata_chart_layout);
        this.mLoadingLayout = (LinearLayout)
                findViewById(R.id.activity_devicedata_chart_progressbar);

        Display disp = getWindowManager().getDefaultDisplay();
        int W = disp.getWidth();
        int H = disp.getHeight();

        //弹窗界面
        this.mPopuWindow = new PopupWindow(-1, -1);
        mPopuWindow.setOutsideTouchable(true);
        // Focusable together with outside-touchable lets a tap outside the grid close the popup;
        // the background drawable it also relies on is set in popupMeasureSelectionWindow just
        // before showing.
        mPopuWindow.setFocusable(true);
        mPopuWindow.update();

        // 初始化测点名称弹窗，但并不显示
        this.initPopupWindow();

        // 加载测点数据，包含 实时数据+历史数据
        this.loadMeasureData(mCurSubstId, mCurCollectorId,
                mCurDevId, mCurMeasName, mDateType, mSelDate);
    }

    public void initMeasureList(){
        // Size of the fixed table; every index from 0 to 60 gets a name and a unit below, so the
        // count and the two setter blocks must change together.
        int count = 61;
        measureArray = new MeasureEntity[count];
        for(int inx = 0; inx < count; inx++){
            // Every slot is filled before naming, so no element is null when setName or setUnit is
            // called.
            measureArray[inx] = new MeasureEntity();
        }

        measureArray[0].setName("A相电压"); measureArray[1].setName("B相电压");
        measureArray[2].setName("C相电压"); measureArray[3].setName("A相电流");
        measureArray[4].setName("B相电流"); measureArray[5].setName("C相电流");
        measureArray[6].setName("A相频率"); measureArray[7].setName("B相频率");
        measureArray[8].setName("C相频率"); measureArray[9].setName("A相功率");
        measureArray[10].setName("B相功率"); measureArray[11].setName("C相功率");
        measureArray[12].setName("交流侧总功率"); measureArray[13].setName("功率因数");
        measureArray[14].setName("直流侧电压1"); measureArray[15].setName("直流侧电压2");
        measureArray[16].setName("直流侧电压3"); measureArray[17].setName("直流侧电压4");
        measureArray[18].setName("直流侧电流1"); measureArray[19].setName("直流侧电流2");
        measureArray[20].setName("直流侧电流3"); measureArray[21].setName("直流侧电流4");
        measureArray[22].setName("直流侧功率1"); measureArray[23].setName("直流侧功率2");
        measureArray[24].setName("直流侧功率3"); measureArray[25].setName("直流侧功率4");
        measureArray[26].setName("直流侧总功率"); measureArray[27].setName("日发电量");
        measureArray[28].setName("总发电量"); measureArray[29].setName("机内温度");
        measureArray[30].setName("B相功率模块温度"); measureArray[31].setName("母线电压");
        measureArray[32].setName("锁相频率"); measureArray[33].setName("PV1低压参考值");
        measureArray[34].setName("PV2低压参考值"); measureArray[35].setName("MPPT状态位");
        measureArray[36].setName("电压环参考值"); measureArray[37].setName("直流侧电压5");
        measureArray[38].setName("直流侧电压6"); measureArray[39].setName("直流侧电压7");
        measureArray[40].setName("直流侧电压8"); measureArray[41].setName("直流侧电压9");
        measureArray[42].setName("直流侧电压10"); measureArray[43].setName("直流侧电压11");
        measureArray[44].setName("直流侧电压12"); measureArray[45].setName("直流侧电流5");
        measureArray[46].setName("直流侧电流6"); measureArray[47].setName("直流侧电流7");
        measureArray[48].setName("直流侧电流8"); measureArray[49].setName("直流侧电流9");
        measureArray[50].setName("直流侧电流10"); measureArray[51].setName("直流侧电流11");
        measureArray[52].setName("直流侧电流12"); measureArray[53].setName("直流侧功率5");
        measureArray[54].setName("直流侧功率6"); measureArray[55].setName("直流侧功率7");
        measureArray[56].setName("直流侧功率8"); measureArray[57].setName("直流侧功率9");
        measureArray[58].setName("直流侧功率10"); measureArray[59].setName("直流侧功率11");
        measureArray[60].setName("直流侧功率12");

        // Units follow the same indices as the names above; an empty unit marks a value with no
        // unit and shows as empty brackets in the header.
        measureArray[0].setUnit("V"); measureArray[1].setUnit("V");
        measureArray[2].setUnit("V"); measureArray[3].setUnit("A");
        measureArray[4].setUnit("A"); measureArray[5].setUnit("A");
        measureArray[6].setUnit("Hz"); measureArray[7].setUnit("Hz");
        measureArray[8].setUnit("Hz"); measureArray[9].setUnit("kW");
        measureArray[10].setUnit("kW"); measureArray[11].setUnit("kW");
        measureArray[12].setUnit("kW"); measureArray[13].setUnit("");
        measureArray[14].setUnit("V"); measureArray[15].setUnit("V");
        measureArray[16].setUnit("V"); measureArray[17].setUnit("V");
        measureArray[18].setUnit("A"); measureArray[19].setUnit("A");
        measureArray[20].setUnit("A"); measureArray[21].setUnit("A");
        measureArray[22].setUnit("kW"); measureArray[23].setUnit("kW");
        measureArray[24].setUnit("kW"); measureArray[25].setUnit("kW");
        measureArray[26].setUnit("kW"); measureArray[27].setUnit("kWh");
        measureArray[28].setUnit("kWh"); measureArray[29].setUnit("℃");
        measureArray[30].setUnit("℃"); measureArray[31].setUnit("V");
        measureArray[32].setUnit("Hz"); measureArray[33].setUnit("V");
        measureArray[34].setUnit("V"); measureArray[35].setUnit("");
        measureArray[36].setUnit("V"); measureArray[37].setUnit("V");
        measureArray[38].setUnit("V"); measureArray[39].setUnit("V");
        measureArray[40].setUnit("V"); measureArray[41].setUnit("V");
        measureArray[42].setUnit("V"); measureArray[43].setUnit("V");
        measureArray[44].setUnit("V"); measureArray[45].setUnit("A");
        measureArray[46].setUnit("A"); measureArray[47].setUnit("A");
        measureArray[48].setUnit("A"); measureArray[49].setUnit("A");
        measureArray[50].setUnit("A"); measureArray[51].setUnit("A");
        measureArray[52].setUnit("A"); measureArray[53].setUnit("kW");
        measureArray[54].setUnit("kW"); measureArray[55].setUnit("kW");
        measureArray[56].setUnit("kW"); measureArray[57].setUnit("kW");
        measureArray[58].setUnit("kW"); measureArray[59].setUnit("kW");
        measureArray[60].setUnit("kW");
    }

    /**
     * 展示时间选择框
     */
    public void showMyDateTimePicker() {
        // Inflates a fresh picker view each time the dialog opens, so the wheel fields point at
        // the new view.
        View timepickerview = getLayoutInflater().inflate(
                R.layout.mydatetimepicker, null);

        yearWheel = (WheelView) timepickerview.findViewById(
                R.id.myTimePicker_year);
        monthWheel = (WheelView) timepickerview.findViewById(
                R.id.myTimePicker_month);
        dayWheel = (WheelView) timepickerview.findViewById(
                R.id.myTimePicker_day);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date sel_date = null;
        try {
            // Starts the wheels at the current selection; if mSelDate does not parse, the wheels
            // fall back to today.
            sel_date = (Date) sdf.parse(mSelDate);
        }catch(Exception e){
            e.printStackTrace();
            sel_date = new Date();
        }

        dateType = getResources().getStringArray(R.array.datetype);

        //设置年
        yearAdapter = new DateTimeNumbericAdapter(this, 1970, 2100,
                sel_date.getYear() + 1900);
        // The year wheel covers 1970 to 2100 and its item index is year minus 1970; for example
        // 2024 sits at index 54, and the OK handler adds 1970 back.
        yearAdapter.setTextType(dateType[0]);
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCurrentItem(sel_date.getYear() + 1900 - 1970);
        // A change of year or month can change the number of days, for example February in a leap
        // year, so both wheels rebuild the day list.
        yearWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        });

        //设置月
        monthAdapter = new DateTimeNumbericAdapter(this, 1, 12,
                sel_date.getMonth() + 1);
        monthAdapter.setTextType(dateType[1]);
        monthWheel.setViewAdapter(monthAdapter);
        // Month items run from index 0 for January, so the stored Date month (0 to 11) is used
        // directly as the index.
        monthWheel.setCurrentItem(sel_date.getMonth() + 1 - 1);
        monthWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        });

        //设置天
        updateDays();
        dayWheel.setCurrentItem(sel_date.getDate() - 1);
        updateDays();

        //设置显示模式
        if(mDateType == "Day") {
            // do nothing...
        }else if(mDateType == "Month") {
            // Month and year granularity hide the finer wheels, but the OK handler still reads all
            // three wheels to build mSelDate.
            dayWheel.setVisibility(View.GONE);
        }else if(mDateType == "Year"){
            dayWheel.setVisibility(View.GONE);
            monthWheel.setVisibility(View.GONE);
        }

        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
        dialogbuilder.setTitle("选择时间")
                .setView(timepickerview)
                .setPositiveButton("确定", new android.content.DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The query date is always a full yyyy-MM-dd string; for example wheel
                        // items 54, 2 and 14 give 2024-03-15.
                        mSelDate = String.format("%04d-%02d-%02d",
                                yearWheel.getCurrentItem() + 1970,
                                monthWheel.getCurrentItem() + 1,
                                dayWheel.getCurrentItem() + 1);

                        if(mDateType == "Day") {
                            String dateStr = String.format("%04d年%02d月%02d日",
                                    yearWheel.getCurrentItem() + 1970,
                                    monthWheel.getCurrentItem() + 1,
                                    dayWheel.getCurrentItem() + 1);
                            buttonDateTime.setText(dateStr);

                        }else if(mDateType == "Month") {
                            String dateStr = String.format("%04d年%02d月",
                                    yearWheel.getCurrentItem() + 1970,
                                    monthWheel.getCurrentItem() + 1);
                            buttonDateTime.setText(dateStr);

                        }else if(mDateType == "Year"){
                            String dateStr = String.format("%04d年",
                                    yearWheel.getCurrentItem() + 1970);
                            buttonDateTime.setText(dateStr);

                        }else if(mDateType == "Total"){
                            Date date = new Date();
                            String dateStr = String.format("%04d年-%04d年",
                                    date.getYear() - 3 + 1900,
                                    date.getYear() + 1900);
                            buttonDateTime.setText(dateStr);

                        }
                        // Reloads both the real-time value and the chart with the newly chosen
                        // date before closing the dialog.
                        loadMeasureData(mCurSubstId, mCurCollectorId,
                                mCurDevId, mCurMeasName, mDateType, mSelDate);
                        mDatePickDialog.dismiss();
                        mDatePickDialogShowFlag = false;
                    }
                })
                .setNegativeButton("取消", new android.content.DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDatePickDialogShowFlag = false;
                        mDatePickDialog.dismiss();
                    }
                });
        // The dismiss listener is attached after show(); it clears the flag however the dialog
        // closes, including the back key.
        mDatePickDialog = dialogbuilder.create();
        mDatePickDialog.show();

        mDatePickDialog.setOnDismissListener(new DialogInterface
                .OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDatePickDialogShowFlag = false;
            }
        });
    }

    /**
     * Rebuilds the day adapter for the selected year and month, using the day count that
     * FenriVelCommon.getDaysofMonth returns, then keeps the current day unless it is now past the
     * end of the month.
     */
    private void updateDays() {
        Date dateFebUpdate = new Date();
        dateFebUpdate.setYear(yearWheel.getCurrentItem() + 1970 - 1900);
        dateFebUpdate.setMonth(monthWheel.getCurrentItem());
        int days = FenriVelCommon.getDaysofMonth(yearWheel.getCurrentItem()
                        + 1970, monthWheel.getCurrentItem() + 1);
        // The adapter's own default of day 1 is overridden by the clamping below.
        dayAdapter = new DateTimeNumbericAdapter(this, 1,
                days, 1);
        dayAdapter.setTextType(dateType[2]);
        dayWheel.setViewAdapter(dayAdapter);

        // Clamp example: with day 31 selected (index 30) and a month for which 30 days are
        // returned, min(30, 31) = 30, so the wheel moves to index 29.
        int dayslist_max = dayWheel.getCurrentItem() + 1;
        int currDays = Math.min(days, dayslist_max);
        dayWheel.setCurrentItem(currDays - 1, true);
    }

    /**
     * Lays the measurements out three per row, each row a horizontal LinearLayout added to
     * ll_measure, and puts the result into mPopuWindow.
     */
    private void initPopupWindow() {
        //得到绑定xml布局的LinearLayout
        View d = LayoutInflater.from(this).inflate(
                R.layout.popup_measure, null);
        final LinearLayout ll_measure = (LinearLayout)
                d.findViewById(R.id.ll_measure);

        LinearLayout single_ll = null;
        for (int i = 0; i < measureArray.length; i++) {
            // A new row starts at indices 0, 3, 6 and so on; single_ll always holds the row being
            // filled.
            if (i % 3 == 0) {
                //新建一个LinearLayout
                single_ll = new LinearLayout(this);
                //设置大小属性
                LinearLayout.LayoutParams ll = new LinearLayout
                        .LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                single_ll.setLayoutParams(ll);
                //设置对齐方式
                single_ll.setOrientation(LinearLayout.HORIZONTAL);
                //绑定到布局中去
                ll_measure.addView(single_ll);
            }

            final MeasureEntity mea = measureArray[i];
            View MeaView = LayoutInflater.from(this).
                    inflate(R.layout.item_radio_measure, null);
            //显示内容
            ((RadioButton)MeaView.findViewById(R.id.rb_measure))
                    .setText(measureArray[i].getName());
            ((RadioButton)MeaView.findViewById(R.id.rb_measure)).setTag(mea);

            // Each cell has weight 1 in its row, so three cells share the width equally.
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            ll.weight = 1;

            //设置初始选中的Radio
            if (measureArray[i].getName().equals(mCurMeasName)){
                ((RadioButton)MeaView.findViewById(R.id.rb_measure))
                        .setChecked(true);
            }

            ((RadioButton)MeaView.findViewById(R.id.rb_measure))
                    .setOnClickListener(new View.OnClickListener() {
                        // The radios sit in separate layouts, so they are not grouped; this
                        // handler clears every radio by walking rows and cells, taking the first
                        // child of each cell as its RadioButton, then checks the tapped one.
                        public void onClick(View view) {
                            RadioButton rb_mea = (RadioButton) view;
                            if (rb_mea.isChecked()) {
                                for (int i = 0; i < ll_measure.getChildCount()
                                        ; i++) {
                                    LinearLayout ll = (LinearLayout)
                                            ll_measure.getChildAt(i);
                                    for (int j = 0; j < ll.getChildCount()
                                            ; j++) {
                                        LinearLayout ll_item =
                                                (LinearLayout) ll.getChildAt(j);
                                        RadioButton rb = (RadioButton)
                                                ll_item.getChildAt(0);
                                        rb.setChecked(false);
                                    }
                                }
                            }
                            rb_mea.setChecked(true);

                            MeasureEntity mea =
                                    (MeasureEntity)rb_mea.getTag();
                            // The chosen name becomes the current measurement; the header label
                            // and the unit lookup in freshDeviceMeasRealData both use it.
                            mCurMeasName = mea.getName();
                            loadMeasureData(mCurSubstId, mCurCollectorId,
                                    mCurDevId, mCurMeasName, mDateType,
                                    mSelDate);

                            mPopuWindow.dismiss();
                        }
                    });
            single_ll.addView(MeaView, ll);
        }

        // 用不可见的占位项补齐最后一行
        int js = measureArray.length % 3;
        for (int i = js; i < 3; i++) {
            // A remainder of zero means the last row is already full, so no padding is added.
            if (js == 0) break;
            // Padding cells only borrow a name to size the text; they are made INVISIBLE, which
            // keeps their space but hides them.
            final MeasureEntity mea = measureArray[i];

            View MeaView = LayoutInflater.from(this).
                    inflate(R.layout.item_radio_measure, null);

            //显示内容
            ((RadioButton)MeaView.findViewById(R.id.rb_measure))
                    .setText(mea.getName());
            ((RadioButton)MeaView.findViewById(R.id.rb_measure))
                    .setVisibility(View.INVISIBLE);

            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            ll.weight = 1;
            single_ll.addView(MeaView, ll);
        }
        mPopuWindow.setContentView(d);
        mPopuWindow.update();
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks from the back image, the measurement selector and the date button, the
        // three views registered in initView.
        switch (view.getId()) {
            case R.id.activity_devicedata_back:
                finish();
                break;
            case R.id.activity_devicedata_datasel:
                //弹出测点选择框
                popupMeasureSelectionWindow();
                break;
            case R.id.activity_devicedata_datesel:
                clickedDateTime();
                break;
            default:
                break;
        }
    }

    /**
     * 弹出测点选择框
     */
    protected void popupMeasureSelectionWindow() {
        // A transparent background is set each time before showing; with the focusable and
        // outside-touchable settings, this lets outside taps dismiss the popup.
        ColorDrawable localColorDrawable = new ColorDrawable(0);
        mPopuWindow.setBackgroundDrawable(localColorDrawable);

        // Anchored under the title bar with no offset.
        mPopuWindow.showAsDropDown(findViewById(
                    R.id.activity_devicedata_titlebar), 0, 0);
    }

    /**
     * 执行点击事件
     */
    protected void clickedDateTime() {
        // Ignores taps while a dialog is already open; the flag is cleared when the dialog closes.
        if (mDatePickDialogShowFlag) return;
        mDatePickDialogShowFlag = true;
        showMyDateTimePicker();
    }

    /**
     * 显示加载中的界面
     * @param showLoad - 是否显示
     */
    public void showLoading(boolean showLoad){
        // Toggles the progress layout over the chart area; GONE rather than INVISIBLE so it takes
        // no space while hidden.
        if(showLoad){
            mLoadingLayout.setVisibility(View.VISIBLE);
        }else{
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载实时数据和历史数据
     * @param substId - 厂站ID
     * @param collectorId - 采集器ID
     * @param devId - 设备ID
     * @param measName - 测点名称
     * @param dateType - 日期类型
     * @param selDate - 选中日期
     */
    public void loadMeasureData(int substId, int collectorId, int devId,
                                String measName, String dateType,
                                String selDate){
        // Skips the request when any id is negative (still unset) or any text argument is null or
        // empty; nothing is shown or disabled in that case.
        if( substId < 0 || collectorId < 0 || devId < 0
                || measName == null || dateType == null || selDate == null
                || measName.equals("") || dateType.equals("")
                || selDate.equals("") ){
            return;
        }

        // The two tasks are independent and may finish in either order; each refreshes only its
        // own part of the screen.
        deviceMeasRealDataAsyncTask deviceMeasData =
                new deviceMeasRealDataAsyncTask(this);
        deviceMeasData
                .execute(Integer.toString(substId),
                        Integer.toString(collectorId),
                        Integer.toString(devId),
                        measName);

        deviceMeasChartDataAsyncTask deviceChartData =
                new deviceMeasChartDataAsyncTask(this);
        // Arguments are passed positionally as strings; doInBackground reads them as param[0] to
        // param[5] in this same order.
        deviceChartData
                .execute(Integer.toString(substId),
                        Integer.toString(collectorId),
                        Integer.toString(devId),
                        measName, dateType, selDate);
    }

    /**
     * 加载实时数据
     */
    class deviceMeasRealDataAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Held weakly so a finished activity can be collected while the request is running; every
         * use re-checks get() for null and for a finishing or destroyed state.
         */
        private final WeakReference<ActivityDeviceData> mActivity;
        public deviceMeasRealDataAsyncTask(ActivityDeviceData activity) {
            mActivity = new WeakReference<>(activity);
        }

        protected void onPreExecute(){
            super.onPreExecute();
        }

        protected String doInBackground(String... arg) {
            // The literal failed is the sentinel for no result; it is returned when the activity
            // is gone or the HTTP call throws.
            String m_result = "failed";
            try {
                if(mActivity.get() == null
                        || mActivity.get().isFinishing()
                        || mActivity.get().isDestroyed()){
                    return m_result;
                }
                m_result = HttpClientHelper.loadDeviceMeasRealData(
                        arg[0], arg[1], arg[2], arg[3]);
                return m_result;

            } catch (Exception localException) {
                localException.printStackTrace();
            }
            return m_result;
        }

        protected void onPostExecute(String m_result) {
            super.onPostExecute(m_result);

            if(mActivity.get() == null
                    || mActivity.get().isFinishing()
                    || mActivity.get().isDestroyed()){
                return;
            }
            // A null, empty or failed result leaves the header showing its previous value.
            if (m_result == null || TextUtils.isEmpty(m_result)
                    || m_result.equals("failed")) {
                //没有数据返回
            }else{
                try {
                    // Parsed into the outer activity's deviceRealData field before the refresh
                    // call reads it.
                    deviceRealData = JSON.parseObject(m_result,
                            DeviceMeasChartDataEntity.class);
                    if(mActivity.get() == null
                            || mActivity.get().isFinishing()
                            || mActivity.get().isDestroyed()){
                        return;
                    }
                    mActivity.get().freshDeviceMeasRealData();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.print(e.getStackTrace());
                }
            }

        }
    }

    /**
     * 查询历史数据
     */
    class deviceMeasChartDataAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Same weak-reference pattern as the real-time task; this task also drives the loading
         * indicator and the button state.
         */
        private final WeakReference<ActivityDeviceData> mActivity;
        public deviceMeasChartDataAsyncTask(ActivityDeviceData activity) {
            mActivity = new WeakReference<>(activity);
        }

        protected void onPreExecute(){
            super.onPreExecute();
            // Shows the spinner and disables the date and measurement buttons so no new selection
            // is made while the chart loads.
            if(mActivity.get() != null && !mActivity.get().isFinishing()
                    && !mActivity.get().isDestroyed()) {
                mActivity.get().showLoading(true);
                mActivity.get().enableBtns(false);
            }
        }

        protected String doInBackground(String... param) {
            String m_result = "failed";
            try {
                if(mActivity.get() == null
                        || mActivity.get().isFinishing()
                        || mActivity.get().isDestroyed()){
                    return m_result;
                }
                // Takes six arguments: the four of the real-time query plus the date type and the
                // selected date.
                m_result = HttpClientHelper.loadDeviceMeasChartData(
                        param[0], param[1], param[2], param[3],
                        param[4], param[5]);
                return m_result;

            } catch (Exception localException) {
                localException.printStackTrace();
            }
            return m_result;
        }

        protected void onPostExecute(String m_result) {
            super.onPostExecute(m_result);

            if (m_result == null || TextUtils.isEmpty(m_result)
                    || m_result.equals("failed")) {
                //没有数据返回
            }else{
                try {
                    // The raw response is passed through FenriVelCommon.serialJSONString before
                    // fastjson maps it to ChartEntity.
                    m_result = FenriVelCommon.serialJSONString(m_result);
                    deviceChartData = JSON.parseObject(m_result,
                            ChartEntity.class);
                    if(mActivity.get() != null
                            && !mActivity.get().isFinishing()
                            && !mActivity.get().isDestroyed()){
                        mActivity.get().showLoading(false);
                        mActivity.get().freshDeviceChartRealData();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.print(e.getStackTrace());
                }
            }
            // Runs on success and on failure alike, so the spinner is always hidden and the
            // buttons always re-enabled once the request ends, provided the activity is still
            // alive.
            if(mActivity.get() != null && !mActivity.get().isFinishing()
                    && !mActivity.get().isDestroyed()) {
                mActivity.get().showLoading(false);
                mActivity.get().enableBtns(true);
            }
        }
    }

    /**
     * 控制按钮状态
     * @param isEnabled - 按钮是否可用
     */
    public void enableBtns(boolean isEnabled){
        // Both controls that start a new load are toggled together.
        buttonDateTime.setEnabled(isEnabled);
        dataSelImage.setEnabled(isEnabled);
    }

    /**
     * 查找测点名称数组对应的位置
     * @param name - 测点名称
     */
    public int findDataIndex(String name){
        // Linear search over the 61 entries; returns the first exact name match, or -1 when none
        // matches.
        for(int inx = 0; inx < measureArray.length; inx++){
            if(measureArray[inx].getName().equals(name)){
                return inx;
            }
        }
        return -1;
    }

    /**
     * 显示实时数据
     */
    public void freshDeviceMeasRealData(){
        // Does nothing until a real-time response has been parsed.
        if(deviceRealData == null) return;

        mAheadView = (TextView) findViewById(R.id.activity_devicedata_aheadname);
        mValueView = (TextView) findViewById(R.id.activity_devicedata_aheadvalue);

        String unitStr = "";
        int dataInx = findDataIndex(mCurMeasName);
        // An unknown name leaves the unit empty, so the label reads the name followed by empty
        // brackets.
        if(dataInx >= 0){
            unitStr = measureArray[dataInx].unit;
        }
        mAheadView.setText(mCurMeasName + "(" + unitStr + ")");
        // The value text comes from FenriVelCommon.formatFloatNumber applied to the response's
        // aheadVal.
        mValueView.setText(FenriVelCommon.formatFloatNumber(
                deviceRealData.getAheadVal()));
    }

    /**
     * 显示历史数据曲线
     */
    public void freshDeviceChartRealData(){
        // Returns early if the chart container has not been looked up yet.
        if(mChartLayout == null) return;

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        showLoading(false);
        // The chart view is created once and added to the layout; later loads call freshView with
        // the new data instead of adding another view, so the date type given at creation stays
        // the one it uses.
        if (mMpChartView == null) {
            mMpChartView = new MeasurePointChartView(deviceChartData,
                    mDateType, mChartLayout.getContext());
            mChartLayout.addView(mMpChartView, param);
        }else{
            mMpChartView.freshView(deviceChartData);
        }

    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    public void onDestroy() { super.onDestroy(); }
    public void onPause() { super.onPause(); }
    public void onResume() { super.onResume(); }
    public void onStart() { super.onStart(); }
    public void onStop() { super.onStop(); }
}
