/*
 * Lets the user pick a district name and returns it to the caller as the "substMapSearchResult"
 * extra with RESULT_OK, then closes. A choice can come from three places: a province list that
 * drives a city list, a fuzzy-match list filled as the user types, or a row of recent searches.
 * The fuzzy-match list searches the county, city and province tables of a local database. Every
 * choice goes through search, which first saves the name into a most-recent-first history of at
 * most three entries, stored in preferences as a comma-joined string. The database helper is
 * created before initView because initView queries it, and it is closed in onDestroy.
 */
package com.fenrivel.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.database.DataBaseClientHelper;
import com.fenrivel.entity.DistrictEntity;
import com.fenrivel.util.PreferencesUtils;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;

public class ActivitySubstMapSearch extends KEBaseActivity implements View.OnClickListener {
	public static String TAG = ActivitySubstMapSearch.class.getSimpleName();
	
	private LinearLayout mHistoryViewLayout;
	private TextView mNoHistory;
	private LinearLayout mHistoryLayout;
	private LinearLayout mFuzzyLayout;
	private LinearLayout mHistoryClearLayout;
	private EditText mEditText;
	private ProvinceListAdapter mProvinceListAdapter;
	private ListView mProvinceListView;
	private CityListAdapter mCityListAdapter;
	private ListView mCityListView;
	private FuzzyListAdapter mFuzzyListAdapter;
	private ListView mFuzzyListView;
	/**
	 * Index of the highlighted province row; ProvinceListAdapter.getView reads it, and its start
	 * value 0 matches the first province whose cities initProvinceAndCity loads.
	 */
	private int mCurrentPosition = 0;
	/**
	 * Maximum number of history entries that are kept, saved and shown.
	 */
	private int mHistoryLimit = 3;
	/**
	 * Search history ordered with the most recent entry first; it mirrors the
	 * "SubstMapSearchHistory" preference.
	 */
	private ArrayList<String> mHistoryList = new ArrayList<String>();
	private DataBaseClientHelper mDataBase;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_subst_map_search);
		
		mDataBase = new DataBaseClientHelper(this,"myDataBase.db3",1);
		
		initView();
	}

	protected void initView() {
		((RelativeLayout)findViewById(R.id.activity_subst_map_search_back)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.activity_subst_map_search_rl)).setOnClickListener(this);
		mFuzzyLayout = (LinearLayout)findViewById(R.id.activity_subst_map_search_fuzzy_result_ll);
		mFuzzyLayout.setVisibility(View.GONE);
		mHistoryLayout = (LinearLayout)findViewById(R.id.activity_subst_map_search_history_layout);
		mHistoryViewLayout = (LinearLayout)findViewById(R.id.activity_subst_map_search_history_ll);
		mHistoryClearLayout = (LinearLayout)findViewById(R.id.activity_subst_search_map_clear_history);
		mHistoryClearLayout.setOnClickListener(this);
		mNoHistory = (TextView)findViewById(R.id.activity_subst_map_search_nohistory);
		mEditText = (EditText)findViewById(R.id.activity_subst_map_search_edittext);
		mEditText.setFocusable(true);
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reruns the fuzzy search with the trimmed text, so clearing the field
				// hides the result list.
				String content = obtainInputString();
				fuzzySearch(content);
			}
		});
		
		mProvinceListAdapter = new ProvinceListAdapter(this);
		mProvinceListView = (ListView)findViewById(R.id.activity_subst_search_map_province_list);
		mProvinceListView.setAdapter(mProvinceListAdapter);
		mProvinceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mProvinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is stored before notifyDataSetChanged so the rebound rows move the
				// highlight to the tapped province.
				mCurrentPosition = position;
				mProvinceListAdapter.notifyDataSetChanged();
				DistrictEntity	provinceEntity = new DistrictEntity();
				provinceEntity = (DistrictEntity)mProvinceListAdapter.getList().get(position);
				// The city list is replaced with the cities of the tapped province.
				freshCityList(provinceEntity);
			}
		});
		
		mCityListAdapter = new CityListAdapter(this);
		mCityListView = (ListView)findViewById(R.id.activity_subst_search_map_city_list);
		mCityListView.setAdapter(mCityListAdapter);
		mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DistrictEntity	cityEntity = new DistrictEntity();
				cityEntity = (DistrictEntity)mCityListAdapter.getList().get(position);
				// Choosing a city or a fuzzy result ends the screen through search, which records
				// history and returns the name.
				search(cityEntity.name);
			}
		});
		
		mFuzzyListAdapter = new FuzzyListAdapter(this);
		mFuzzyListView = (ListView)findViewById(R.id.activity_subst_map_search_fuzzy_result_lv);
		mFuzzyListView.setAdapter(mFuzzyListAdapter);
		mFuzzyListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DistrictEntity	fuzzyEntity = new DistrictEntity();
				fuzzyEntity = (DistrictEntity)mFuzzyListAdapter.getList().get(position);
				search(fuzzyEntity.name);
			}
		});
		
		// Province and city lists load before history, and both need mDataBase, which onCreate
		// creates before calling initView.
		initProvinceAndCity();
		initHistoryList();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_subst_map_search_back:
			finish();
			break;
			
		case R.id.activity_subst_map_search_rl:
			String keyword = obtainInputString();
			// A blank or whitespace-only field shows an alert instead of searching, because
			// obtainInputString trims the text.
			if(TextUtils.isEmpty(keyword) || keyword == ""){
				FenriVelCommon.showAlert(this, "搜索内容不能为空");
			}else{
				search(obtainInputString());
			}
			break;
			
		case R.id.activity_subst_search_map_clear_history:
			clearHistroy();
			break;
		}
	}
	
	protected void fuzzySearch(String txt) {
		if(TextUtils.isEmpty(txt) || txt == ""){
			mFuzzyLayout.setVisibility(View.GONE);
		}else{
		ArrayList<DistrictEntity> fuzzyList = new ArrayList<DistrictEntity>();
		Cursor cursor = null;
		try {
			// The text is bound as a parameter and wrapped in wildcards, so "abc" becomes the
			// pattern "%abc%" and matches names containing it anywhere.
			cursor = mDataBase.getReadableDatabase().rawQuery("select * from county where Zh_CN like ?",new String[]{"%" + txt + "%"});
			// Results are appended in the order county, city, province, and each cursor is closed
			// before the next query reuses the variable.
			fuzzyList.addAll(this.converCursorToCountyList(cursor));
			cursor.close();
			
			cursor = mDataBase.getReadableDatabase().rawQuery("select * from city where Zh_CN like ?",new String[]{"%" + txt + "%"});
			fuzzyList.addAll(this.converCursorToCityList(cursor));
			cursor.close();
			
			cursor = mDataBase.getReadableDatabase().rawQuery("select * from province where Zh_CN like ?",new String[]{"%" + txt + "%"});
			fuzzyList.addAll(this.converCursorToProvinceList(cursor));
			cursor.close();
			// The result panel is shown only when at least one table matched.
			if(fuzzyList.size()>0)
				mFuzzyLayout.setVisibility(View.VISIBLE);
			else mFuzzyLayout.setVisibility(View.GONE);
			freshFuzzyListView(fuzzyList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	
	private void search(String keyword) {
		// History must be saved before returnResult, because returnResult finishes the activity.
		updateHistory(keyword);  //更新历史记录
		returnResult(keyword);  //返回查询结果给调用方
	}

	private void updateHistory(String keyword) {
		if(TextUtils.isEmpty(keyword) || mHistoryList == null)  return;
		
		//如果该关键字已经在历史记录中，先删除
		for(int i = 0; i < mHistoryList.size(); i ++){
			if(mHistoryList.get(i).equals(keyword)){
				mHistoryList.remove(i);
				break;
			}					
		}
		
		// Example: with history [A, B, C], keyword D drops C and gives [D, A, B]; keyword B is
		// removed first, leaving [A, C], which then becomes [B, A, C].
		if(mHistoryList.size() == mHistoryLimit){  //说明历史记录已满，需要先删除最后一条
			mHistoryList.remove(mHistoryList.size() - 1);
			mHistoryList.add(0, keyword);
		}	
		else{  //缓存的搜索记录未满
			mHistoryList.add(0, keyword);
		}		
		
		// Joins the entries with commas, e.g. "D,A,B", the format that initHistoryList splits
		// again.
		String historyStr = "";
		for(int i = 0; i < mHistoryList.size(); i ++){
			if(i == 0)
				historyStr = historyStr + mHistoryList.get(i);
			else
				historyStr = historyStr + "," + mHistoryList.get(i);
		}
		
		PreferencesUtils.putString(this, "SubstMapSearchHistory", historyStr);
	}

	private void clearHistroy() {
		// The UI, the in-memory list and the stored preference are all reset so they stay
		// consistent.
		mHistoryLayout.setVisibility(View.GONE);
		mNoHistory.setVisibility(View.VISIBLE);
		mHistoryViewLayout.removeAllViews();
		mHistoryList.clear();
		PreferencesUtils.putString(this, "SubstMapSearchHistory", "");
	}

	private void returnResult(String keyword) {
		Intent intent = new Intent();
		intent.putExtra("substMapSearchResult", keyword);
		// The result is set before finish so the caller receives it.
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
	
	private String obtainInputString() {
		return mEditText.getText().toString().trim();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDataBase.close();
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

	private void initHistoryList() {
		String preference = PreferencesUtils.getString(this, "SubstMapSearchHistory");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With no stored history, visibility is left as the layout defines it.
		if(TextUtils.isEmpty(preference)){
		}
		else{
			// Splitting drops trailing empty strings, so a stored value made only of commas, such
			// as ",", yields an empty array and takes the branch below.
			String[] orignalArray = preference.split(",");
			
			if(orignalArray.length <= 0){  //未找到历史搜索记录
				mHistoryLayout.setVisibility(View.GONE);
				mNoHistory.setVisibility(View.VISIBLE);
				return;
			}
						
			// At most mHistoryLimit entries are shown, e.g. five stored names show only the first
			// three.
			int listSize = (orignalArray.length <= mHistoryLimit) ? orignalArray.length : mHistoryLimit;
			mHistoryLayout.setVisibility(View.VISIBLE);
			mNoHistory.setVisibility(View.GONE);
			
			for (int i = 0; i < listSize; i ++) {
				// Empty segments, such as the one between two adjacent commas, are skipped and not
				// added to mHistoryList.
				if(!TextUtils.isEmpty(orignalArray[i])){
					mHistoryList.add(orignalArray[i]);
					View view = inflater.inflate(R.layout.listitem_historysubst, null);
					TextView tView = (TextView)view.findViewById(R.id.listitem_history_text);
					tView.setText(orignalArray[i]);
					// Each row's listener captures its own keyword in this final copy, so tapping
					// the row searches for that row's text.
					final String searchKey = orignalArray[i]; //每一个监听对应的key
					
					view.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							search(searchKey);
						}
						
					});
					mHistoryViewLayout.addView(view);
				}
			}
		}
	}

	private void initProvinceAndCity() {
		try {
			// If the province query returns no rows, get(0) below throws, the catch swallows it,
			// and the city list stays empty.
			Cursor cursor = mDataBase.getReadableDatabase().rawQuery("select * from province where countryid = 1",null);
			ArrayList<DistrictEntity> provinceList = this.converCursorToProvinceList(cursor);
			cursor.close();
			freshProvinceListView(provinceList);

			DistrictEntity	provinceEntity = provinceList.get(0);
			
			freshCityList(provinceEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void freshCityList(DistrictEntity provinceEntity) {
		try {
			// The province id is appended straight into the SQL text, so it must hold a value the
			// query can parse.
			Cursor cursor = mDataBase.getReadableDatabase().rawQuery("select * from city where provinceid = " + provinceEntity.id,null);
			ArrayList<DistrictEntity> cityList = this.converCursorToCityList(cursor);
			cursor.close();
			// Province ids below 4 replace the city list with the province itself, e.g. id "2"
			// shows one row named after that province, while id "5" shows its cities; a
			// non-numeric id throws here and is caught below.
			if(Integer.valueOf(provinceEntity.id)<4){
				cityList.clear();
				cityList.add(provinceEntity);
			}
			freshCityListView(cityList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads from the cursor's current position to its end and leaves closing to the caller; rows
	 * with an empty id or name are dropped. The sibling converters below differ only in the id
	 * column they read.
	 */
	protected ArrayList<DistrictEntity> converCursorToProvinceList(Cursor cursor) {
		ArrayList<DistrictEntity> provinceList = new ArrayList<DistrictEntity>();
		while (cursor.moveToNext()) {
			DistrictEntity districtEntity = new DistrictEntity();
			districtEntity.id = cursor.getString(cursor.getColumnIndex("provinceid"));
			districtEntity.name = cursor.getString(cursor.getColumnIndex("Zh_CN"));
			if(!TextUtils.isEmpty(districtEntity.id) && !TextUtils.isEmpty(districtEntity.name))
				provinceList.add(districtEntity);
		}
		return provinceList;
	}
	
	protected ArrayList<DistrictEntity> converCursorToCityList(Cursor cursor) {
		ArrayList<DistrictEntity> cityList = new ArrayList<DistrictEntity>();
		while (cursor.moveToNext()) {
			DistrictEntity districtEntity = new DistrictEntity();
			districtEntity.id = cursor.getString(cursor.getColumnIndex("cityid"));
			districtEntity.name = cursor.getString(cursor.getColumnIndex("Zh_CN"));
			if(!TextUtils.isEmpty(districtEntity.id) && !TextUtils.isEmpty(districtEntity.name))
				cityList.add(districtEntity);
		}
		return cityList;
	}

	protected ArrayList<DistrictEntity> converCursorToCountyList(Cursor cursor) {
		ArrayList<DistrictEntity> countyList = new ArrayList<DistrictEntity>();
		while (cursor.moveToNext()) {
			DistrictEntity districtEntity = new DistrictEntity();
			districtEntity.id = cursor.getString(cursor.getColumnIndex("countyid"));
			districtEntity.name = cursor.getString(cursor.getColumnIndex("Zh_CN"));
			if(!TextUtils.isEmpty(districtEntity.id) && !TextUtils.isEmpty(districtEntity.name))
				countyList.add(districtEntity);
		}
		return countyList;
	}
	
	/**
	 * Does nothing for a null list or an adapter that is not built yet; otherwise it replaces all
	 * rows and refreshes the view.
	 */
	public void freshProvinceListView(ArrayList<DistrictEntity> dataList) {
		if(dataList == null) return;
		if(mProvinceListAdapter == null) return;

		mProvinceListAdapter.removeAll();
		for (int i = 0; i < dataList.size(); i++) {
			mProvinceListAdapter.addObject(dataList.get(i));
		}
		mProvinceListAdapter.notifyDataSetChanged();
	}
	
	public void freshCityListView(ArrayList<DistrictEntity> dataList) {
		if(dataList == null) return;
		if(mCityListAdapter == null) return;

		mCityListAdapter.removeAll();
		for (int i = 0; i < dataList.size(); i++) {
			mCityListAdapter.addObject(dataList.get(i));
		}
		mCityListAdapter.notifyDataSetChanged();
	}
	
	public void freshFuzzyListView(ArrayList<DistrictEntity> dataList) {
		if(dataList == null) return;
		if(mFuzzyListAdapter == null) return;

		mFuzzyListAdapter.removeAll();
		for (int i = 0; i < dataList.size(); i++) {
			mFuzzyListAdapter.addObject(dataList.get(i));
		}
		mFuzzyListAdapter.notifyDataSetChanged();
	}
	
	public class ProvinceListAdapter extends KEBaseLinkedListAdapter {
		private LayoutInflater layoutInflater;
		private Context context;

		public ProvinceListAdapter(Context ctx) {
			this.context = ctx;
			this.layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row caches its TextView in a holder stored as the view tag,
			// and a reused row gets the holder back from the tag.
			ViewHold holder = null;
			if (convertView == null) {
				holder = new ViewHold();
				convertView = this.layoutInflater.inflate(
						R.layout.listitem_district_province, null);
				holder.province = (TextView) convertView.findViewById(R.id.listitem_district_province);
				convertView.setTag(holder);
			} else
				holder = (ViewHold) convertView.getTag();

			DistrictEntity	districtEntity = (DistrictEntity)getItem(position);
			holder.province.setText(districtEntity.name);
			// The background is set in both branches because a recycled row may still carry the
			// highlight from another position.
			if (position == mCurrentPosition)
				convertView.setBackgroundResource(R.color.popup_district_select_focusbg);
			else
				convertView.setBackgroundResource(R.color.white);

			return convertView;
		}
				
		class ViewHold {
			public TextView province;
		}
	}
	
	public class CityListAdapter extends KEBaseLinkedListAdapter {
		private LayoutInflater layoutInflater;
		private Context context;

		public CityListAdapter(Context ctx) {
			this.context = ctx;
			this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold holder = null;
			if (convertView == null) {
				holder = new ViewHold();
				convertView = this.layoutInflater.inflate(R.layout.listitem_district_city, null);
				holder.city = (TextView) convertView.findViewById(R.id.listitem_district_city);
				convertView.setTag(holder);
			} else
				holder = (ViewHold) convertView.getTag();
			
			// Each item is a DistrictEntity put into the adapter by freshCityListView, so the cast
			// holds for rows added there.
			DistrictEntity	districtEntity = (DistrictEntity)getItem(position);
			holder.city.setText(districtEntity.name);

			return convertView;
		}
				
		class ViewHold {
			public TextView city;
		}
	}
	
	public class FuzzyListAdapter extends KEBaseLinkedListAdapter {
		private LayoutInflater layoutInflater;
		private Context context;

		public FuzzyListAdapter(Context ctx) {
			this.context = ctx;
			this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold holder = null;
			if (convertView == null) {
				holder = new ViewHold();
				convertView = this.layoutInflater.inflate(R.layout.listitem_fuzzysubst, null);
				holder.city = (TextView) convertView.findViewById(R.id.listitem_fuzzysubst_text);
				convertView.setTag(holder);
			} else
				holder = (ViewHold) convertView.getTag();
			
			// Fuzzy rows show the name alone, whether the match came from a county, a city or a
			// province.
			DistrictEntity	districtEntity = (DistrictEntity)getItem(position);
			holder.city.setText(districtEntity.name);

			return convertView;
		}
				
		class ViewHold {
			public TextView city;
		}
	}
}
