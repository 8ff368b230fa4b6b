/*
 * Drives a power-station income estimate screen. The user picks a province, city and county from
 * SQLite district tables, a first-year generation factor is found for that place, and the entered
 * investment, subsidy and tax figures are combined into yields that are handed to
 * ActivityIncomeCalculatorResult. The factor comes from the local generating table when readData
 * accepts a stored row; otherwise the county is geocoded with the Baidu GeoCoder and the
 * coordinates go to AsyncTaskLoadNASAData. That task and AsyncTaskIncomeConfig report back through
 * a local broadcast to IncomeCalculatorReceiver. TextWatchers keep derived totals in step with the
 * inputs, and many calculation steps read those displayed texts back, so the views double as
 * shared state.
 */
package com.fenrivel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.database.DataBaseClientHelper;
import com.fenrivel.entity.DistrictEntity;
import com.fenrivel.entity.IncomeCalculatorChartEntity;
import com.fenrivel.task.AsyncTaskIncomeConfig;
import com.fenrivel.task.AsyncTaskLoadNASAData;
import com.fenrivel.util.IncomeCalculatorUtil;
import com.fenrivel.util.PreferencesUtils;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All screen state lives in the activity's fields: the spinner listeners, the receiver and the
 * lookups write district ids, names, parameter strings and the generation factor, and the
 * calculation helpers read them.
 */
public class ActivityIncomeCalculator extends KEBaseActivity implements View.OnClickListener { 
	/**
	 * District ids start at "-1", the same id the placeholder entries from obtainDefaultDistrict
	 * carry. The search methods and the spinner listeners overwrite them, and they are
	 * concatenated into SQL and parsed with Integer.parseInt in saveData.
	 */
	private String mProvinceId = "-1";
	private String mCityId = "-1";
	private String mCountyId = "-1";
	/**
	 * These defaults are replaced in initView by the names the search methods read from
	 * preferences, and later by spinner choices. geoSearch sends mCityName and mCountyName to the
	 * geocoder.
	 */
	private String mProvinceName = "河北省";
	private String mCityName = "石家庄市";
	private String mCountyName = "鹿泉市";
	private Spinner mProvinceSpinner;
    private Spinner mCitySpinner;
    private Spinner mCountySpinner;
    private ArrayList<DistrictEntity> mProvincelist;
    private ArrayList<DistrictEntity> mCitylist;
    private ArrayList<DistrictEntity> mCountylist;
    private SpinnerAdapter mProvinceAdapter;
    private SpinnerAdapter mCityAdapter;
    private SpinnerAdapter mCountyAdapter;
	private DataBaseClientHelper mDataBase;
	/**
	 * Raw values from the config JSON, all set together by updateBasicParameter. The VAT, income
	 * tax, loss and business tax entries are fractions that decimalToPercent turns into percent
	 * text, and the three FP values replace the VAT text on the third tab.
	 */
	private String mStateFinancialSubsidiesString = "";
	private String mStateSubsidiesYearsString = "";
	private String mVATRateString = "";
	private String mIncomeTaxRateString = "";
	private String mGeneratingLostRateString = "";
	private String mBusinessTaxString = "";
	private String mFPHouseString = "";
	private String mFPAgricultureString = "";
	private String mFPMountainString = "";
	/**
	 * Kept as text because IncomeCalculatorUtil.calculateTwoMultiplicate takes strings.
	 * parseNASAData or a cached row from readData replaces it, and updateInitGenerating multiplies
	 * it by the capacity for display.
	 */
	private String mFirstYearGeneratingFactor = "1406.82";   // 单座电站首年发电量因子，需由百度定位和 NASA返回的来修正
	private Button mButtonCalculator;
	private ImageView mIncomeImageView;
	private ImageView mBasicParameterImageView;
	private ImageView mInvestInformationImageView;
	private RadioButton mNetInAll = null;
	private RadioButton mNetInRemain = null;
	private RadioButton mCapacitySubsidy = null;
	private RadioButton mkWhSubsidy = null;
	private RadioButton mBothSubsidy = null;
	private EditText mInitialInvestTotalEditText;
	private TextView mStateFinancialSubsidiesTextView;
	private TextView mStateSubsidiesYearsTextView;
	private TextView mVATRateTextView;
	private TextView mIncomeTaxRateTextView;
	private TextView mGeneratingLostRateTextView;
	private TextView mBusinessTaxTextView;
	private EditText mCapacityEditText;
	private EditText mLocalCapacitySubsidyEditText;
	private TextView mLocalCapacitySubsidyIncomeTextView;
	private EditText mLocalElectricitySubsidyEditText;
	private TextView mLocalElectricitySubsidyIncomeTextView;
	private EditText mInvestYearsEditText;
	private EditText mOperationCostEditText;
	private TextView mOperationCostTextView;
	private EditText mInitialInvestCostEditText;
	private EditText mLoanRatioEditText;
	private EditText mLoanYearsEditText;
	private EditText mLoanInterestRateEditText;

	private TableLayout mInvestInformation;
	private TableLayout mBasicParameter;
	private LinearLayout mLoadingLayout;
	private LinearLayout mLoadedLayout;
	private EditText mSubsidyYearsEditText;
	private EditText mIncomePriceEditText;
	private EditText mSalePriceEditText;
	private EditText mSelfUsingRatioEditText;
	private EditText mSelfUsingPriceEditText;
	private EditText mDesulfurizationPriceEditText;
	private TextView mLocalElectricitySubsidiesTextView;
	private TableRow mSalePrice;
	private ViewStub mBasicParameterViewStub = null;
	private TextView mCapacityNumTextView;
	private TableRow mPovertyAidType;
	private TableLayout mIncomeInformation;
	private ScrollView mScrollView;
	private ViewStub mIncomeInfoLoadedViewStub = null;
	private ViewStub mInvestInfoLoadedViewStub = null;
	private LinearLayout mRemainNetInLinearLayout;
	private LinearLayout mLocalCapacityLinearLayout;
	private LinearLayout mLocalElectricityLinearLayout;
	private IncomeCalculatorReceiver mBroadCastReiver;
	private RadioButton mFPHouseRadioButton = null;
	private RadioButton mFPAgricultureRadioButton = null;
	private RadioButton mFPMountainRadioButton = null;
	private TextView mIncomePriceTextView;
	private TextView mBlowOffAmountTextView;
	private TextView mBlowOffIncomeTextView;
	private LinearLayout mCarbonRightLinearLayout;
	/**
	 * The three tab labels, left to right. mDrableIds lines up with them so that index i is the
	 * pressed background and i + 3 the normal one, which labelBackground relies on.
	 */
	private ArrayList<TextView> mLabelTextViews;
	private ArrayList<Integer> mDrableIds;
	private TextView mBlowOffFactorTextView;
	private TextView mLoanTotalTextView;
	/**
	 * Each spinner reports a selection once after its adapter is laid out. These flags swallow
	 * that first callback so it does not reset the location chosen by selectLocation.
	 */
	private boolean mProvinceFirst = true;
	private boolean mCityFirst = true;
	private boolean mCountyFirst = true;
	/**
	 * Starts true, so calculate is refused until a factor lookup finishes. loadingProc is the only
	 * method that writes it.
	 */
	private boolean mLoadingFlag = true;
	/**
	 * mTodayString is yyyyMMdd and is built at the end of initView. mDateString and
	 * mGeneratingString hold the last row that readData accepted.
	 */
	private String mTodayString = "";
	private String mDateString = "";
	private String mGeneratingString = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every findViewById call there looks up
		// views of this layout.
		setContentView(R.layout.activity_income_calculator);
		initView();
	}
	
	/**
	 * Adapters are created before updateProvinceSpinner fills them, and the receiver is registered
	 * before AsyncTaskIncomeConfig starts so its reply has a listener. updateBasicParameter later
	 * writes into views that exist only after inflateBasic has run.
	 */
	private void initView(){
        mProvinceSpinner = (Spinner) findViewById(R.id.income_calculator_title_province);
        mProvinceAdapter  = new SpinnerAdapter(this);
        mProvinceSpinner.setAdapter(mProvinceAdapter);
        mProvinceSpinner.setOnItemSelectedListener(new OnProvinceSelectedListener());
        mCitySpinner = (Spinner) findViewById(R.id.income_calculator_title_city);
        mCityAdapter  = new SpinnerAdapter(this);
        mCitySpinner.setAdapter(mCityAdapter);
        mCitySpinner.setOnItemSelectedListener(new OnCitySelectedListener());
        mCountySpinner = (Spinner) findViewById(R.id.income_calculator_title_county);
        mCountyAdapter  = new SpinnerAdapter(this);
        mCountySpinner.setAdapter(mCountyAdapter);
        mCountySpinner.setOnItemSelectedListener(new OnCountySelectedListener());
		// Opens the database that holds the district tables and the generating cache. It is closed
		// in onDestroy.
		mDataBase = new DataBaseClientHelper(this, "myDataBase.db3", 1);
		// Fills the province spinner and gives the city and county spinners one placeholder each;
		// selectLocation narrows them afterwards.
		updateProvinceSpinner();
		// 投资收益计算
		mBasicParameterImageView = (ImageView) findViewById(R.id.income_calculator_basic_parameter_image);
		mInvestInformationImageView = (ImageView) findViewById(R.id.income_calculator_investment_information_image);
		mIncomeImageView = (ImageView) findViewById(R.id.income_calculator_income_information_image);
		RelativeLayout title_back  = (RelativeLayout) findViewById(R.id.income_calculator_back);
		title_back.setOnClickListener(this);
		LinearLayout linearLayout_01  = (LinearLayout) findViewById(R.id.income_calculator_basic_parameter);
		linearLayout_01.setOnClickListener(this);
		LinearLayout linearLayout_02  = (LinearLayout) findViewById(R.id.income_calculator_investment_information);
		linearLayout_02.setOnClickListener(this);
		LinearLayout linearLayout_03  = (LinearLayout) findViewById(R.id.income_calculator_income_information);
		linearLayout_03.setOnClickListener(this);
		
		mLabelTextViews = new ArrayList<TextView>();
		TextView textView1 = (TextView) findViewById(R.id.income_calculator_label_left);
		textView1.setOnClickListener(this);
		mLabelTextViews.add(textView1);
		TextView textView2 = (TextView) findViewById(R.id.income_calculator_label_center);
		textView2.setOnClickListener(this);
		mLabelTextViews.add(textView2);
		TextView textView3 = (TextView) findViewById(R.id.income_calculator_label_right);
		textView3.setOnClickListener(this);
		mLabelTextViews.add(textView3);
		// The first three ids are the pressed states for left, center and right, and the last
		// three are the normal states. The center entries are color resources, which getDrawable
		// turns into a drawable.
		mDrableIds = new ArrayList<Integer>();
		mDrableIds.add(R.drawable.income_calculator_label_left_pressed);
		mDrableIds.add(R.color.income_calculator_label_center_pressed);
		mDrableIds.add(R.drawable.income_calculator_label_right_pressed);
		mDrableIds.add(R.drawable.income_calculator_label_left_normal);
		mDrableIds.add(R.color.white);
		mDrableIds.add(R.drawable.income_calculator_label_right_normal);
		
		mPovertyAidType = (TableRow) findViewById(R.id.income_calculator_title_poverty_aid_type);
		mCapacityNumTextView = (TextView) findViewById(R.id.income_calculator_capacity_num);
		// Until a capacity is typed, the field shows the bare factor. updateInitGenerating later
		// replaces it with capacity times factor.
		mCapacityNumTextView.setText(mFirstYearGeneratingFactor);
		mCapacityEditText = (EditText) findViewById(R.id.income_calculator_capacity);
		// Capacity feeds several derived fields; see EditChangeListenerCapacity.
		mCapacityEditText.addTextChangedListener(new EditChangeListenerCapacity());
	    RadioGroup radioGroup = (RadioGroup) findViewById(R.id.income_calculator_poverty_aid_type_radio_group);
	    // Every radio group gets its own OnRadioGroupChecked, which routes by the group's view id.
	    radioGroup.setOnCheckedChangeListener(new OnRadioGroupChecked());
	    mFPHouseRadioButton = (RadioButton) findViewById(R.id.income_calculator_house_hold_radio);
	    mFPAgricultureRadioButton = (RadioButton) findViewById(R.id.income_calculator_agriculture_radio);
	    mFPMountainRadioButton = (RadioButton) findViewById(R.id.income_calculator_moutain_radio);
        
		mLoadingLayout = (LinearLayout) findViewById(R.id.income_calculator_loading);
		mLoadedLayout = (LinearLayout) findViewById(R.id.income_calculator_loaded);
		mScrollView = (ScrollView) findViewById(R.id.income_calculator_main);
		
		registerBroadcast();
		// The result comes back as a broadcast handled by IncomeCalculatorReceiver, not as a
		// return value.
		new AsyncTaskIncomeConfig().loadIncomeConfig("1");
		inflateBasic();
		inflateInvestInfo();
		inflateIncomeInfo();
		// Chooses spinner entries from the saved location names and may start a factor lookup for
		// the chosen county.
		selectLocation();
		// 系统当前日期
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the + 1. Month and day are padded to two digits, so
		// month 3 and day 5 become "03" and "05", and a four-digit year yields eight digits.
		String year = Integer.toString(cal.get(Calendar.YEAR));
		String month = Integer.toString(cal.get(Calendar.MONTH) + 1);
		if (month.length() == 1) {
			month = "0" + month;
		}
		String day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		if (day.length() == 1) {
			day = "0" + day;
		}
		// readData and saveData store and compare this value as a number.
		mTodayString = year + month + day;
				
	}
	
	/**
	 * A ViewStub can be inflated only once, and its views exist only afterwards, so every lookup
	 * for the basic section follows inflate(). showBasicParameter checks that the stub field is
	 * set.
	 */
	private void inflateBasic() {
		mBasicParameterViewStub = (ViewStub) findViewById(R.id.view_income_calculator_basic_parameter);
		mBasicParameterViewStub.inflate();
		mBasicParameter = (TableLayout) findViewById(R.id.income_calculator_basic_parameter_content);
		mBlowOffFactorTextView = (TextView) findViewById(R.id.income_calculator_blow_off_factor);
		mIncomePriceTextView = (TextView) findViewById(R.id.income_calculator_income_price);
		mBlowOffAmountTextView = (TextView) findViewById(R.id.income_calculator_carbon_blowoff_amounts);
		mBlowOffIncomeTextView = (TextView) findViewById(R.id.income_calculator_carbon_blowoff_income);
		mStateFinancialSubsidiesTextView = (TextView) findViewById(R.id.income_calculator_state_financial_subsidies);
		mStateSubsidiesYearsTextView = (TextView) findViewById(R.id.income_calculator_state_financial_subsidies_years);
		mVATRateTextView = (TextView) findViewById(R.id.income_calculator_VAT_rate);
		mIncomeTaxRateTextView = (TextView) findViewById(R.id.income_calculator_income_tax_rate);
		mGeneratingLostRateTextView = (TextView) findViewById(R.id.income_calculator_generating_lost_rate);
		mBusinessTaxTextView = (TextView) findViewById(R.id.income_calculator_business_taxes_and_additional);
		mIncomePriceEditText = (EditText) findViewById(R.id.income_calculator_CCER_income_price_content);
		mInvestYearsEditText = (EditText) findViewById(R.id.income_calculator_year_num);
		
		mCarbonRightLinearLayout = (LinearLayout) findViewById(R.id.income_calculator_carbon_right_show_hide);
		// The calculate button sits inside the basic stub, so it can only be wired after the
		// inflate above.
		mButtonCalculator = (Button) findViewById(R.id.activity_income_calculator_calculate);
		mButtonCalculator.setOnClickListener(this);
		
		// Both carbon groups use the shared dispatcher.
		RadioGroup carbonRightRadioGroup = (RadioGroup) findViewById(R.id.income_calculator_carbon_blowoff_rights_radio_group);
		carbonRightRadioGroup.setOnCheckedChangeListener(new OnRadioGroupChecked());
		RadioGroup carbonBlowTypeRadioGroup = (RadioGroup) findViewById(R.id.income_calculator_carbon_blowoff_type_radio_group);
		carbonBlowTypeRadioGroup.setOnCheckedChangeListener(new OnRadioGroupChecked());
	}
	
	/**
	 * Same pattern for the income section. The local capacity subsidy, local electricity subsidy
	 * and subsidy years inputs each recompute their displayed totals on every edit.
	 */
	private void inflateIncomeInfo() {
		mIncomeInfoLoadedViewStub = (ViewStub) findViewById(R.id.view_income_calculator_income_information);
		mIncomeInfoLoadedViewStub.inflate();
		mIncomeInformation = (TableLayout) findViewById(R.id.income_calculator_income_information_content);
		mSalePrice = (TableRow) findViewById(R.id.income_calculator_sale_price);
		mLocalElectricitySubsidiesTextView = (TextView) findViewById(R.id.income_calculator_local_electricity_subsidies);
		// 装机容量的补贴收益测算
		mLocalCapacitySubsidyIncomeTextView = (TextView) findViewById(R.id.income_calculator_local_capacity_subsidies_income_mark);
		// 上网电量的补贴收益测算
		mLocalElectricitySubsidyIncomeTextView = (TextView) findViewById(R.id.income_calculator_local_electricity_subsidies_income_mark);
		mLocalCapacitySubsidyEditText = (EditText) findViewById(R.id.income_calculator_local_capacity_subsidies_num);	
		mLocalCapacitySubsidyEditText.addTextChangedListener(new EditChangeListenerLocalCapacity());
		mLocalElectricitySubsidyEditText = (EditText) findViewById(R.id.income_calculator_local_electricity_subsidies_num);	
		mLocalElectricitySubsidyEditText.addTextChangedListener(new EditChangeListenerLocalElectircity());
		mSubsidyYearsEditText = (EditText) findViewById(R.id.income_calculator_local_electricity_years_num);
		mSalePriceEditText = (EditText) findViewById(R.id.income_calculator_sale_price_num);
		mSelfUsingRatioEditText = (EditText) findViewById(R.id.income_calculator_self_using_ratio);
		mSelfUsingPriceEditText = (EditText) findViewById(R.id.income_calculator_self_using_electricity_price);
		mDesulfurizationPriceEditText = (EditText) findViewById(R.id.income_calculator_desulfurization_electricity_price_num);
		mSubsidyYearsEditText.addTextChangedListener(new EditChangeListenerSubsidyYears());
		
		mRemainNetInLinearLayout = (LinearLayout) findViewById(R.id.income_calculator_remain_content);
		mLocalCapacityLinearLayout = (LinearLayout) findViewById(R.id.income_calculator_local_capacity);
		mLocalElectricityLinearLayout = (LinearLayout) findViewById(R.id.income_calculator_local_electricity);
		
		RadioGroup netInRadioGroup = (RadioGroup) findViewById(R.id.income_calculator_netin_type);
		netInRadioGroup.setOnCheckedChangeListener(new OnRadioGroupChecked());
		RadioGroup subsidiesRadioGroup = (RadioGroup) findViewById(R.id.income_calculator_local_subsidies_type);
		subsidiesRadioGroup.setOnCheckedChangeListener(new OnRadioGroupChecked());
		// calculatorTotalIncome and calculateTotalInvest read these buttons directly. Their
		// checked state, not the visibility of the sections, decides which formulas apply.
		mNetInAll = (RadioButton) findViewById(R.id.income_calculator_netin_all);
		mNetInRemain = (RadioButton) findViewById(R.id.income_calculator_netin_remain);
		mCapacitySubsidy = (RadioButton) findViewById(R.id.income_calculator_local_subsidies_capacity);
		mkWhSubsidy = (RadioButton) findViewById(R.id.income_calculator_local_subsidies_kWh);
		mBothSubsidy = (RadioButton) findViewById(R.id.income_calculator_local_subsidies_both);
		
	}
	
	/**
	 * Investment section. The initial total, per-unit cost, operating cost and loan ratio each
	 * have a watcher, while loan years and interest rate are read only when calculate runs.
	 */
	private void inflateInvestInfo() {
		mInvestInfoLoadedViewStub = (ViewStub) findViewById(R.id.view_income_calculator_investment_information);
		mInvestInfoLoadedViewStub.inflate();
		mInvestInformation = (TableLayout) findViewById(R.id.income_calculator_investment_information_content);
		mOperationCostTextView = (TextView) findViewById(R.id.income_calculator_operation_cost_mark);
		mLoanTotalTextView = (TextView) findViewById(R.id.income_calculator_loan_total_content);
		mInitialInvestTotalEditText = (EditText) findViewById(R.id.income_calculator_initial_invest_total_num);
		// The total field is written both by the user and by updateInitInvestTotal, so capacity or
		// per-unit cost edits also refresh the loan total through this watcher.
		mInitialInvestTotalEditText.addTextChangedListener(new EditChangeListenerInitialInvestTotal());
		mInitialInvestCostEditText = (EditText) findViewById(R.id.income_calculator_initial_invest_cost_num);
		mInitialInvestCostEditText.addTextChangedListener(new EditChangeListenerInitialInvestCost());
		mOperationCostEditText = (EditText) findViewById(R.id.income_calculator_operation_cost_num);
		mOperationCostEditText.addTextChangedListener(new EditChangeListenerOperationCost());
		mLoanRatioEditText = (EditText) findViewById(R.id.income_calculator_loan_ratio_num);
		mLoanRatioEditText.addTextChangedListener(new EditChangeListenerLoanRatio());
		mLoanYearsEditText = (EditText) findViewById(R.id.income_calculator_loan_years_num);
		mLoanInterestRateEditText = (EditText) findViewById(R.id.income_calculator_loan_rate_num);
	}
	
	/**
	 * Only intents with this action reach IncomeCalculatorReceiver. unRegisterBroadcast in
	 * onDestroy removes it again.
	 */
	private void registerBroadcast() {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.notifyIncomeCalculator");
		mBroadCastReiver = new IncomeCalculatorReceiver();
		manager.registerReceiver(mBroadCastReiver, intentFilter);
	}
	
	/**
	 * Must pass the same receiver instance that registerBroadcast stored.
	 */
	private void unRegisterBroadcast(){
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.unregisterReceiver(mBroadCastReiver);
	}
	
	/**
	 * Null, empty or the literal text "null" leave every parameter field unchanged. Any parse
	 * failure is printed and ignored, so the previous values remain.
	 */
	private void parseBasicParameterResult(String result) {
		if (result == null || result.equals("null") || (result.equals("")) || (TextUtils.isEmpty(result))) {
			return;
		}
		try {
			JSONObject jSONObject = new JSONObject(result);
			updateBasicParameter(jSONObject);
		} catch(Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	private void parseNASAData(String result) {
		if (!(result == null || result.equals("null") || (result.equals("")) || (TextUtils.isEmpty(result)))) {
			try {
				// Strips double quotes, so a reply such as "\"4.5\"" parses as 4.5, which becomes
				// 4.5 × 365 = 1642.5 before IncomeCalculatorUtil.getmCorrectionFactor is applied.
				result = result.replace("\"", "");
				double generatingFactor = Double.parseDouble(result) * 365 * IncomeCalculatorUtil.getmCorrectionFactor();
				// Kept as text for the string-based multiply in updateInitGenerating. saveData
				// below caches it under the current district ids and today's value.
				mFirstYearGeneratingFactor = Double.toString(generatingFactor);
				updateInitGenerating();
				// 存数据库
				saveData(mFirstYearGeneratingFactor);
			} catch(Exception e) {
				System.out.println(e.getMessage());
			}
		}
		// Runs whether or not parsing succeeded, so a bad reply unblocks calculate with the
		// previous factor.
		loadingProc(false);
	}
	
	/**
	 * Every key is read before any view is updated. A missing key throws JSONException after some
	 * string fields have changed but before any text view does, so the screen keeps showing the
	 * old values.
	 */
	private void updateBasicParameter(JSONObject jObject) {
		try {
			mStateFinancialSubsidiesString = jObject.getString("subsidy");
			mStateSubsidiesYearsString = jObject.getString("subsidy_ofyeas");
			mVATRateString = jObject.getString("value_add_tax");
			mIncomeTaxRateString = jObject.getString("income_tax");
			mGeneratingLostRateString = jObject.getString("lost_rate");
			mBusinessTaxString = jObject.getString("bussiness_tax");
			mFPHouseString  = jObject.getString("fp_vat_house");
			mFPAgricultureString = jObject.getString("fp_vat_agriculture");
			mFPMountainString = jObject.getString("fp_vat_mountain");
			// Subsidy and subsidy years are shown as received. The four rates are shown in
			// percent, and obtainVAT, obtainIncomeTax and obtainBusinessTax divide them by 100
			// again.
			mStateFinancialSubsidiesTextView.setText(mStateFinancialSubsidiesString);
			mStateSubsidiesYearsTextView.setText(mStateSubsidiesYearsString);
			mVATRateTextView.setText(decimalToPercent(mVATRateString));
			mIncomeTaxRateTextView.setText(decimalToPercent(mIncomeTaxRateString));
			mGeneratingLostRateTextView.setText(decimalToPercent(mGeneratingLostRateString));
			mBusinessTaxTextView.setText(decimalToPercent(mBusinessTaxString));		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns "0" for null, empty or "null". Otherwise it scales by 100, so "0.17" gives 17,
	 * rounds through FenriVelCommon.getDF1Dot and prints with Double.toString, e.g. "17.0".
	 * Non-numeric text throws NumberFormatException to the caller.
	 */
	private String decimalToPercent(String decimalString) {
		if (decimalString == null ||TextUtils.isEmpty(decimalString)|| TextUtils.equals(decimalString, "null") ) {
			return "0";
		}
		double percent = Double.parseDouble(decimalString) * 100;
		percent = FenriVelCommon.getDF1Dot(percent);
		
		return Double.toString(percent);
	}
	
	@Override
	public void onClick(View v) {
		// Routes clicks by view id. The three section headers toggle sections, the three labels
		// pick a tab, and the button runs calculate.
		switch(v.getId()) {
		case R.id.income_calculator_back:
			finish();
			break;
		case R.id.income_calculator_basic_parameter:
			basicParameter();
			break;
		case R.id.income_calculator_investment_information:
			investmentInformation();
			break;
		case R.id.income_calculator_income_information:
			incomeInformation();
			break;
		case R.id.income_calculator_label_left:
			// 选中左边
			labelBackground(0);
			break;
		case R.id.income_calculator_label_center:
			labelBackground(1);
			break;
		case R.id.income_calculator_label_right:
			labelBackground(2);
			break;
		case R.id.activity_income_calculator_calculate:
			calculate();
			break;
		default:
			break;
		}
	}
	
	  /**
	   * Judges the state by comparing the icon's ConstantState with that of a freshly loaded close
	   * icon, so the icon is the only record of whether the section is open. The close icon means
	   * the section is shown; a click swaps to the open icon and hides the section, and vice
	   * versa.
	   */
	  private void basicParameter() {
		  // 基本参数设置
		  if (mBasicParameterImageView.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.income_calculator_close).getConstantState())) 
		   {
			   mBasicParameterImageView.setImageDrawable(getResources().getDrawable(R.drawable.income_calculator_open));
			   showBasicParameter(false);
		   } else {
			   mBasicParameterImageView.setImageDrawable(getResources().getDrawable(R.drawable.income_calculator_close));
			   showBasicParameter(true);
		   }
	  }
	  
   /**
    * Same icon-based toggle as basicParameter, for the investment section.
    */
   private void investmentInformation() {
	  // 投资信息
	  if (mInvestInformationImageView.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.income_calculator_close).getConstantState())) 
	   {
		   mInvestInformationImageView.setImageDrawable(getResources().getDrawable(R.drawable.income_calculator_open));
		   showInvestInformation(false);
	   } else {
		   mInvestInformationImageView.setImageDrawable(getResources().getDrawable(R.drawable.income_calculator_close));
		   showInvestInformation(true);
	   }
   }
   
   /**
    * Same icon-based toggle as basicParameter, for the income section.
    */
   private void incomeInformation() {
		  // 收益信息
		  if (mIncomeImageView.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.income_calculator_close).getConstantState())) 
		   {
			   mIncomeImageView.setImageDrawable(getResources().getDrawable(R.drawable.income_calculator_open));
			   showIncomeInformation(false);
		   } else {
			   mIncomeImageView.setImageDrawable(getResources().getDrawable(R.drawable.income_calculator_close));
			   showIncomeInformation(true);
		   }
   }

	   /**
	    * Reads columns offset + 1 and offset + 2 as id and name: offset 0 reads columns 1 and 2
	    * for provinces, 1 reads 2 and 3 for cities, and 2 reads 3 and 4 for counties. Rows lacking
	    * either value are dropped, and no rows give an empty list. The caller closes the cursor.
	    */
	   protected ArrayList<DistrictEntity> converCursorToList(Cursor cursor, int offset) {
	        ArrayList<DistrictEntity> result = new ArrayList<DistrictEntity>();
	        while (cursor.moveToNext()) {
	            DistrictEntity entity = new DistrictEntity();
	            entity.id   = cursor.getString(offset + 1);
	            entity.name = cursor.getString(offset + 2);
	            if (!TextUtils.isEmpty(entity.id) && !TextUtils.isEmpty(entity.name)) {
	                result.add(entity);
	            }
	        }
	        return result;
	    }
	   
	   /**
	    * Wraps one placeholder so a spinner has a single entry before a real list is loaded.
	    */
	   protected ArrayList<DistrictEntity> obtainDefaultDistrictList(int style) {
	        ArrayList<DistrictEntity> result = new ArrayList<DistrictEntity>();
	        result.add(obtainDefaultDistrict(style));
	        return result;
	   }
	    /**
	     * Styles 0, 1 and 2 give the province, city and county placeholders, each with id "-1".
	     * Any other style returns the entity as DistrictEntity constructs it.
	     */
	    private DistrictEntity obtainDefaultDistrict(int style) {
	        DistrictEntity district = new DistrictEntity();
	        switch (style) {
	        case 0:
	            district.id   = "-1";
	            district.name = "省";
	            break;
	        case 1:
	            district.id   = "-1";
	            district.name = "市";
	            break;
	        case 2:
	            district.id   = "-1";
	            district.name = "县";
	            break;
	        }
	        return district;
	    }
	    
	    /**
	     * Only provinces with countryid 1 are listed. A database error is printed, and the
	     * spinners keep what they had.
	     */
	    private void updateProvinceSpinner() {
	    	try  {
	    		SQLiteDatabase db = mDataBase.getReadableDatabase();
	    		Cursor cursor = db.rawQuery("select * from province where countryid  = 1", null);
	    		mProvincelist = converCursorToList(cursor, 0);
	    		cursor.close();
	    		freshProvinceView(mProvincelist);
	    		mCitylist = obtainDefaultDistrictList(1);
	    		freshCityView(mCitylist);
	    		mCountylist = obtainDefaultDistrictList(2);
	    		freshCountyView(mCountylist);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	    
	    /**
	     * The chosen province id and name are recorded first because the query below filters by
	     * mProvinceId. mCitylist is replaced by the result even when it is empty, but the adapter
	     * is refreshed only when rows were found.
	     */
	    private void updateCitySpinner(int selectIndex) {
	    	DistrictEntity provinceSelected = mProvincelist.get(selectIndex);
		    mProvinceId = provinceSelected.id;
		    mProvinceName = provinceSelected.name;
	    	try  {
	    		SQLiteDatabase db = mDataBase.getReadableDatabase();
	    		Cursor cursor = db.rawQuery("select * from city where provinceid = " + mProvinceId, null);
	    		mCitylist = converCursorToList(cursor, 1);
	    		cursor.close();
	    		if (mCitylist.size() > 0) {
	    			freshCityView(mCitylist);
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	    
	    /**
	     * Same for counties, filtered by both the current province id and the chosen city id, so
	     * mProvinceId must already hold the right province.
	     */
	    private void updateCountySpinner(int selectIndex) {
	    	DistrictEntity citySelected = mCitylist.get(selectIndex);
		    mCityId = citySelected.id;
		    mCityName = citySelected.name;
	    	try  {
	    		SQLiteDatabase db = mDataBase.getReadableDatabase();
	    		Cursor cursor = db.rawQuery("select * from county where provinceid = " + mProvinceId + " and cityid = " + mCityId, null);
	    		mCountylist = converCursorToList(cursor, 2);
	    		cursor.close();
	    		if (mCountylist.size() > 0) {
	    			freshCountyView(mCountylist);
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	    
	    /**
	     * One adapter class serves all three spinners. The list storage and getItem come from
	     * KEBaseLinkedListAdapter, and each row shows a district's id and name.
	     */
	    public class SpinnerAdapter extends KEBaseLinkedListAdapter {
	    	private Context context;
	    	private LayoutInflater layoutInflater;
	    	public SpinnerAdapter(Context ctx) {
	    		context = ctx;
	    		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    	}
	    	
	    	@Override
	    	public View getView(int position, View convertView, ViewGroup parent) {
	    	    ViewHold holder = null;
	    	    // A recycled row brings its ViewHold in the tag, so inflating and view lookups
	    	    // happen only for new rows.
	    	    if (convertView == null) {
	    	        holder = new ViewHold();
	    	        convertView = layoutInflater.inflate(R.layout.listitem_district, null);
	    	        holder.id   = (TextView) convertView.findViewById(R.id.listitem_district_id);
	    	        holder.name = (TextView) convertView.findViewById(R.id.listitem_district_name);
	    	        convertView.setTag(holder);
	    	    } else {
	    	        holder = (ViewHold) convertView.getTag();
	    	    }
	    	    // Items must be DistrictEntity objects, which the fresh methods are the ones to
	    	    // add.
	    	    DistrictEntity district = (DistrictEntity)getItem(position);
	    	    holder.id.setText(district.id);
	    	    holder.name.setText(district.name);
	    	    return convertView;
	    	}
	    	
	    	class ViewHold {  
	    	    public TextView id;
	    	    public TextView name;
	    	}
	    }
	    
	    /**
	     * Replaces the adapter's contents with the given list. A null list or an adapter not yet
	     * created leaves the spinner unchanged.
	     */
	    public void freshProvinceView(ArrayList<DistrictEntity> entities) {
	        if(entities==null) return;
	        if(mProvinceAdapter == null ) return;
	        mProvinceAdapter.removeAll();
	        for (int i = 0 ; i < entities.size(); i++ ) {
	        	mProvinceAdapter.addObject(entities.get(i));
	        }
	        mProvinceAdapter.notifyDataSetChanged();
	    }
	    
	    /**
	     * Same replace-and-notify step for the city spinner.
	     */
	    public void freshCityView(ArrayList<DistrictEntity> entities) {
	        if(entities==null) return;
	        if(mCityAdapter == null ) return;
	        mCityAdapter.removeAll();
	        for (int i = 0 ; i < entities.size(); i++ ) {
	        	mCityAdapter.addObject(entities.get(i));
	        }
	        mCityAdapter.notifyDataSetChanged();
	    }
	    
	    /**
	     * Same replace-and-notify step for the county spinner.
	     */
	    public void freshCountyView(ArrayList<DistrictEntity> entities) {
	        if(entities==null) return;
	        if(mCountyAdapter == null ) return;
	        mCountyAdapter.removeAll();
	        for (int i = 0 ; i < entities.size(); i++ ) {
	        	mCountyAdapter.addObject(entities.get(i));
	        }
	        mCountyAdapter.notifyDataSetChanged();
	    }
	    
		/**
		 * Order matters. searchProvince fills mCitylist through updateCitySpinner, searchCity
		 * searches that list and fills mCountylist, and searchCounty searches that one. When a
		 * level finds no match, the later levels search whatever list was there before, and no
		 * factor lookup starts.
		 */
		private void selectLocation() {
			searchProvince();
			searchCity();
			searchCounty();
		}
		
		// 根据百度定位进行默认的选择
		private void searchProvince() {
			// The saved name with each 省 removed becomes a prefix pattern, e.g. "河北省" becomes
			// "河北%". getContentByName keeps the id of the last matching row, or "1" when none
			// match, and the spinner moves only if that id is in mProvincelist.
			mProvinceName = PreferencesUtils.getString(this, "CurrentProvince", "河北").replace("省", "");
			try {
				SQLiteDatabase db = mDataBase.getReadableDatabase();
				Cursor cursor = db.rawQuery("select * from province where Zh_CN like ?", new String[]{mProvinceName + "%"});
		        mProvinceId = getContentByName(cursor, "provinceid");
		        for (int i = 0; i < mProvincelist.size(); ++i) {
		        	if (TextUtils.equals(mProvincelist.get(i).id, mProvinceId)) {
		        		mProvinceSpinner.setSelection(i);
		        		updateCitySpinner(i);
		        		break;
		        	}
		        }
		        return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void searchCity() {
			// Same for the city, dropping each 市 from the saved name. Only entries that the
			// province step loaded into mCitylist can match.
			mCityName = PreferencesUtils.getString(this, "CurrentCity", "石家庄").replace("市", "");
			try {
				SQLiteDatabase db = mDataBase.getReadableDatabase();
		        Cursor cursor = db.rawQuery("select * from city where Zh_CN like ?", new String[]{mCityName + "%"});
		        mCityId = getContentByName(cursor, "cityid");
		        for (int i = 0; i < mCitylist.size(); ++i) {
		        	if (TextUtils.equals(mCitylist.get(i).id, mCityId)) {
		        		mCitySpinner.setSelection(i);
		        		updateCountySpinner(i);
		        		break;
		        	}
		        }
		        return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void searchCounty() {
			// The county name loses both 市 and 区. A match selects the entry and starts the
			// first-year factor lookup; no match leaves the factor unchanged.
			mCountyName = PreferencesUtils.getString(this, "CurrentCounty", "鹿泉").replace("市", "").replace("区", "");
			try {
				SQLiteDatabase db = mDataBase.getReadableDatabase();
		        Cursor cursor = db.rawQuery("select * from county where Zh_CN like ?", new String[]{mCountyName + "%"});
		        mCountyId = getContentByName(cursor, "countyid");
		        for (int i = 0; i < mCountylist.size(); ++i) {
		        	if (TextUtils.equals(mCountylist.get(i).id, mCountyId)) {
		        		mCountySpinner.setSelection(i);
		        		loadFirstYearGenerating();
		        		break;
		        	}
		        }
		        return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	    /**
	     * Walks every row and keeps the column value of the last one, so with several prefix
	     * matches the last row wins, and no rows yield "1". getColumnIndex returns -1 for a
	     * missing column, which makes getString throw into the caller's catch. The cursor is
	     * closed here.
	     */
	    protected String getContentByName(Cursor cursor, String ColumnName) {
	        String id = "1";
	        while (cursor.moveToNext()) {
	            id = cursor.getString(cursor.getColumnIndex(ColumnName));
	        }
	        cursor.close();
	        return id;
	    }
	    
	    
		/**
		 * 装载年发电数据
		 */
		private void loadFirstYearGenerating(){
			// Every factor refresh goes through geocoding first, even when readData later finds a
			// cached value.
			geoSearch();
		}
		
		/**
		 * When the city is "全部", the province name is used as the geocoding city. The GeoCoder is
		 * final so the listener can destroy it after its single result.
		 */
		private void geoSearch() {
			GeoCodeOption geoCodeOption = new GeoCodeOption();
			if(TextUtils.equals(mCityName,"全部")) {
				geoCodeOption.city(mProvinceName);
			} else {
				geoCodeOption.city(mCityName);
			}
			geoCodeOption.address(mCountyName);
			final GeoCoder geoCoder = GeoCoder.newInstance();
			geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {  
				
				@Override  
				public void onGetGeoCodeResult(GeoCodeResult result) {  
					// Shows the loading layout and blocks calculate while the factor is being
					// resolved.
					loadingProc(true);
					// On a cache miss, AsyncTaskLoadNASAData is started, and its broadcast ends
					// the loading state in parseNASAData.
					if (!readData()) { // 数据库中没有数据
						// When geocoding fails, the coordinates saved in preferences under these
						// keys are used instead.
						if (result == null ||  result.error != SearchResult.ERRORNO.NO_ERROR) {  
							// 定位失败，用SharedPreferences中的经纬度信息获取数据
							String latitude = PreferencesUtils.getString(ActivityIncomeCalculator.this, "Lantitude");
							String longtitude = PreferencesUtils.getString(ActivityIncomeCalculator.this, "Lontitude");
							new AsyncTaskLoadNASAData().loadData(latitude, longtitude);
						} else {
							String latitude = Double.toString(result.getLocation().latitude);
							String longitude = Double.toString(result.getLocation().longitude);
							new AsyncTaskLoadNASAData().loadData(latitude, longitude);
						}
					} else {
						// A cached value skips the network task and is displayed right away.
						loadingProc(false);
						mFirstYearGeneratingFactor = mGeneratingString;
						updateInitGenerating();
					}
					// Releases the geocoder after its result is handled, so each geoSearch call
					// uses a fresh instance.
					geoCoder.destroy();
				}  
				
				@Override  
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {  
				}  
			});  
			geoCoder.geocode(geoCodeOption);
		}
		
	  /**
	   * Takes 0 to 2. The chosen label gets its pressed background and white text, and the others
	   * get their normal background from index i + 3. The tab also sets the VAT text that
	   * obtainVAT reads later, so it changes the after-tax figures.
	   */
	  private void labelBackground(int select) {
		  for (int i = 0; i < mLabelTextViews.size(); i++) {
			  if (i == select) {
				  mLabelTextViews.get(i).setBackground(getResources().getDrawable(mDrableIds.get(i)));
				  mLabelTextViews.get(i).setTextColor(getResources().getColor(R.color.white));
			  } else {
				  mLabelTextViews.get(i).setBackground(getResources().getDrawable(mDrableIds.get(i + 3)));
				  mLabelTextViews.get(i).setTextColor(getResources().getColor(R.color.titlebar_background));
			  }
		  }
		  // The third tab uses the VAT of whichever poverty-aid option is checked. With none
		  // checked, the VAT text keeps its previous value.
		  if (select == 2) {
			  // 显示扶贫的种类
			  showPovertyAidType(true);
			  if (mFPHouseRadioButton.isChecked()) {
				  mVATRateTextView.setText(decimalToPercent(mFPHouseString));
			  } else if (mFPAgricultureRadioButton.isChecked()) {
				  mVATRateTextView.setText(decimalToPercent(mFPAgricultureString));
			  } else if (mFPMountainRadioButton.isChecked()) {
				  mVATRateTextView.setText(decimalToPercent(mFPMountainString));
			  }
		  } else {
			  showPovertyAidType(false);
			  // The other tabs restore the standard VAT from the config.
			  mVATRateTextView.setText(decimalToPercent(mVATRateString));
		  }
	  }
	  
	   private void showPovertyAidType(boolean visible) {
		  if (visible) {
			  mPovertyAidType.setVisibility(View.VISIBLE);
		  } else {
			  mPovertyAidType.setVisibility(View.GONE);
		  }
	  }
	   
	   /**
	    * The stub field is set when initView inflates the section, so a null stub means the
	    * section views were never looked up.
	    */
	   private void showBasicParameter(boolean show) {
		   if (mBasicParameterViewStub == null) {
			   return;
		   }
		   if (show) {
			   mBasicParameter.setVisibility(View.VISIBLE);
		   }else {
			   mBasicParameter.setVisibility(View.GONE);
		   }
	   }
	   
	   private void showInvestInformation(boolean show) {
		   if (mInvestInfoLoadedViewStub == null) {
			   return;
		   }
		   if (show) {
			   mInvestInformation.setVisibility(View.VISIBLE);
		   }else {
			   mInvestInformation.setVisibility(View.GONE);
		   }
	   }
	   
	   private void showIncomeInformation(boolean show) {
		   if (mIncomeInfoLoadedViewStub == null) {
			   return;
		   }
		   if (show) {
			   mIncomeInformation.setVisibility(View.VISIBLE);
		   }else {
			   mIncomeInformation.setVisibility(View.GONE);
		   }
	   }
	   
	   /**
	    * Swaps the shown VAT for the chosen poverty-aid type. Other ids, such as -1 when a group
	    * is cleared, change nothing.
	    */
	   private void povertyAidRadioButton(int checkedId) {
		   switch(checkedId) {
		   case R.id.income_calculator_house_hold_radio:   // 金融扶贫到户
			   mVATRateTextView.setText(decimalToPercent(mFPHouseString));
			   break;
		   case R.id.income_calculator_agriculture_radio:  // 金融扶贫到企业农户
			   mVATRateTextView.setText(decimalToPercent(mFPAgricultureString));
			   break;
		   case R.id.income_calculator_moutain_radio:   // 光伏农业大棚
			   mVATRateTextView.setText(decimalToPercent(mFPMountainString));
			   break;
		   }
	   }
	   
	   /**
	    * Shows or hides the carbon rights block according to the chosen button.
	    */
	   private void carbonRightsRadioButton(int checkedId) {
		   switch(checkedId) {
		   case R.id.income_calculator_carbon_blowoff_rights_no_radio:   // 没有享受碳汇权益
			   showCarbonRight(false);
			   break;
		   case R.id.income_calculator_carbon_blowoff_rights_yes_radio:  // 享受碳汇权益
			   showCarbonRight(true);
			   break;
		   }
	   }
	   
	   private void showCarbonRight(boolean show) {
		   if (show) {
			   mCarbonRightLinearLayout.setVisibility(View.VISIBLE);
		   } else {
			   mCarbonRightLinearLayout.setVisibility(View.GONE);
		   }	
	   }
	   
	   /**
	    * Switches the labels between the CCER and CDM string sets.
	    */
	   private void carbonBlowOffType(int checkedId) {
		   switch(checkedId) {
		   case R.id.income_calculator_carbon_blowoff_CCER:   // Ccer
			   setBlowOffTypeTextView(true);
			   break;
		   case R.id.income_calculator_carbon_blowoff_CDM:  // CDM 
			   setBlowOffTypeTextView(false);
			   break;
		   }
	   }
	   
	   private void setBlowOffTypeTextView(boolean isCcer) {
		   if (isCcer) {
			   // CCER
			   mBlowOffFactorTextView.setText(getResources().getString(R.string.income_calculator_CCER_blowoff_factor));
			   mIncomePriceTextView.setText(getResources().getString(R.string.income_calculator_CCER_income_price));
			   mBlowOffAmountTextView.setText(getResources().getString(R.string.income_calculator_CCER_carbon_blowoff));
			   mBlowOffIncomeTextView.setText(getResources().getString(R.string.income_calculator_CCER_carbon_blowoff_income));
			   // Also resets the price field to the type's default string, overwriting whatever
			   // was typed.
			   mIncomePriceEditText.setText(getResources().getString(R.string.income_calculator_CCER_income_price_content));
		   } else {
			   // CDM
			   mBlowOffFactorTextView.setText(getResources().getString(R.string.income_calculator_CDM_blowoff_factor));
			   mIncomePriceTextView.setText(getResources().getString(R.string.income_calculator_CDM_income_price));
			   mBlowOffAmountTextView.setText(getResources().getString(R.string.income_calculator_CDM_carbon_blowoff));
			   mBlowOffIncomeTextView.setText(getResources().getString(R.string.income_calculator_CDM_carbon_blowoff_income));
			   mIncomePriceEditText.setText(getResources().getString(R.string.income_calculator_CDM_income_price_content));
		   }
	   }
	   
	   /**
	    * Maps the grid-feed radio id to the boolean overload; other ids do nothing.
	    */
	   private void netInType(int checkedId) {
		   switch(checkedId) {
		   case R.id.income_calculator_netin_all:    // 全部上网
			   netInType(true);
			   break;
		   case R.id.income_calculator_netin_remain:  // 余电上网
			   netInType(false);
			   break;
		   }
	   }
	   
	   /**
	    * true means full feed: the sale price row shows and the self-use block hides. false shows
	    * the self-use block and relabels the local electricity subsidy.
	    */
	   private void netInType(boolean flag) {
  		   if (flag) {
  			   // 全部上网
  			   mSalePrice.setVisibility(View.VISIBLE);
  			   mRemainNetInLinearLayout.setVisibility(View.GONE);
  			   mLocalElectricitySubsidiesTextView.setText(getResources().getString(R.string.income_calculator_local_electricity_subsidies));
  		   } else {
  			   // 余电上网
  			   mSalePrice.setVisibility(View.GONE);
  			   mRemainNetInLinearLayout.setVisibility(View.VISIBLE);
  			   mLocalElectricitySubsidiesTextView.setText(getResources().getString(R.string.income_calculator_local_electricity_subsidies_price));
  		   }
  	   }
   
	   /**
	    * Shows the input blocks that match the local subsidy choice; the calculation checks the
	    * same radio buttons separately.
	    */
	   private void subSidiesType(int checkedId) {
		   switch (checkedId) {
		   case R.id.income_calculator_local_subsidies_both:   // 装机容量补贴 ＋  上网电量补贴
  			   mLocalCapacityLinearLayout.setVisibility(View.VISIBLE);
  			   mLocalElectricityLinearLayout.setVisibility(View.VISIBLE);
  			   break;
		   case R.id.income_calculator_local_subsidies_capacity:   // 装机容量补贴 
			   mLocalCapacityLinearLayout.setVisibility(View.VISIBLE);
  			   mLocalElectricityLinearLayout.setVisibility(View.GONE);
			   break;
		   case R.id.income_calculator_local_subsidies_kWh:   // 上网电量补贴
			   mLocalCapacityLinearLayout.setVisibility(View.GONE);
  			   mLocalElectricityLinearLayout.setVisibility(View.VISIBLE);
			   break;
		   }
	   }
	   
	   /**
	    * 根据装机容量更新首年发电量
	    */
	   private void updateInitGenerating() {
		   // Multiplies the capacity text by the stored factor and shows the product, e.g.
		   // capacity "10" with factor "1406.82" shows 14068.2. obtainFirstYearGenerating returns
		   // this displayed text, so later electricity totals use the capacity-scaled value.
		   double generatingFactor = IncomeCalculatorUtil.calculateTwoMultiplicate(obtainInputCapacity(), mFirstYearGeneratingFactor);
		   generatingFactor = FenriVelCommon.getDF2Dot(generatingFactor);
		   mCapacityNumTextView.setText(Double.toString(generatingFactor));
	   }

	   /**
	    * Capacity times per-unit cost, divided by 10000: 10 × 8000 = 80000 becomes 8.0. Writing
	    * the total field fires EditChangeListenerInitialInvestTotal, which refreshes the loan
	    * total.
	    */
	   private void updateInitInvestTotal() {
		   // 初始投资总成本
		   double initInvest = IncomeCalculatorUtil.calculateTwoMultiplicate(obtainInputCapacity(), obtainInitInvestCost());
		   initInvest = initInvest / 10000;
		   initInvest = FenriVelCommon.getDF2Dot(initInvest);
		   mInitialInvestTotalEditText.setText(Double.toString(initInvest));
	   }
	   
	   /**
	    * Same scaling for the yearly operating cost display. obtainOperationCost(int) recomputes
	    * the unscaled yuan value for calculations.
	    */
	   private void updateOperationCost() {
		   // 每年的运维成本
		   double operationCost = IncomeCalculatorUtil.calculateTwoMultiplicate(obtainInputCapacity(), obtainOperationCost());
		   operationCost = operationCost / 10000;
		   operationCost = FenriVelCommon.getDF2Dot(operationCost);
		   mOperationCostTextView.setText(Double.toString(operationCost));
	   }

	   /**
	    * Total times ratio over 100, capped at the total: 8.0 at ratio 70 gives 5.6, while ratio
	    * 150 would give 12.0 and is cut to 8.0. obtainInitialInvestTotal returns "0" for an empty
	    * field, so the parse in the cap always receives text.
	    */
	   private void updateLoanTotal() {
		   // 贷款金额
		   String initInvest = obtainInitialInvestTotal();
		   String loanRatio  = obtainLoanRatio();
		   double loanTotal = IncomeCalculatorUtil.calculateTwoMultiplicate(initInvest, loanRatio) / 100;
		   loanTotal = FenriVelCommon.getDF2Dot(loanTotal);
		   if (loanTotal >= Double.parseDouble(initInvest)) {
			   loanTotal = Double.parseDouble(initInvest);
		   }
		   mLoanTotalTextView.setText(Double.toString(loanTotal));
	   }

	   /**
	    * The capacity subsidy in yuan is shown divided by 10000 and rounded by getDF2Dot.
	    */
	   private void updateLocalCapacitySubsidy() {
		   // 装机容量补贴    单位为 元／W
		   double localcapacitySubsidy ;
		   localcapacitySubsidy = calculateLocalCapacitySubsidy();  // 单位为元
		   localcapacitySubsidy = localcapacitySubsidy / 10000;
		   localcapacitySubsidy = FenriVelCommon.getDF2Dot(localcapacitySubsidy);
		   mLocalCapacitySubsidyIncomeTextView.setText(Double.toString(localcapacitySubsidy));
	   }
	   
	   /**
	    * Same display scaling for the electricity-based local subsidy, which
	    * calculateLocalElectricitySubsidy computes over the subsidy years.
	    */
	   private void updateLocalElectricitySubsidy() {
		   double localElectricitySubsidy;
		   localElectricitySubsidy = calculateLocalElectricitySubsidy();   // 单位为元
		   localElectricitySubsidy = localElectricitySubsidy / 10000;
		   localElectricitySubsidy = FenriVelCommon.getDF2Dot(localElectricitySubsidy);
		   mLocalElectricitySubsidyIncomeTextView.setText(Double.toString(localElectricitySubsidy));
	   }
	   
	   /**
	    * Returns the trimmed raw text, possibly empty. The string-taking getters like this one
	    * hand it to IncomeCalculatorUtil as is.
	    */
	   private String obtainInputCapacity() {
		   // 输入的装机容量
		   return mCapacityEditText.getText().toString().trim();
	   }
	   
	  private String obtainInitInvestCost() {
		   // 初始投资成本  kw
		   return mInitialInvestCostEditText.getText().toString().trim();
	   }
	  
	  private String obtainOperationCost() {
		  return mOperationCostEditText.getText().toString().trim();
	  }
	  private String obtainLocalCapacitySubsidy() {
		  return mLocalCapacitySubsidyEditText.getText().toString().trim();
	  }
	  
	  /**
	   * An empty total counts as "0", so callers can parse the result directly.
	   */
	  private String obtainInitialInvestTotal() {
		  String initialInvest = mInitialInvestTotalEditText.getText().toString().trim();
		  if (TextUtils.isEmpty(initialInvest)) {
			  return "0";
		  } else {
			  return initialInvest;
		  }
	  }
	  
	  private String obtainLoanRatio() {
		  return mLoanRatioEditText.getText().toString().trim();
	  }
	  
	  /**
	   * Empty text gives 0; other text is parsed and throws NumberFormatException if it is not a
	   * number. The double getters below follow the same rule.
	   */
	  private double obtainLoanInterestRate() {
		  String loanInterest = mLoanInterestRateEditText.getText().toString().trim();
		  if (TextUtils.isEmpty(loanInterest)) {
			  return 0;
		  } else {
			  return Double.parseDouble(loanInterest);
		  }
	  }
	  
	  private String obtainLocalElectricitySubsidy() {
		  return mLocalElectricitySubsidyEditText.getText().toString().trim();
	  }
	  
	  /**
	   * Reads the displayed capacity-scaled first-year value, not mFirstYearGeneratingFactor
	   * itself.
	   */
	  private String obtainFirstYearGenerating() {
		  // 首年发电量因子
		  return mCapacityNumTextView.getText().toString().trim();
	  }
	  
	  /**
	   * Passes the loss rate as displayed, in percent.
	   */
	  private String obtainGeneratingLostRate() {
		  return mGeneratingLostRateTextView.getText().toString().trim();
	  }
	  
	  private String obtainSubsidyYears() {
		  return mSubsidyYearsEditText.getText().toString().trim();
	  }
	  
	  /**
	   * The state subsidy years and price come from the config display, with the same
	   * empty-means-0 rule.
	   */
	  private double obtainStateSubsidyYears() {
		  String years = mStateSubsidiesYearsTextView.getText().toString().trim();
		  if (TextUtils.isEmpty(years)) {
			  return 0;
		  } else {
			  return Double.parseDouble(years);
		  }
	  }
	  
	  private double obtainStateSubsidyPirce() {
		  String price = mStateFinancialSubsidiesTextView.getText().toString().trim();
		  if (TextUtils.isEmpty(price)) {
			  return 0;
		  } else {
			  return Double.parseDouble(price);
		  }
	  }
	  /**
	   * Passed unparsed to IncomeCalculatorUtil.payBackLoan.
	   */
	  private String obtainLoanYears() {
		  return mLoanYearsEditText.getText().toString().trim();
	  }
	  
	  /**
	   * Electricity over the given number of years, computed from the displayed first-year value
	   * and loss rate; the year count is handed over as text.
	   */
	  private double obtainYearsElectricity(int year) {
		  String firstYearGenerating = obtainFirstYearGenerating();
		  String lostRate = obtainGeneratingLostRate();
		  double years = IncomeCalculatorUtil.calculateYearsElectricity(firstYearGenerating, Integer.toString(year), lostRate);
		  return years;
	  }
	  
	  /**
	   * Unlike the display, this keeps yuan: capacity times per-unit operating cost times years,
	   * e.g. 10 × 50 × 25 = 12500.
	   */
	  private double obtainOperationCost(int years) {
		  double operationCost = IncomeCalculatorUtil.calculateTwoMultiplicate(obtainInputCapacity(), obtainOperationCost());
		  return operationCost * years;
	  }
	  
	  /**
	   * Empty text gives 0. Callers cast the result to int, so 25.9 counts as 25 years in the
	   * electricity and cost totals, while the divisions in calculate use 25.9.
	   */
	  private double obtainInvestYears() {
		  if (TextUtils.isEmpty(mInvestYearsEditText.getText().toString().trim())) {
			  return 0;
		  }
		  return Double.parseDouble(mInvestYearsEditText.getText().toString().trim());
	  }
	  
	  private String obatinSalePrice() {
		  return mSalePriceEditText.getText().toString().trim();
	  }
	  
	  /**
	   * Parsed with Integer.parseInt, so only whole percentages work; "30.5" throws
	   * NumberFormatException.
	   */
	  private int obtainSelfUsingRatio() {
		  String ratio = mSelfUsingRatioEditText.getText().toString().trim();
		  if (TextUtils.isEmpty(ratio)) {
			  return 0;
		  } else {
			  return Integer.parseInt(ratio);
		  }
	  }
	  
	  private double obtainSelfUsingPrice() {
		  String price = mSelfUsingPriceEditText.getText().toString().trim();
		  if (TextUtils.isEmpty(price)) {
			  return 0;
		  } else {
			  return Double.parseDouble(price);
		  }
	  }
	  
	  private double obtainDesulfurizationPrice() {
		  String price = mDesulfurizationPriceEditText.getText().toString().trim();
		  if (TextUtils.isEmpty(price)) {
			  return 0;
		  } else {
			  return Double.parseDouble(price);
		  }
	  }
	  
	  /**
	   * Turns the percent text back into a fraction, e.g. "17.0" gives 0.17. The income tax and
	   * business tax getters do the same.
	   */
	  private double obtainVAT() {
		  String vat = mVATRateTextView.getText().toString().trim();
		  if (TextUtils.isEmpty(vat)) {
			  return 0;
		  } else {
			  return Double.parseDouble(vat) / 100;
		  }
	  }
	  
	  private double obtainIncomeTax() {
		  String incomeTax = mIncomeTaxRateTextView.getText().toString().trim();
		  if (TextUtils.isEmpty(incomeTax)) {
			  return 0;
		  } else {
			  return Double.parseDouble(incomeTax) / 100;
		  }
	  }
	  
	  private double obtainBusinessTax() {
		  String businessTax = mBusinessTaxTextView.getText().toString().trim();
		  if (TextUtils.isEmpty(businessTax)) {
			  return 0;
		  } else {
			  return Double.parseDouble(businessTax) / 100;
		  }
	  }
	  
	  /**
	   * Capacity times the per-unit local subsidy, in yuan.
	   */
	  private double calculateLocalCapacitySubsidy() {
		  // 根据装机容量计算当地补贴，单位为元
		   return IncomeCalculatorUtil.calculateTwoMultiplicate(obtainInputCapacity(), obtainLocalCapacitySubsidy());
	  }
	  
	  /**
	   * With empty subsidy years, no electricity is counted and the subsidy is 0. Otherwise the
	   * price applies to the electricity of those years, e.g. 0.1 × 200000 = 20000 yuan.
	   * Integer.parseInt rejects fractional years.
	   */
	  private double calculateLocalElectricitySubsidy() {
		  // 根据年发电量计算当地补贴
		  double localSubsidy = 0;
		  String subsidyPrice = obtainLocalElectricitySubsidy();
		  String subsidyYears = obtainSubsidyYears();
		  double yearsElectricity = 0;
		  if (!TextUtils.isEmpty(subsidyYears)) {
			  yearsElectricity = obtainYearsElectricity(Integer.parseInt(subsidyYears));
		  }
		  localSubsidy = IncomeCalculatorUtil.calculateTwoMultiplicate(subsidyPrice, Double.toString(yearsElectricity));
		  return FenriVelCommon.getDF2Dot(localSubsidy);
	  }
	  
	  /**
	   * Total income in yuan over the investment period. For full grid feed, electricity within
	   * min(investment years, the subsidy-year limit from IncomeCalculatorUtil) earns the sale
	   * price. Later electricity earns the sale price minus the state subsidy. The local
	   * electricity subsidy (0 with capacity-only) is then added. For surplus feed, the state
	   * subsidy on the subsidised electricity and the local subsidy are summed with self-use
	   * income and desulfurization income. With neither radio button checked the result stays 0.
	   */
	  private double calculatorTotalIncome() {
	      double totalIncome = 0;
	      // The cast drops any fractional years.
	      int investYears = (int)obtainInvestYears();
	      double totalElectricity = obtainYearsElectricity(investYears);   // 投资年限内所有电量
	      // Electricity that earns the state subsidy is limited to the shorter of the investment
	      // years and IncomeCalculatorUtil.getSubsidyYears().
	      double totalNetInElectricity = obtainYearsElectricity(Math.min(investYears, IncomeCalculatorUtil.getSubsidyYears()));   // 投资年限内可得到补贴的总电量
	      // Empty sale price text counts as 0, for example in surplus-feed mode where the price
	      // is not used.
	      double salePrice = TextUtils.isEmpty(obatinSalePrice()) ? 0 : Double.parseDouble(obatinSalePrice());
	      double stateSubsidyPrice = obtainStateSubsidyPirce();
	      // Zero when only the capacity subsidy is checked. The kWh or both choices include it,
	      // and so does having no choice checked.
	      double localElectricitySubsidy = mCapacitySubsidy.isChecked() ? 0 : calculateLocalElectricitySubsidy();
	      // Example: with 25 investment years, a subsidy limit of 20, a 25-year total of 300000, a
	      // 20-year total of 250000, sale price 0.4 and state subsidy 0.1, income is 250000 × 0.4
	      // = 100000 plus 50000 × 0.3 = 15000, so 115000 before the local subsidy.
	      if (mNetInAll.isChecked()) {
	    	  // 全部上网
	    	  totalIncome = totalNetInElectricity * salePrice + (totalElectricity - totalNetInElectricity) * (salePrice - stateSubsidyPrice) + localElectricitySubsidy;
	      } else if (mNetInRemain.isChecked()) {
	    	  // 余电上网
	        double localSubsidyIncome = totalNetInElectricity * stateSubsidyPrice + localElectricitySubsidy;    // 国家补贴和当地补贴的总收益
	        // 自用电量，按自用电价计算，单位为元
	        double selfUsingElectricity = (double)obtainSelfUsingRatio() * totalElectricity / 100;
	        // The self-use ratio is a percentage of all electricity: ratio 30 of 300000 gives
	        // 90000, which earns 45000 yuan at a self-use price of 0.5. The remaining 210000 earns
	        // the desulfurization price, e.g. 73500 at 0.35.
	        double saleIncome = selfUsingElectricity * obtainSelfUsingPrice();
	        double otherIncome = (totalElectricity - selfUsingElectricity) * obtainDesulfurizationPrice();
	        totalIncome = localSubsidyIncome + saleIncome + otherIncome;
	      }
	      return totalIncome;
	  }
	  
	  /**
	   * Works in yuan throughout: the total field is scaled back by 10000, the loaned share is
	   * removed, and operating cost and loan repayment are added.
	   */
	  private double calculateTotalInvest() {
		  double totalInvest = 0;
		  int investYears = (int)obtainInvestYears();
		  // Example: a total field of 8.0 becomes 80000.
		  double initInvest = Double.parseDouble(obtainInitialInvestTotal()) * 10000;
		  // The loan below is recomputed from the ratio, without the cap that updateLoanTotal
		  // applies; ratio 70 gives 56000 of 80000. payBackLoan receives that amount, the rate and
		  // the raw loan years as text.
		  double operationCost = obtainOperationCost(investYears);   //   年均成本总和
		  // 贷款金额
		  double loanTotal = TextUtils.isEmpty(obtainLoanRatio()) ? 0 : initInvest * Double.parseDouble(obtainLoanRatio()) / 100;
		   // 还贷成本
		  double paybackCost = IncomeCalculatorUtil.payBackLoan(Double.toString(loanTotal), Double.toString(obtainLoanInterestRate()), obtainLoanYears());
		  // Own capital plus operating and repayment costs, e.g. 80000 − 56000 + 12500 + the
		  // repayment.
		  totalInvest = initInvest - loanTotal + operationCost + paybackCost;
		  // The capacity subsidy is deducted when the capacity-only or both-subsidies option is
		  // checked.
		  if (mCapacitySubsidy.isChecked() || mBothSubsidy.isChecked()) {
			  // 装机容量补贴
			  totalInvest = totalInvest - calculateLocalCapacitySubsidy();   // 除掉已经补贴的成本
		  }
		  return totalInvest;
	  }
	  
	  /**
	   * 增值税
	   * @param totalIncome
	   * @return
	   */
	  private double calculateTax(double totalIncome) {
		  double VAT = obtainVAT();
		  double initInvest = Double.parseDouble(obtainInitialInvestTotal());
		  double operationCost = obtainOperationCost((int)obtainInvestYears());
		  // The VAT fraction comes from the displayed rate, so the selected tab and the
		  // poverty-aid choice change the tax that IncomeCalculatorUtil.calculateVAT returns.
		  return IncomeCalculatorUtil.calculateVAT(VAT, totalIncome);
	  }
	  
	  /**
	   * 开始计算各种收益率
	   */
		private void calculate() {
	      // Shows a short toast and returns while a factor lookup is in progress.
	      if (mLoadingFlag) {
	    	  FenriVelCommon.showToast(this, getResources().getString(R.string.income_calculator_loading_wait), Toast.LENGTH_SHORT);
	    	  return;
	      }
				
			IncomeCalculatorChartEntity calculateResult = new IncomeCalculatorChartEntity();
			
			double totalIncome = calculatorTotalIncome();   // 总收益, 单位是元
			double totalInvest = calculateTotalInvest(); // 总成本，单位是元
			// Example: 115000 yuan over 25 years is 4600 a year, and with a total cost of 46000
			// the rate is 0.1. These are double divisions, so zero years or zero cost give
			// Infinity or NaN rather than an exception.
			double averageIncome = totalIncome / obtainInvestYears(); // 年均收益，单位是元
			double rateTheory = averageIncome / totalInvest;  // 收益率
			// After tax: income less the VAT from calculateTax, spread over the years and divided
			// by cost.
			double rateActual = totalIncome - calculateTax(totalIncome);
			rateActual = rateActual  / obtainInvestYears() / totalInvest;
			calculateResult.initialTotalInvest = obtainInitialInvestTotal();
			// The entity carries rounded strings. Totals are divided by 10000 into 万元, so 115000
			// yields 11.5 before formatting.
			calculateResult.totalIncome = FenriVelCommon.getDF2DotString(totalIncome /  10000);   // 总收益，单位是万元
			calculateResult.averageIncome = FenriVelCommon.getDF2DotString(averageIncome /  10000);  // 年均收益，单位是万元
			// incomeRate and incomeRateBeforeTax both hold the pre-tax rate in percent, with 0.1
			// becoming 10.
			calculateResult.incomeRate = FenriVelCommon.getDF2DotString(rateTheory * 100);  // 投资收益率
			calculateResult.incomeRateBeforeTax = FenriVelCommon.getDF2DotString(rateTheory * 100); // 投资收益率
			// Payback is the reciprocal of the rate, so 0.1 gives 10 years.
			calculateResult.payBackPeriodBeforeTax = FenriVelCommon.getDF2DotString(1 / rateTheory);   // 回收周期
			calculateResult.incomeRateAfterTax = FenriVelCommon.getDF2DotString(rateActual * 100); // 投资收益率
			calculateResult.payBackPeriodAfterTax = FenriVelCommon.getDF2DotString(1 / rateActual);   // 回收周期
			// 理论和实测的作岔
			calculateResult.incomeRateTheory =  Double.parseDouble(calculateResult.incomeRate);
			// Chart numbers are parsed back from the formatted strings. Each highest or average
			// "actual" value is the matching theory value minus 1.
			calculateResult.incomeRateActualHighest = Double.parseDouble(calculateResult.incomeRate) - 1;
			calculateResult.incomeRateActualAverage = Double.parseDouble(calculateResult.incomeRate) - 1;
			
			calculateResult.incomeRateTheoryBeforeTax =  Double.parseDouble(calculateResult.incomeRateBeforeTax);
			calculateResult.incomeRateActualHighestBeforeTax = Double.parseDouble(calculateResult.incomeRateBeforeTax) - 1;
			calculateResult.incomeRateActualAverageBeforeTax = Double.parseDouble(calculateResult.incomeRateBeforeTax) - 1;
			
			calculateResult.payBackTheory =  Double.parseDouble(calculateResult.payBackPeriodBeforeTax);
			calculateResult.payBackActualShortest = Double.parseDouble(calculateResult.payBackPeriodBeforeTax) - 1;
			calculateResult.payBackActualAverage = Double.parseDouble(calculateResult.payBackPeriodBeforeTax) - 1;
			
			// Years are sent as the truncated whole number.
			calculateResult.years = Integer.toString((int)obtainInvestYears());
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The result activity must read the entity back under the key "CalculateResult".
			bundle.putSerializable("CalculateResult", calculateResult);
			intent.putExtras(bundle);
			intent.setClass(this, ActivityIncomeCalculatorResult.class);
			startActivity(intent);
		}
		
		
		/**
		 * Capacity feeds several displays. updateInitGenerating must run before
		 * updateLocalElectricitySubsidy, because the latter reads the first-year text the former
		 * rewrites. updateInitInvestTotal also refreshes the loan total through the total field's
		 * watcher.
		 */
		private class EditChangeListenerCapacity implements TextWatcher {

			@Override
			public void afterTextChanged(Editable arg0) {
				//装机容量变化  相应的这些值要变化
				updateInitInvestTotal();
				updateOperationCost();
				updateLocalCapacitySubsidy();
				updateInitGenerating();
				updateLocalElectricitySubsidy();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
		}
		
		/**
		 * Per-unit cost only affects the initial total, which in turn refreshes the loan total.
		 */
		private class EditChangeListenerInitialInvestCost implements TextWatcher {

			@Override
			public void afterTextChanged(Editable arg0) {
				// 初始投资总成本
				updateInitInvestTotal();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
		
		}
		/**
		 * Refreshes only the displayed yearly cost; the calculations recompute it themselves.
		 */
		private class EditChangeListenerOperationCost implements TextWatcher {

			@Override
			public void afterTextChanged(Editable arg0) {
				// 每年的运维成本
				updateOperationCost();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		}
		
		/**
		 * Fires both for user edits and for text set by updateInitInvestTotal.
		 */
		private class EditChangeListenerInitialInvestTotal implements TextWatcher {

			@Override
			public void afterTextChanged(Editable arg0) {
				updateLoanTotal();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
		
		}
		
		/**
		 * Ratio edits refresh the capped loan display.
		 */
		private class EditChangeListenerLoanRatio implements TextWatcher {

			@Override
			public void afterTextChanged(Editable arg0) {
				updateLoanTotal();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		}
		
		/**
		 * Refreshes the displayed capacity subsidy.
		 */
		private class EditChangeListenerLocalCapacity implements TextWatcher {

			@Override
			public void afterTextChanged(Editable arg0) {
				// 根据装机容量计算当地补贴，单位为元
				updateLocalCapacitySubsidy();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
		}
		/**
		 * Price edits refresh the displayed electricity subsidy.
		 */
		private class EditChangeListenerLocalElectircity implements TextWatcher {

			@Override
			public void afterTextChanged(Editable arg0) {
				// 根据上网电量计算补贴  元／ｋｗｈ
				updateLocalElectricitySubsidy();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
		}
		
		/**
		 * Year edits refresh the same subsidy, because the years set how much electricity it
		 * covers.
		 */
		private class EditChangeListenerSubsidyYears implements TextWatcher {

			@Override
			public void afterTextChanged(Editable arg0) {
				updateLocalElectricitySubsidy();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
		}
	  
	  /**
	   * Dispatches on the group's view id and passes the checked button id on; unknown groups are
	   * ignored.
	   */
	  private class OnRadioGroupChecked implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup arg0, int checkedId) {
			int id = arg0.getId();
			switch(id) {
			case R.id.income_calculator_netin_type:
				netInType(checkedId);   // 上网模式的选择
				break;
			case R.id.income_calculator_local_subsidies_type:
				subSidiesType(checkedId);        // 当地补贴的选择
				break;
			case R.id.income_calculator_poverty_aid_type_radio_group:
				povertyAidRadioButton(checkedId);  // 扶贫补贴的选择
				break;
			case R.id.income_calculator_carbon_blowoff_rights_radio_group:
				carbonRightsRadioButton(checkedId);
				break;
			case R.id.income_calculator_carbon_blowoff_type_radio_group:
				carbonBlowOffType(checkedId);    // 碳汇权益的方式（CCER or CDM）
				break;
			default:
				break;
			}
		}

	  }
	  
	  /**
	   * Keeps the flag and the two layouts in step: true shows the loading layout and blocks
	   * calculate, and false shows the content and allows it.
	   */
	  public void loadingProc(boolean flag) {
		  mLoadingFlag = flag;
		  if (flag) {
			  mLoadingLayout.setVisibility(View.VISIBLE);
			  mLoadedLayout.setVisibility(View.GONE);
		  } else {
			  mLoadingLayout.setVisibility(View.GONE);
			  mLoadedLayout.setVisibility(View.VISIBLE);
		  }
	  }
	  
	  /**
	   * Both async tasks reply with the same action. TaskName holds the sender's simple class name
	   * and the IncomeCalculator extra its text result; other names are ignored.
	   */
	  private class IncomeCalculatorReceiver extends BroadcastReceiver {
  		@Override
  		public void onReceive(Context context, Intent intent) {
  			String nameTypeString = intent.getExtras().getString("TaskName");
  			String content = intent.getExtras().getString("IncomeCalculator");
  			if (TextUtils.equals(nameTypeString, AsyncTaskLoadNASAData.class.getSimpleName())) {
  				// 获取的是发电数据
  				parseNASAData(content);
  			} else if (TextUtils.equals(nameTypeString, AsyncTaskIncomeConfig.class.getSimpleName())) {
  				// 得到的是基础参数
  				parseBasicParameterResult(content);
  			}
  		}
  	}
	  
		/**
		 * Caches the factor under the current district ids and today's yyyyMMdd. The ids go
		 * through Integer.parseInt, so a non-numeric id throws before the insert and the exception
		 * is only printed.
		 */
		public void saveData(String generatingFactor) {
			try {
				SQLiteDatabase sqLiteDatabase = mDataBase.getReadableDatabase();
				String insertSQL = "insert into generating values (" + "1" + "," + Integer.parseInt(mProvinceId) + "," 
			+  Integer.parseInt(mCityId) + "," + Integer.parseInt(mCountyId) + "," + generatingFactor + "," + mTodayString + ")";
				sqLiteDatabase.execSQL(insertSQL);
		    } catch(Exception e) {
		    	System.out.println(e.getMessage()); 
		    }
		}
		
		/**
		 * The last matching row wins. Returns false when nothing usable is stored or when the row
		 * is expired and deleted; true means mGeneratingString holds the value to use. If the
		 * delete fails, the old value is still used.
		 */
		public boolean readData() {
			String generating = "";
			String date = "";
				try {
					SQLiteDatabase db = mDataBase.getReadableDatabase();
					String sql = "select * from generating where provinceid = " + mProvinceId + " and cityid = " 
				+ mCityId  + " and countyid = " + mCountyId;
					Cursor cursor = db.rawQuery(sql, null);
			        while(cursor.moveToNext()) {
			        	 generating = cursor.getString(cursor.getColumnIndex("generating"));
			        	 date = cursor.getString(cursor.getColumnIndex("date"));
			        }
			        cursor.close();
			    } catch(Exception e) {
			    	System.out.println(e.getMessage()); 
			    }
			
			if (TextUtils.isEmpty(generating) || TextUtils.isEmpty(date)) {
				return false;
			}
			mDateString = date;
			mGeneratingString = generating;
			// 判断日期是否过期 
			long period = Long.parseLong(mTodayString) - Long.parseLong(mDateString);
			// The difference is taken between yyyyMMdd numbers, so it equals a day count only
			// within one month; a month change adds a step of 100 and a year change a step of
			// 10000 before the smaller parts are subtracted.
			if (period > 300) { // 过期后重新从网络加载并更新数据库
				try {
					SQLiteDatabase db = mDataBase.getReadableDatabase();
					String sql = "delete from generating where provinceid = %s and cityid = %s and countyid = %s";
					sql = String.format(sql, mProvinceId, mCityId, mCountyId);
					db.execSQL(sql);
					return false;
				} catch(Exception e) {
					Log.i("", e.getMessage());
					return true;
				}
			} else {
				return true;
			}
		}
	

	  /**
	   * Skips the first callback. Then it reloads cities for the chosen province and counties for
	   * its first city, points both lower spinners at index 0, records their ids and names, and
	   * starts a factor lookup. updateCitySpinner must run first because updateCountySpinner reads
	   * mProvinceId and mCitylist.
	   */
	  private class OnProvinceSelectedListener implements AdapterView.OnItemSelectedListener {
	       public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
	    	   if(mProvinceFirst) {
	    		   mProvinceFirst = false;
	    		   return;
	    	   }
	    	    updateCitySpinner(position);
	    		updateCountySpinner(0);
		    	DistrictEntity citySelected = mCitylist.get(0);
			    mCityId = citySelected.id;
			    mCityName = citySelected.name;
		    	mCitySpinner.setSelection(0);
	    		DistrictEntity countySelected = mCountylist.get(0);
	    		mCountyId = countySelected.id;
	    		mCountyName = countySelected.name;
	    		mCountySpinner.setSelection(0);
	    		loadFirstYearGenerating();
	       }
	       public void onNothingSelected(AdapterView<?> arg0) {
	       }
	   }
	  
	  /**
	   * Same pattern one level down: load the counties of the chosen city, select the first one,
	   * record it, then look up its factor.
	   */
	  private class OnCitySelectedListener implements AdapterView.OnItemSelectedListener {
	       public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
	    	   if(mCityFirst) {
	    		   mCityFirst = false;
	    		   return;
	    	   }
	    	    updateCountySpinner(position);
	    		DistrictEntity countySelected = mCountylist.get(0);
	    		mCountyId = countySelected.id;
	    		mCountyName = countySelected.name;
	    		mCountySpinner.setSelection(0);
	    		loadFirstYearGenerating();
	       }
	       public void onNothingSelected(AdapterView<?> arg0) {
	       }
	   }
	  
	  /**
	   * Records the chosen county and refreshes the factor for it.
	   */
	  private class OnCountySelectedListener implements AdapterView.OnItemSelectedListener {
	       public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
	    	   if(mCountyFirst) {
	    		   mCountyFirst = false;
	    		   return;
	    	   }
	    	    DistrictEntity county = mCountylist.get(position);
	    	   	mCountyId = county.id;
	    		mCountyName = county.name;
	    		loadFirstYearGenerating();
	       }
	       public void onNothingSelected(AdapterView<?> arg0) {
	       }
	  }

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Closes the database and removes the receiver, so a broadcast sent after this point reaches
	 * no receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDataBase.close();
		unRegisterBroadcast();
	}

}
