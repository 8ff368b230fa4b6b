/*
 * Shows subsidy information for distributed photovoltaic projects. On creation it loads a portal
 * page into a WebView and fetches a national rate into a text line. Choosing a province and city
 * in a dropdown popup hides the web page and starts a background request for that region. When the
 * reply arrives, province and city subsidy text is shown in a scroll view. The last picked
 * province and city are kept as section titles, and only the latest regional task's reply reaches
 * the screen, because any earlier task is cancelled first.
 */
package com.fenrivel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.entity.SubsidyContentEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.popupwindows.PopupWindowDistrictFilter;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySubsidy extends KEBaseActivity implements View.OnClickListener {

	public static String TAG = ActivitySubsidy.class.getSimpleName();

	private ScrollView mScrollView;

	private WebView mWebView;
	private LinearLayout mLoadingLayout;
	private LinearLayout mDistrictFilterLayout;
	private TextView mDistrictTextView, mDistrictCurrent;
	private RelativeLayout mDistrictClear;

	private TextView mCountryContent;

	/**
	 * Last picked province and city, read by showSubsidy when a reply arrives to title the
	 * sections. Both start empty.
	 */
	private String mCurrentProvince = "";
	private String mCurrentCity = "";

	/**
	 * The most recent regional request. It is cancelled before a new one starts and when the
	 * filter is cleared.
	 */
	private MyAsyncTask mSubsidyTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subsidy);
		initView();
	}

	protected void initView() {

		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.activity_subsidy_back);
		backLayout.setOnClickListener(this);

		RelativeLayout districtFilter = (RelativeLayout) findViewById(R.id.activity_subsidy_city_filter_ll);
		districtFilter.setOnClickListener(this);

		mLoadingLayout = (LinearLayout) findViewById(R.id.subsidy_loading);
		// The screen starts with the WebView showing. The loading and result areas stay hidden
		// until a region is picked.
		mLoadingLayout.setVisibility(View.GONE);

		mDistrictFilterLayout = (LinearLayout) findViewById(R.id.activity_subsidy_district_filter_ll);
		mDistrictTextView = (TextView) findViewById(R.id.activity_subsidy_city_filter_text);

		mDistrictCurrent = (TextView) findViewById(R.id.activity_subsidy_city_filter_current);
		mDistrictClear = (RelativeLayout) findViewById(R.id.activity_subsidy_city_filter_clear);
		// The clear button only appears once districtFilter has accepted a province and city.
		mDistrictClear.setVisibility(View.GONE);
		mDistrictClear.setOnClickListener(this);

		mScrollView = (ScrollView) findViewById(R.id.activity_subsidy_scrollview);
		mScrollView.setVisibility(View.GONE);

		mCountryContent = (TextView) findViewById(R.id.activity_subsidy_country);

		mWebView = (WebView) findViewById(R.id.activity_subsidy_webview);
		mWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// JavaScript, DOM storage and a wide viewport with overview mode let the portal page run
		// its scripts and fit the screen width.
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		String loadUrl = HttpClientHelper.Basic_PortalUrl
				+ "/android/subsidy.html";
		mWebView.loadUrl(loadUrl);

		// The national figure is fetched once per creation and does not depend on the district
		// filter.
		getCountrySubsidy();
	}

	private void getCountrySubsidy() {
		AsyncTask<String, Void, String> getCountrySubsidyTask = new AsyncTask<String, Void, String>() {
			protected void onPreExecute() {
				super.onPreExecute();
			};

			@Override
			protected String doInBackground(String... arg0) {
				String result = null;
				try {
					result = HttpClientHelper.getSubsidy();
				} catch (Exception e) {
					// A failed call yields the literal string "null", which is not empty. Parsing
					// it as a JSON object then throws JSONException, which is caught, so the label
					// keeps its previous text.
					result = "null";
					e.printStackTrace();
				}
				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (ActivitySubsidy.this == null) {
					return;
				}

				if (TextUtils.isEmpty(result) || result == null) {
					return;
				}
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					// The sentence is built from the "subsidy" and "subsidy_ofyeas" keys; for
					// example, values 0.42 and 20 give a rate of 0.42 and a term of 20 years. If
					// either key is missing, jo.get throws and the label is left unchanged.
					String content = "  分布式光伏发电项目的补贴标准为"
							+ jo.get("subsidy") + "元/千瓦（含税），补贴年限："
							+ jo.get("subsidy_ofyeas") + "年";
					mCountryContent.setText(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};

		};
		getCountrySubsidyTask.execute();

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.activity_subsidy_back:
			finish();
			break;
		case R.id.activity_subsidy_city_filter_ll:
			selectDistrict();
			break;
		// Clearing resets the label and visibility and cancels any pending request.
		// mCurrentProvince and mCurrentCity keep their values until the next pick overwrites them.
		case R.id.activity_subsidy_city_filter_clear:
			if (mSubsidyTask != null) {
				mSubsidyTask.cancel(false);
			}
			mLoadingLayout.setVisibility(View.GONE);
			mDistrictCurrent.setText("");
			mDistrictClear.setVisibility(View.GONE);
			mScrollView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void selectDistrict() {

		// The popup hangs below the filter bar, and the filter label takes the pressed colour
		// while the popup is open. On dismiss, the popup's result fields are passed to
		// districtFilter and the normal colour is restored. A dismissal without a choice leaves
		// empty results, which districtFilter ignores.
		final PopupWindowDistrictFilter mPopupWindowDistrict = new PopupWindowDistrictFilter(
				this, mDistrictFilterLayout);
		mPopupWindowDistrict.showAsDropDown(mDistrictFilterLayout, 0, 0);
		this.setDistrictTextViewColor(true);
		mPopupWindowDistrict
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
						districtFilter(mPopupWindowDistrict.mProvinceResult,
								mPopupWindowDistrict.mCityResult);
						setDistrictTextViewColor(false);
					}
				});
	}

	private void districtFilter(String provinceName, String cityName) {
		// Both names must be non-empty. Otherwise nothing changes and no request is sent.
		if (!TextUtils.isEmpty(provinceName)
				&& !TextUtils.isEmpty(cityName)) {
			// The label uses the city name as the popup returned it, before the mapping below.
			mDistrictCurrent.setText("当前：" + provinceName + "-" + cityName);
			mDistrictClear.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);

			// With province P and city "全部", the label reads "当前：P-全部", but mCurrentCity becomes
			// "" and the request is sent with an empty city.
			if (TextUtils.equals(cityName, "全部")) {
				cityName = "";
			}
			mCurrentProvince = provinceName;
			mCurrentCity = cityName;
			if (mSubsidyTask != null) {
				// Passing false lets a running network call finish, but a cancelled AsyncTask does
				// not run onPostExecute, so its result is never shown.
				mSubsidyTask.cancel(false);
			}
			MyAsyncTask mMyAsyncTask = new MyAsyncTask();
			// Every pick starts its own task and cancels the previous one, so only the latest
			// reply is applied.
			mSubsidyTask = mMyAsyncTask;
			mMyAsyncTask.execute(provinceName, cityName);
		}
	}

	private void setDistrictTextViewColor(boolean isPressed) {
		if (isPressed) {
			mDistrictTextView
					.setTextColor(getResources().getColor(
							R.color.district_filter_pressed));
		} else {
			mDistrictTextView.setTextColor(getResources().getColor(
					R.color.district_filter_normal));
		}
	}

	/**
	 * Takes the province and city as its two parameters, in that order. It shows the loading view
	 * before the request and swaps back to the result area after the reply.
	 */
	class MyAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingProc(true);
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result = null;
			try {
				result = HttpClientHelper.getSubsidy(arg0[0], arg0[1]);
			} catch (Exception e) {
				// The "null" sentinel is filtered out in onPostExecute, which then calls
				// showSubsidy(null) and hides both sections.
				result = "null";
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (ActivitySubsidy.this == null)
				return;

			if (!TextUtils.isEmpty(result) && result != null
					&& !TextUtils.equals(result, "null")) {
				// If fastjson fails to parse the reply, entity stays null and the reply is treated
				// like no data.
				SubsidyContentEntity entity = null;
				try {
					entity = JSON.parseObject(result,
							SubsidyContentEntity.class);
				} catch (com.alibaba.fastjson.JSONException e) {
					e.printStackTrace();
				}
				showSubsidy(entity);
			} else {
				showSubsidy(null);
			}

			// The result area is made visible even when both of its sections were hidden.
			loadingProc(false);

		}

	}

	/**
	 * The loading layout and the scroll view are toggled as a mutually exclusive pair.
	 */
	public void loadingProc(boolean isLoading) {
		if (isLoading) {
			mLoadingLayout.setVisibility(View.VISIBLE);
			mScrollView.setVisibility(View.GONE);
		} else {
			mLoadingLayout.setVisibility(View.GONE);
			mScrollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks up the section views on each call. Each section is shown only when its content field
	 * is non-empty, and its title comes from mCurrentProvince or mCurrentCity as they stand when
	 * the reply arrives. After a "全部" pick, the city title is therefore empty.
	 */
	public void showSubsidy(SubsidyContentEntity mSubsidyContentEntity) {

		TextView provinceTitle = (TextView) this
				.findViewById(R.id.activity_subsidy_province_title);
		TextView provinceContent = (TextView) this
				.findViewById(R.id.activity_subsidy_province);
		TextView cityTitle = (TextView) this
				.findViewById(R.id.activity_subsidy_city_title);
		TextView cityContent = (TextView) this
				.findViewById(R.id.activity_subsidy_city);

		LinearLayout provinceLayout = (LinearLayout) this
				.findViewById(R.id.activity_subsidy_province_ll);
		View provinceDivide = this
				.findViewById(R.id.activity_subsidy_province_divide);
		LinearLayout cityLayout = (LinearLayout) this
				.findViewById(R.id.activity_subsidy_city_ll);
		View cityDivide = this.findViewById(R.id.activity_subsidy_city_divide);

		if (mSubsidyContentEntity != null) {
			if (TextUtils.isEmpty(mSubsidyContentEntity.province_content)) {
				provinceLayout.setVisibility(View.GONE);
				provinceDivide.setVisibility(View.GONE);
				provinceContent.setText("");
				provinceTitle.setText("");
			} else {
				provinceLayout.setVisibility(View.VISIBLE);
				provinceDivide.setVisibility(View.VISIBLE);
				provinceContent.setText(mSubsidyContentEntity.province_content);
				provinceTitle.setText(mCurrentProvince);
			}

			if (TextUtils.isEmpty(mSubsidyContentEntity.city_content)) {
				cityLayout.setVisibility(View.GONE);
				cityDivide.setVisibility(View.GONE);
				cityContent.setText("");
				cityTitle.setText("");
			} else {
				cityLayout.setVisibility(View.VISIBLE);
				cityDivide.setVisibility(View.VISIBLE);
				cityContent.setText(mSubsidyContentEntity.city_content);
				cityTitle.setText(mCurrentCity);
			}
		} else {
			provinceLayout.setVisibility(View.GONE);
			provinceDivide.setVisibility(View.GONE);
			cityLayout.setVisibility(View.GONE);
			cityDivide.setVisibility(View.GONE);
			provinceTitle.setText("");
			provinceContent.setText("");
			cityTitle.setText("");
			cityContent.setText("");
		}

	}

	/**
	 * These lifecycle overrides only call through to the base activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
