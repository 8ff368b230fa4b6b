/*
 * Search screen for substations, opened with the search type and professional user type and id as
 * extras. Each edit of the box starts AsyncTaskSubstSelectionSearch with search type 2, and a
 * local broadcast carrying a JSON array fills a fuzzy-match list that replaces the history list
 * while visible. Up to five recent keywords are kept in preferences as one comma-joined string and
 * rebuilt into tappable rows. Submitting a keyword or tapping a history row runs the search with
 * the caller's search type, returns the key to the caller and finishes; tapping a fuzzy match
 * returns that substation's details through the selection screen's static instance and closes both
 * screens.
 */
package com.fenrivel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.entity.SubstEntityData;
import com.fenrivel.task.AsyncTaskSubstSelectionSearch;
import com.fenrivel.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 变电站选择-搜索界面
 */
public class ActivitySubstSelectionSearch extends KEBaseActivity implements View.OnClickListener {

	public static String TAG = ActivitySubstSelectionSearch.class.getSimpleName();
	private LinearLayout mRootHistoryLayout = null;
	private LinearLayout mHistoryLinearLayout = null;
	private LinearLayout mFuzzySubstLinearLayout = null;
	private ArrayList<String> mHistroyKey = null;
	/**
	 * Preference key under which the history is stored as a single comma-joined string.
	 */
	private String mSearchHistory = "SubstSearch_History";
	private String mSearchKey = "";
	private EditText mSearchEditText = null;
	private LinearLayout mClearHistory = null;
	private ImageView mClearInputImageView = null;
	/**
	 * Cap on history entries, applied both when loading and when saving.
	 */
	private final int mHistroyNums = 5;
	private ScrollView mFuzzyScrollView = null;
	private ScrollView mHistoryScrollView = null;
	private UpdateSubstSearchReceiver mBroadCastReiver;

	/**
	 * Paging and filters are fixed for every search here: first page of 10, and -1 for province,
	 * city and both capacity bounds.
	 */
	private int pageSize = 10;
	private int pageNo = 1;
	private String mProvinceId = "-1";
	private String mCityId = "-1";
	private String mMinCapacity = "-1";
	private String mMaxCapacity = "-1";
	private int professionUserType = -1;
	private int professionUserId = -1;
	
	/**
	 * Read from the caller's SubstSelectionType extra and passed unchanged to submitted searches.
	 */
	private byte mSearchType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_substselection_search);
		
		// Missing extras fall back to the same defaults as the fields.
		mSearchType = getIntent().getByteExtra("SubstSelectionType", (byte)0);
		professionUserType = getIntent().getIntExtra("SubstSelectionUserType", -1);
		professionUserId = getIntent().getIntExtra("SubstSelectionUserId", -1);
		
		initView();
	}

	private void initView() {
		
		mRootHistoryLayout = (LinearLayout) findViewById(R.id.activity_substselection_search_history_wholell);
		mHistoryLinearLayout = (LinearLayout) findViewById(R.id.activity_substselection_search_history_ll);
		mFuzzySubstLinearLayout = (LinearLayout) findViewById(R.id.activity_substselection_search_fuzzy_ll);
		mFuzzyScrollView = (ScrollView) findViewById(R.id.activity_substselection_search_fuzzy);
		mHistoryScrollView = (ScrollView) findViewById(R.id.activity_substselection_search_hot_history);
		
		TextView clearHistoryText = (TextView) findViewById(R.id.activity_substselection_search_clear_hostory_text);
		clearHistoryText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 

		RelativeLayout search = (RelativeLayout) findViewById(R.id.activity_substselection_search_rl);
		search.setOnClickListener(this);

		mClearHistory = (LinearLayout) findViewById(R.id.activity_substselection_search_clear_hostory);
		mClearHistory.setOnClickListener(this);
		mClearInputImageView = (ImageView) findViewById(R.id.activity_substselection_search_clear);
		mClearInputImageView.setOnClickListener(this);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.activity_substselection_search_back);
		back.setOnClickListener(this);

		mSearchEditText = (EditText) findViewById(R.id.activity_substselection_search_edittext);
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty or whitespace-only box hides the clear icon and shows history again;
				// otherwise every change fires a new search with search type 2 rather than
				// mSearchType.
				String searchStr = obtainInputString();
					if (TextUtils.isEmpty(searchStr)) {
					mClearInputImageView.setVisibility(View.GONE);
					showFuzzySearch(false);
				} else {
					mClearInputImageView.setVisibility(View.VISIBLE);
					AsyncTaskSubstSelectionSearch task = new AsyncTaskSubstSelectionSearch();
					task.substSearch(mProvinceId,
							mCityId,
							searchStr,
							Integer.toString(professionUserType),
							Integer.toString(professionUserId),
							Integer.toString(pageSize),
							Integer.toString(pageNo),
							mMinCapacity, mMaxCapacity, (byte)2, "-1");
					
				}
			}
		});
		
		mSearchEditText.setFocusable(true);

		initHistoryList();

		// 更新模糊搜索列表
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Registered here and unregistered in onDestroy, so fuzzy results are handled only while
		// this screen exists.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.notifySubstSelectionSearch");
		mBroadCastReiver = new UpdateSubstSearchReceiver();
		localBroadcastManager.registerReceiver(mBroadCastReiver, intentFilter);
	}

	// 添加历史搜索布局
	private void initHistoryList() {
		// Splits the stored string on commas, skips empty pieces and shows at most five in stored
		// order; for example "a,,b" gives rows a and b. With nothing stored the list stays empty
		// and updateClearHistory hides the history area.
		mHistroyKey = new ArrayList<String>();
		String history = PreferencesUtils.getString(this, mSearchHistory);
		LayoutInflater mInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		if (history != null) {
			mRootHistoryLayout.setVisibility(View.VISIBLE);
			String a[] = history.split(",");
			int iCount = 0;
			for (int i = 0; i < a.length; i++) {
				if (iCount < mHistroyNums && !TextUtils.isEmpty(a[i])) {
					mHistroyKey.add(a[i]);
					View view = mInflater.inflate(R.layout.listitem_historysubst, null);
					TextView textView = (TextView) view.findViewById(R.id.listitem_history_text);
					textView.setText(a[i]);
					final String searchKey = a[i];
					// 设置点击监听
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							historySearch(searchKey);

						}
					});
					mHistoryLinearLayout.addView(view);
					iCount++;
				}
			}
		}
		updateClearHistory();
	}

	// 更新历史搜索记录布局
	private void updateHistorySearchLayout(String searchKey) {
		// Moves the key to the front: a key already present leaves its old slot, otherwise the
		// oldest entry is dropped once five are held, so the list never grows past five. With
		// [a,b,c,d,e], key f gives [f,a,b,c,d] and key c gives [c,a,b,d,e]. An empty key returns
		// at once, so the clear-history path leaves the cleared state untouched.
		if (TextUtils.isEmpty(searchKey) || (mHistroyKey == null)) {
			return;
		}
		int iPos = 0;
		for (; iPos < mHistroyKey.size(); iPos++) {
			if (mHistroyKey.get(iPos).equals(searchKey)) {
				break;
			}
		}
		if (iPos < mHistroyKey.size()) {
			mHistroyKey.remove(iPos);// 删除重复关键词
		} else {
			if (mHistroyKey.size() >= mHistroyNums) {
				mHistroyKey.remove(mHistroyKey.size() - 1);// 删除最后一个搜索记录
			}
		}
		mHistroyKey.add(0, searchKey);

		String content = null;
		mHistoryLinearLayout.removeAllViews();
		LayoutInflater mInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Rows and the persisted string are rebuilt from the same list, keeping screen and
		// preferences in step.
		content = "";
		int iCount = 0;
		for (int i = 0; i < mHistroyKey.size(); i++) {
			if (iCount < mHistroyNums) {
				View view = mInflater.inflate(R.layout.listitem_historysubst, null);
				TextView textView = (TextView) view.findViewById(R.id.listitem_history_text);
				textView.setText(mHistroyKey.get(i));
				final String historyKey = mHistroyKey.get(i);
				// 设置点击监听
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						historySearch(historyKey);
					}
				});
				mHistoryLinearLayout.addView(view);
				// No comma before the first key, so a stored "f,a,b" splits back into the same
				// order.
				if (i == 0) {
					content += mHistroyKey.get(i);
				} else {
					content += ("," + mHistroyKey.get(i));
				}
				iCount++;
			}
		}
		updateClearHistory();
		PreferencesUtils.putString(this, mSearchHistory, content);
	}

	// 历史搜索记录点击事件
	private void historySearch(String key) {
		// Follows the same path as the search button: the tapped key is searched, returned to the
		// caller and moved to the front of history.
		mSearchKey = key;
		loadSearchSubstList();
		updateHistorySearchLayout(mSearchKey);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_substselection_search_back:
			finish();
			break;
		case R.id.activity_substselection_search_rl:
			mSearchKey = obtainInputString();
			// finish only schedules closing, so the history update on the next line still runs and
			// saves the key.
			loadSearchSubstList();
			updateHistorySearchLayout(mSearchKey);
			break;
		case R.id.activity_substselection_search_clear:
			clearInputString();
			break;
		case R.id.activity_substselection_search_clear_hostory:
			clearInputHistory();
			mSearchKey = "";
			updateHistorySearchLayout(mSearchKey);
			break;
		default:
			break;
		}
	}
	
	// 搜索变电站(上一个界面)
	private void loadSearchSubstList() {
		
		// 更新变电站列表
		AsyncTaskSubstSelectionSearch task = new AsyncTaskSubstSelectionSearch();
		// Starts the search with the caller's search type, then returns the key as SearchSubstKey
		// with RESULT_OK; the selection screen forwards that to its current fragment.
		task.substSearch(mProvinceId, mCityId, mSearchKey, Integer.toString(professionUserType), Integer.toString(professionUserId), Integer.toString(pageSize), Integer.toString(pageNo) , 
				mMinCapacity, mMaxCapacity, mSearchType, "-1");
		
		Intent intent = new Intent();
		intent.putExtra("SearchSubstKey", mSearchKey);
		setResult(RESULT_OK, intent);
		
		finish();
	}
	
	// 获取输入框数据
	private String obtainInputString() {
		// Trimmed, so whitespace-only input counts as empty.
		String keyword = mSearchEditText.getText().toString().trim();
		return keyword;
	}
	
	// 清空输入框数据
	private void clearInputString() {
		// Setting empty text triggers afterTextChanged, which hides the clear icon and the fuzzy
		// list.
		mSearchEditText.setText("");
	}

	// 清空历史记录
	private void clearInputHistory() {
		// Stores an empty string rather than removing the entry; on the next load it splits into
		// one empty piece, which is skipped.
		PreferencesUtils.putString(this, mSearchHistory, "");
		((LinearLayout) findViewById(R.id.activity_substselection_search_history_ll)).removeAllViews();
		mHistroyKey.clear();
		updateClearHistory();
	}

	// 更新清除历史记录
	private void updateClearHistory() {
		// The clear button and the whole history block show only while at least one key is held.
		if (mHistroyKey.size() != 0) {
			mClearHistory.setVisibility(View.VISIBLE);
			mRootHistoryLayout.setVisibility(View.VISIBLE);
		} else {
			mClearHistory.setVisibility(View.GONE);
			mRootHistoryLayout.setVisibility(View.GONE);
		}
	}

	// 接收更新模糊搜索广播
	private class UpdateSubstSearchReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Expects the substations as JSON text under the SearchSubstList extra.
			String substSearchList = intent.getExtras().getString("SearchSubstList"); // 获取变电站信息的json数据
			
			updateFuzzySearch(substSearchList);
		}
	}

	// 更新模糊搜索数据
	private void updateFuzzySearch(String substList) {
		// The text "null" and the empty string both mean no matches and bring history back. A
		// parse failure is only printed, leaving both lists as they were.
		if (substList.equals("null") || substList.equals("")) {
			showFuzzySearch(false);
		} else {
			if ((null != substList) && !TextUtils.isEmpty(substList) && !substList.equals("null")) {
				try {	
					List<SubstEntityData> entityDataList = JSON.parseArray(substList, SubstEntityData.class);
					if (null != entityDataList && entityDataList.size() > 0) {
						freshFuzzySearch(entityDataList);
						showFuzzySearch(true);
					} else {
						showFuzzySearch(false);
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	}

	/*
	 * 更新模糊搜索列表
	 */
	private void freshFuzzySearch(List<SubstEntityData> entityDataList) {
		// Rebuilds the rows for each result set; every row captures its substation's id, name,
		// capacity, longitude and dimension as finals for its click listener.
		mFuzzySubstLinearLayout.removeAllViews();
		final LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		if (null != entityDataList && entityDataList.size() > 0) {
			for (int i = 0; i < entityDataList.size(); i++) {

				View view = inflater.inflate(R.layout.listitem_fuzzysubst, null);
				TextView textView = (TextView) view.findViewById(R.id.listitem_fuzzysubst_text);
				textView.setText(entityDataList.get(i).substName);
				
				final int substId = entityDataList.get(i).substId;
				final String substName = entityDataList.get(i).substName;
				
				final float capacity = entityDataList.get(i).capacity;
				
				final double longitude = entityDataList.get(i).longitude;
				final double dimension = entityDataList.get(i).dimension;
				// 设置点击监听
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 返回选择的变电站数据
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("substid", substId);
						bundle.putString("substname", substName);
						bundle.putFloat("capacity", capacity);
						bundle.putDouble("longitude", longitude);
						bundle.putDouble("dimension", dimension);
						intent.putExtras(bundle);
						
						// The choice is delivered as the selection screen's result, not this
						// screen's, and that screen is finished too so control returns to whoever
						// opened it; if it is already gone only this screen closes.
						if (ActivitySubstSelection.substSelectionInstance != null) {
							ActivitySubstSelection.substSelectionInstance.setResult(RESULT_OK, intent);
							ActivitySubstSelection.substSelectionInstance.finish();
						}
						
						finish();
					}
				});
				mFuzzySubstLinearLayout.addView(view);
			}
		}
	}

	/*
	 * 显示模糊搜索
	 */
	private void showFuzzySearch(boolean isShow) {
		// Fuzzy results and history share the area: showing one hides the other.
		if (isShow) {
			mFuzzyScrollView.setVisibility(View.VISIBLE);
			mHistoryScrollView.setVisibility(View.GONE);
		} else {
			mFuzzyScrollView.setVisibility(View.GONE);
			mHistoryScrollView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadCastReiver);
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
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
