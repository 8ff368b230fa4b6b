/*
 * Shows a three-level province, city and county picker filled from the "area" table of a local
 * SQLite database, where each level is found by matching its tree_path column. Building the view
 * loads the provinces and simulates a click on the first one; that click loads its cities and
 * clicks the first city, which in turn loads its counties. Each entity list stays index-aligned
 * with its adapter rows, so a click position indexes both. A county click then either returns a
 * composed area string or sends the county id to the server, chosen by the "requestCode" extra.
 */
package com.fenrivel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.database.DataBaseClientHelper;
import com.fenrivel.entity.DistrictEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;

public class ActivityAreaSelect extends KEBaseActivity implements View.OnClickListener{
	
	public static String TAG = ActivityAreaSelect.class.getSimpleName();
	
	private ProvinceListAdapter mProvinceListAdapter;
	private CityListAdapter mCityListAdapter;
	private CountyListAdapter mCountyListAdapter;
	
	private DataBaseClientHelper mDataBase;
	
	private ListView mProvinceListView = null;
	private ListView mCityListView = null;
	private ListView mCountyListView = null;
	
	/**
	 * Row positions that the province and city adapters compare against in getView to paint the
	 * highlighted row; the click listeners update them.
	 */
	private Integer mProvinceCurrentPosition = 0;
	private Integer mCityCurrentPosition = 0;
	
	/**
	 * Set by the click listeners in order province, city, county; the city listener reads
	 * mProvinceId, so a province must be clicked before any city.
	 */
	public String mProvinceId;
	public String mCityId;
	public String mCountyId;
	
	private String mProvinceName;
	private String mCityName;
	private String mCountyName;
	
	/**
	 * Each list holds the rows behind its adapter in the same order, because the fresh methods add
	 * names in list order.
	 */
	private ArrayList<DistrictEntity> mProvinceEntityList = new ArrayList<DistrictEntity>();
	private ArrayList<DistrictEntity> mCityEntityList = new ArrayList<DistrictEntity>();;
	private ArrayList<DistrictEntity> mCountyEntityList = new ArrayList<DistrictEntity>();;
	/**
	 * Stays -1 when the intent has no "requestCode" extra, in which case a county click only
	 * records the selection.
	 */
	private int mRequestCode = -1;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_select);
		
		mRequestCode = getIntent().getIntExtra("requestCode", -1);

		initView();
	}
	
	protected void initView(){
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.activity_area_select_back);
		layout_back.setOnClickListener(this);
		mProvinceListAdapter = new ProvinceListAdapter(this);
		mProvinceListView = (ListView) findViewById(R.id.activity_area_select_province);
		mProvinceListView.setAdapter(mProvinceListAdapter);
		mProvinceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mProvinceListView.setOnItemClickListener(new OnProvinceListClick());
		
		mCityListAdapter = new CityListAdapter(this);
		mCityListView = (ListView) findViewById(R.id.activity_area_select_city);
		mCityListView.setAdapter(mCityListAdapter);
		mCityListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mCityListView.setOnItemClickListener(new OnCityListClick());
		
		mCountyListAdapter = new CountyListAdapter(this);
		mCountyListView = (ListView) findViewById(R.id.activity_area_select_county);
		mCountyListView.setAdapter(mCountyListAdapter);
		mCountyListView.setOnItemClickListener(new OnCountyListClick());
		
		// Opened here and closed in onDestroy; every query method reads through it.
		mDataBase = new DataBaseClientHelper(this, "myDataBase.db3", 1);

		
		updateProvinceList();
		
		// Passes a freshly built row for position 0 as the clicked view, which starts the
		// province, city and county cascade. When no province rows exist, all three lists stay
		// empty.
		if (mProvinceEntityList.size() != 0 ) {
			mProvinceListView.performItemClick(
					mProvinceListView.getAdapter().getView(0, null, null), 0,
					mProvinceListView.getItemIdAtPosition(0));
		}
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
	
	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_area_select_back:
			finish();
			break;
		}
	}
	
	/**
	 * Joins the names and skips a level that repeats the one above it. For example, province "A",
	 * city "A", county "C" gives "AC"; province "A", city "B", county "B" gives "AB"; otherwise
	 * all three are concatenated.
	 */
	public void setAreaForGiftAddress(){
		String area;
		if (TextUtils.equals(mProvinceName, mCityName)) {
			area = mProvinceName + mCountyName;
		}else if (TextUtils.equals(mCityName, mCountyName)) {
			area = mProvinceName + mCityName;
		}else {
			area = mProvinceName + mCityName+mCountyName;
		}
		
		Intent intent = new Intent();
		intent.putExtra("Area", area);
		setResult(Activity.RESULT_OK,intent);
		finish();
	}
	
	/**
	 * Provinces are the rows whose tree_path is exactly ",". If the query fails, the exception is
	 * printed and the list and adapter keep their earlier contents.
	 */
	private void updateProvinceList(){
		try {
			SQLiteDatabase db = mDataBase.getReadableDatabase();
			Cursor cursor = db.rawQuery(
				String.format("select * from %s where %s = '%s'", "area", "tree_path", ","), null);
	
			mProvinceEntityList = converCursorToList(cursor);
			cursor.close();
			freshProvinceListView(mProvinceEntityList);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cities of a province have tree_path ",<provinceId>,"; for example, provinceId 12 matches
	 * ",12,".
	 */
	private void updateCityList(String provinceId) {
		try {
			SQLiteDatabase db = mDataBase.getReadableDatabase();
			Cursor cursor = db.rawQuery(
				String.format("select * from %s where %s = '%s'", "area","tree_path", "," + provinceId + ","), null);
	
			mCityEntityList = converCursorToList(cursor);
			cursor.close();
			
			freshCityListView(mCityEntityList);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The caller passes either a bare city id or "provinceId,cityId", which is wrapped in commas.
	 * For example, "12,340" matches rows with tree_path ",12,340,".
	 */
	private void updateCountyList(String tree_path) {
		try {
			SQLiteDatabase db = mDataBase.getReadableDatabase();
			Cursor cursor = db.rawQuery(
					String.format("select * from %s where %s = '%s'", "area", "tree_path", "," + tree_path + ","), null);
			mCountyEntityList = converCursorToList(cursor);
			cursor.close();
			freshCountyListView(mCountyEntityList);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops rows whose id or name is null or empty, so positions follow the kept rows only. The
	 * adapters are built from this same filtered list, so positions still line up.
	 */
	protected ArrayList<DistrictEntity> converCursorToList(Cursor cursor) {
		ArrayList<DistrictEntity> result = new ArrayList<DistrictEntity>();
		while (cursor.moveToNext()) {
			DistrictEntity processorHomeEntity = new DistrictEntity();
			int idx_id = cursor.getColumnIndex("id");
			processorHomeEntity.id = cursor.getString(idx_id);
			
			int idx_name = cursor.getColumnIndex("name");
			processorHomeEntity.name = cursor.getString(idx_name);
			if (!TextUtils.isEmpty(processorHomeEntity.id) &&!TextUtils.isEmpty(processorHomeEntity.name)) {
				result.add(processorHomeEntity);
			}
			
		}

		return result;
	}
	
	/**
	 * Replaces the adapter contents with the names in list order. A null list, or a call before
	 * initView creates the adapter, leaves the view unchanged.
	 */
	public void freshProvinceListView(ArrayList<DistrictEntity> list) {
	    if(list == null) {
	    	return;
	    }
	    
	    if(mProvinceListAdapter == null) {
	    	return;
	    }
	    
	    mProvinceListAdapter.removeAll();
	    
	    for(int i = 0; i < list.size(); ++i) {
	    	mProvinceListAdapter.addObject(list.get(i).name);
		}
	    
	    mProvinceListAdapter.notifyDataSetChanged();
	}
	
	public void freshCityListView(ArrayList<DistrictEntity> list) {
	    if(list == null) {
	    	return;
	    }
	    
	    if(mCityListAdapter == null) {
	    	return;
	    }
	    
	    mCityListAdapter.removeAll();
	    
	    for(int i = 0; i < list.size(); ++i) {
	    	mCityListAdapter.addObject(list.get(i).name);
		}
	    
	    mCityListAdapter.notifyDataSetChanged();
	}
	
	public void freshCountyListView(ArrayList<DistrictEntity> list) {
	    if(list == null) {
	    	return;
	    }
	    
	    if(mCountyListAdapter == null) {
	    	return;
	    }
	    
	    mCountyListAdapter.removeAll();
	    for(int i = 0; i < list.size(); ++i) {
	    	mCountyListAdapter.addObject(list.get(i).name);
		}
	    
	    mCountyListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears counties from the previous province so that none show until the next city click
	 * reloads them.
	 */
	public void removeCountyListView() {
	    mCountyListAdapter.removeAll();
	    mCountyListAdapter.notifyDataSetChanged();
	}
	
	private class OnProvinceListClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Requests a redraw; the rows repaint their highlight from mProvinceCurrentPosition,
			// which is updated below within the same call.
			mProvinceListAdapter.notifyDataSetChanged();
			removeCountyListView();
			mProvinceCurrentPosition = position;
			mProvinceId = mProvinceEntityList.get(position).id;
			mProvinceName = mProvinceEntityList.get(position).name;
			// For these five ids the province entry itself becomes the only city, with no city
			// query. The city listener then looks up counties directly under that id.
			if (mProvinceId.equals("1")||mProvinceId.equals("18")
					||mProvinceId.equals("792")||mProvinceId.equals("2240")||mProvinceId.equals("3314")) {
				mCityEntityList.clear();
				mCityEntityList.add(mProvinceEntityList.get(position));
				freshCityListView(mCityEntityList);
			}else {
				updateCityList(mProvinceId);
			}
			// Auto-selects the first city so that the county list fills without another tap.
			if (mCityEntityList.size() > 0) {
				mCityListView.performItemClick(
						mCityListView.getAdapter().getView(0, null, null), 0,
						mCityListView.getItemIdAtPosition(0));
			}
			
		}
	}
	
	private class OnCityListClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mCityListAdapter.notifyDataSetChanged();
			mCityCurrentPosition = position;
			mCityId = mCityEntityList.get(position).id;
			mCityName = mCityEntityList.get(position).name;
			// For the same five ids the city id equals the province id, so counties are queried
			// with tree_path ",<cityId>,".
			if(mProvinceId.equals("1")||mProvinceId.equals("18")
					||mProvinceId.equals("792")||mProvinceId.equals("2240")||mProvinceId.equals("3314")) {
				updateCountyList(mCityId);
			}
			else {
				
				// A city whose name contains 县 is listed as its own single county, with no query.
				if (mCityName.contains("县")) {
					mCountyEntityList.clear();
					mCountyEntityList.add(mCityEntityList.get(position));
					freshCountyListView(mCountyEntityList);
				} else {
					// For example, province 12 and city 340 give "12,340", which updateCountyList
					// turns into ",12,340,".
					String tree_path = mProvinceId + "," + mCityId;
					updateCountyList(tree_path);
				}
			}
		}
	}
	
	private class OnCountyListClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mCountyId = mCountyEntityList.get(position).id;
			mCountyName = mCountyEntityList.get(position).name;
			// Code 2006 sends the county to the server, 1102 returns a composed area string, and
			// any other code just keeps the selection.
			switch (mRequestCode) {
			case 2006:
				setAreaForUserInfo();
				break;
			case 1102:
				setAreaForGiftAddress();
				break;
			default:
				break;
			}
		}
	}
	
	private void setAreaForUserInfo(){
		// Without a network the method returns quietly and the activity stays open.
		if ( !(FenriVelCommon.netWorkStatusCheck(ActivityAreaSelect.this))) {
			return;
		}
		new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				try {
					// params[0] is the user id and params[1] is the county id, in the order passed
					// to execute below.
					result = HttpClientHelper.updateArea(params[0], params[1]);
				} catch (Exception e) {
					e.printStackTrace();
					// The text "null" then fails the success check in onPostExecute, so an
					// exception shows the failure alert.
					result = "null";
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Only the exact text "success", including its surrounding double quotes, counts
				// as success. On failure an alert is shown and the activity finishes without
				// setResult, so the caller gets RESULT_CANCELED.
				if (result == null || TextUtils.isEmpty(result)
						|| !result.equals("\"success\"")) {
					FenriVelCommon
							.showAlert(
									ActivityAreaSelect.this,
									ActivityAreaSelect.this
											.getResources()
											.getString(
													R.string.activity_area_select_fail));
					finish();
					return;
				}
				modifySuccess();
			}
		}.execute(Integer.toString(FenriVelApp.getAuthor().getUserId()),mCountyId);
	}
	
	/**
	 * Returns only the county name, under the "MODIFYINFO" key.
	 */
	private void modifySuccess(){
		Intent intent = new Intent();
		intent.putExtra("MODIFYINFO", mCountyName);
		setResult(Activity.RESULT_OK,intent);
		finish();
	}
	
	/**
	 * Shows province names; getItem is cast to String because freshProvinceListView adds names,
	 * not entities.
	 */
	public class ProvinceListAdapter extends KEBaseLinkedListAdapter {
		private LayoutInflater layoutInflater;
		private Context context;

		public ProvinceListAdapter(Context ctx) {
			this.context = ctx;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold = null;
			View view = convertView;
			
			// Inflates a row and its holder only when no recycled view is offered; recycled rows
			// reuse the holder stored in their tag.
			if (convertView == null) {
				viewHold = new ViewHold();
				
				view = layoutInflater.inflate(R.layout.listitem_district_province, null);

				viewHold.province = (TextView) view.findViewById(R.id.listitem_district_province);
				view.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			
			String data = (String) this.getItem(position);
			viewHold.province.setText(data);

			int temp = position;
			// The Integer position field is auto-unboxed for this comparison.
			if (temp == mProvinceCurrentPosition) {
				view.setBackgroundResource(R.color.popup_district_select_focusbg);
			} else {
				view.setBackgroundResource(R.color.white);
			}

			
			return view;
		}

		class ViewHold {
			public TextView province;
		}
	}
	
	/**
	 * Behaves like the province adapter but highlights mCityCurrentPosition.
	 */
	public class CityListAdapter extends KEBaseLinkedListAdapter {
		private LayoutInflater layoutInflater;
		private Context context;

		public CityListAdapter(Context ctx) {
			this.context = ctx;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold = null;
			View view = convertView;
			
			if (convertView == null) {
				viewHold = new ViewHold();
				
				// Reuses the province row layout and its text view id.
				view = layoutInflater.inflate(R.layout.listitem_district_province, null);

				viewHold.city = (TextView) view.findViewById(R.id.listitem_district_province);
				view.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			
			String data = (String) this.getItem(position);
			viewHold.city.setText(data);

			int temp = position;
			if (temp == mCityCurrentPosition) {
				view.setBackgroundResource(R.color.popup_district_select_focusbg);
			} else {
				view.setBackgroundResource(R.color.white);
			}
			
			return view;
		}

		class ViewHold {
			public TextView city;
		}
	}
	
	/**
	 * Unlike the other two adapters, county rows get no highlight, because a county click returns
	 * a result instead of staying on the list.
	 */
	public class CountyListAdapter extends KEBaseLinkedListAdapter {
		private LayoutInflater layoutInflater;
		private Context context;

		public CountyListAdapter(Context ctx) {
			this.context = ctx;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold = null;
			View view = convertView;
			
			if (convertView == null) {
				viewHold = new ViewHold();
				
				view = layoutInflater.inflate(R.layout.listitem_district_city, null);

				viewHold.county = (TextView) view.findViewById(R.id.listitem_district_city);
				view.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			
			String data = (String) this.getItem(position);
			viewHold.county.setText(data);
			
			return view;
		}

		class ViewHold {
			public TextView county;
		}
	}
}
