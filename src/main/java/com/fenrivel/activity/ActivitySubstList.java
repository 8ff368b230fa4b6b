/*
 * Shows a paged list of SubstListEntity rows fetched from the server, in one of four modes: the
 * default location-based load, a name search, a province/city filter and a capacity filter.
 * mLoadingMoreType records the active mode, so the refresh button and scroll-to-bottom load-more
 * repeat the same query. The default mode runs its own AsyncTask and handles the reply itself. The
 * three search modes start external tasks whose JSON reply arrives as a local broadcast; the
 * receiver replaces the list or appends a page depending on loadingMoreFlag. pageNo counts pages
 * already shown, and loadMoreFlag drops to false once a page comes back shorter than pageSize.
 */
package com.fenrivel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseFragmentActivity;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.SubstListEntity;
import com.fenrivel.entity.ViewCountEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.map.OpenBaiduMap;
import com.fenrivel.popupwindows.PopupWindowCapacityFilter;
import com.fenrivel.popupwindows.PopupWindowDistrictFilter;
import com.fenrivel.pulltorefreshlistview.OnRefreshListener;
import com.fenrivel.pulltorefreshlistview.RefreshListView;
import com.fenrivel.task.AsyncTaskSearchSubstByCapacity;
import com.fenrivel.task.AsyncTaskSearchSubstByCity;
import com.fenrivel.task.AsyncTaskSearchSubstByName;
import com.fenrivel.util.PreferencesUtils;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivitySubstList extends KEBaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {
	public static String TAG = ActivitySubstList.class.getSimpleName();
	private UpdateSubstListReceiver broadcastReceiver;
	private SubstListAdapter substListAdapter;
	private RefreshListView substListView;
	private TextView mDistrictTextView, mCapacityTextView;
	private LinearLayout mAnchorLinearLayout;
	private LinearLayout loadingLayout;
	private LinearLayout failedLayout;
	/**
	 * Page length sent with every request and the end-of-data test: a reply of 10 rows keeps
	 * load-more on, while 7 rows turns it off.
	 */
	private int pageSize = 10;
	/**
	 * Last page already shown; load-more asks for pageNo + 1 and advances this only when that page
	 * is non-empty; new queries reset it to 1.
	 */
	private int pageNo = 1;
	/**
	 * Fallback coordinates, overwritten by obtainLocation before each request and passed on as
	 * strings.
	 */
	private String mLongitude = "0", mLatitude = "0";
	private String mProvinceId = "-1", mCityId = "-1";
	private String mMinCapacity = "", mMaxCapacity = "";
	/**
	 * Set to the first entry's substid whenever a fresh list is shown, and reset to -1 by the
	 * refresh button.
	 */
	public long initLoadId = -1;
	public long pullRefreshId = -1;
	/**
	 * Whether another page may exist; onLoadingMore does nothing but hide the footer while this is
	 * false.
	 */
	private boolean loadMoreFlag = true;
	/**
	 * Tells the broadcast receiver whether the incoming reply is an appended page (true) or a
	 * replacement list (false); every new query clears it.
	 */
	private boolean loadingMoreFlag = false;
	/**
	 * True while the matching popup is treated as open; flipped when it opens and again when it is
	 * dismissed.
	 */
	private boolean mPopupDistrictFlag = false, mPopupCapacityFlag = false;
	private String mSearchKey = "";
	private int mLoadingMoreType = 0;// 0 首次进入加载 1 名称查询加载更多 2 省市加载更多 3 容量加载更多

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subst_list);
		initView();
	}

	/**
	 * Wires the clicks and the adapter, starts the default load and only then registers the
	 * receiver for search replies.
	 */
	protected void initView() {
		((RelativeLayout) findViewById(R.id.activity_subst_list_back)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.activity_subst_list_refresh)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.common_district_filter_city_area_rl)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.common_district_filter_capacity_rl)).setOnClickListener(this);
		mAnchorLinearLayout = (LinearLayout) findViewById(R.id.common_district_filter_city_area_anchor);
		mDistrictTextView = (TextView) findViewById(R.id.common_district_filter_city_area);
		mCapacityTextView = (TextView) findViewById(R.id.common_district_filter_capacity);
		((RelativeLayout) findViewById(R.id.activity_subst_list_search)).setOnClickListener(this);
		loadingLayout = (LinearLayout) findViewById(R.id.activity_subst_list_loading);
		failedLayout = (LinearLayout) findViewById(R.id.substdetails_loading_failed);
		substListView = (RefreshListView) findViewById(R.id.activity_subst_list_listview);
		substListAdapter = new SubstListAdapter(this);
		substListView.setAdapter(substListAdapter);
		substListView.setOnRefreshListener(this);
		substListView.setOnItemClickListener(this);
		// Only the bottom load-more gesture is used, so onDownPullRefresh can stay empty.
		substListView.disableDownRefresh();

		// 初始化加载电站列表
		initLoadSubstList();
		// 注册广播
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		// Search tasks reply on this action; onDestroy unregisters the same receiver instance.
		intentFilter.addAction("action.notifySubst");
		broadcastReceiver = new UpdateSubstListReceiver();
		localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_subst_list_back:
			finish();
			break;
		case R.id.activity_subst_list_refresh:
			// 初始化变量
			pageNo = 1;
			initLoadId = -1;
			pullRefreshId = -1;
			loadMoreFlag = true;
			loadingMoreFlag = false;
			switch (mLoadingMoreType) {
			case 0: {
				// 初始化加载电站信息
				initLoadSubstList();
			}
				break;
			case 1: {
				// 电站名称搜索
				obtainLocation();
				// Clears the old rows before the async reply; the notify comes later, when
				// freshListView fills in the new page.
				substListAdapter.removeAll();
				new AsyncTaskSearchSubstByName().substSearch(mSearchKey, Integer.toString(pageSize), Integer.toString(pageNo),
						mLongitude, mLatitude);
			}
				break;
			case 2: {
				// 省市搜索
				obtainLocation();
				substListAdapter.removeAll();
				new AsyncTaskSearchSubstByCity().substSearch(mProvinceId, mCityId, Integer.toString(pageSize),
						Integer.toString(pageNo), mLongitude, mLatitude);
			}
				break;
			case 3:
				// 容量搜索
				obtainLocation();
				substListAdapter.removeAll();
				new AsyncTaskSearchSubstByCapacity().substSearch(mMinCapacity, mMaxCapacity, Integer.toString(pageSize),
						Integer.toString(pageNo), mLongitude, mLatitude);
				break;
			}
			break;
		case R.id.activity_subst_list_search:
			Intent intent = new Intent();
			intent.setClass(this, ActivitySubstSearch.class);
			// The 8001 result only stores the key and switches to mode 1; no request is issued
			// from onActivityResult.
			startActivityForResult(intent, 8001);
			break;
		case R.id.common_district_filter_city_area_rl:
			// Re-enables load-more so paging works again after a filter is applied.
			loadMoreFlag = true;
			selectDistrict();
			break;
		case R.id.common_district_filter_capacity_rl:
			loadMoreFlag = true;
			selectCapacity();
			break;
		}
	}

	/**
	 * 查询广播
	 */
	private class UpdateSubstListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// AsyncTaskLoadDefaultSubst posts this action too, with no list: it is not for this screen.
			if (!intent.hasExtra("SearchSubstList")) {
				return;
			}
			// Hides the end marker first; both update methods show it again if this reply ends the
			// data.
			substListView.hideNoMoreView();

			// 初始化显示电站列表
			if (!loadingMoreFlag) {
				// loadingMoreFlag, set by onLoadingMore and cleared by each new query, picks
				// between replacing and appending.
				String tempString = intent.getExtras().getString("SearchSubstList");
				updateSearchList(tempString);
			} else {
				String tempString = intent.getExtras().getString("SearchSubstList");
				updateLoadingMoreSearchList(tempString);
			}
		}
	}

	/**
	 * 更新搜索列表信息
	 */
	public void freshListView(ArrayList<SubstListEntity> tempLists) {
		// Replaces the adapter contents with the given rows in their order; a null list or a
		// missing adapter leaves the screen unchanged.
		if (tempLists == null) {
			return;
		}
		if (substListAdapter == null) {
			return;
		}
		// 先清空原始数据再载入
		substListAdapter.removeAll();
		for (int index = 0; index < tempLists.size(); index++) {
			substListAdapter.addObject(tempLists.get(index));
		}
		substListAdapter.notifyDataSetChanged();
	}

	/**
	 * 往首部添加电站信息
	 * 
	 * @param tempLists
	 */
	public void addFirstListView(ArrayList<SubstListEntity> tempLists) {
		if (tempLists == null) {
			return;
		}
		if (substListAdapter == null) {
			return;
		}
		// Each row goes through addFirst in input order, with a single notify after the loop.
		for (int index = 0; index < tempLists.size(); index++) {
			substListAdapter.addFirst(tempLists.get(index));
		}
		substListAdapter.notifyDataSetChanged();
	}

	/**
	 * 往尾部添加电站信息
	 * 
	 * @param tempLists
	 */
	public void addLastListView(ArrayList<SubstListEntity> tempLists) {
		if (tempLists == null) {
			return;
		}
		if (substListAdapter == null) {
			return;
		}
		// Appends every row, then notifies once so the list redraws a single time.
		for (int index = 0; index < tempLists.size(); index++) {
			substListAdapter.addLast(tempLists.get(index));
		}
		substListAdapter.notifyDataSetChanged();
	}

	/**
	 * Needs the adapter created in initView; it has no null check, unlike the methods above.
	 */
	public void removeListView() {
		substListAdapter.removeAll();
		substListAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化加载电站列表
	 */
	public void initLoadSubstList() {
		boolean networkStatus = FenriVelCommon.netWorkStatusCheck(this);
		// Without a network the method returns before showing the loading view, so the current
		// list stays on screen.
		if (!networkStatus) {
			return;
		}

		// Reads the stored coordinates before execute so the request carries the latest location.
		obtainLocation();
		// 首次进入电站列表的加载
		new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading(true);
			}

			@Override
			protected String doInBackground(String... params) {
				String jsonStr = "";
				try {
					jsonStr = HttpClientHelper.loadingSubstList(params[0], params[1], params[2], params[3]);
				} catch (Exception e) {
					e.printStackTrace();
					// An exception becomes the text "null", which onPostExecute treats the same as
					// an empty reply.
					jsonStr = "null";
				}
				return jsonStr;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (ActivitySubstList.this != null) {
					// Only a non-empty reply other than "null" is parsed; otherwise the list and
					// loadMoreFlag keep their previous values.
					if (!result.equals("null") && !result.equals("") && result != null && !TextUtils.isEmpty(result)
							&& !result.equals("null")) {
						try {

							List<SubstListEntity> list = JSON.parseArray(result, SubstListEntity.class);
							if (list != null && list.size() > 0) {
								// A short page means the server has no more: pageSize 10 with 4
								// rows sets the flag false.
								if (list.size() < pageSize) {
									loadMoreFlag = false;
								} else {
									loadMoreFlag = true;
								}
								freshListView((ArrayList<SubstListEntity>) list);
								initLoadId = list.get(0).substid;
								pullRefreshId = initLoadId;
								showFailed(false);
							} else {
								// A parsed but empty array shows the failure layout in place of
								// the list.
								showFailed(true);
							}
						} catch (Exception e) {
							// A parse error is only printed; the loading view is still hidden
							// below.
							System.out.println(e.getMessage());
						}
					}
					// The end marker follows loadMoreFlag whatever branch ran above, including a
					// failed request that left the flag untouched.
					if (!loadMoreFlag) {
						substListView.showNoMoreView();
					} else {
						substListView.hideNoMoreView();
					}
					showLoading(false);
				}
			}
		}.execute(new String[] { Integer.toString(pageSize), Integer.toString(pageNo), mLongitude, mLatitude });
	}

	/**
	 * 更新搜索列表
	 */
	private void updateSearchList(String tempString) {
		// An empty or "null" reply clears the list and stops paging, unlike the default load,
		// which keeps the old rows.
		if (!(!tempString.equals("null") && !tempString.equals(""))) {
			removeListView();
			loadMoreFlag = false;
		} else if (tempString != null && !TextUtils.isEmpty(tempString) && !tempString.equals("null")) {
			try {
				List<SubstListEntity> list = JSON.parseArray(tempString, SubstListEntity.class);
				if (list != null && list.size() > 0) {
					if (list.size() < pageSize) {
						loadMoreFlag = false;
					} else {
						loadMoreFlag = true;
					}
					freshListView((ArrayList<SubstListEntity>) list);
					initLoadId = list.get(0).substid;
					pullRefreshId = initLoadId;
					showFailed(false);
				} else {
					showFailed(true);
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		if (!loadMoreFlag) {
			substListView.showNoMoreView();
		} else {
			substListView.hideNoMoreView();
		}
		// Ends the loading view that districtFilter and capacityFilter show before starting their
		// search.
		showLoading(false);
	}

	@Override
	public void onLoadingMore() {
		// Set before the checks, so it stays true even when this call returns early.
		loadingMoreFlag = true;
		boolean networkStatus = FenriVelCommon.netWorkStatusCheck(this);
		// No network or no more data: just hide the footer that the list showed for this gesture.
		if (!networkStatus || !loadMoreFlag) {
			substListView.hideFooterView();
			return;
		} else {
			switch (mLoadingMoreType) {
			case 0: {
				// 向后请求一页数据
				substListLoadingMore();
			}
				break;
			case 1: {
				// 电站名称搜索
				obtainLocation();
				// Asks for the next page without advancing pageNo: from pageNo 2 it asks for 3,
				// and pageNo becomes 3 only when updateLoadingMoreSearchList appends rows.
				new AsyncTaskSearchSubstByName().substSearch(mSearchKey, Integer.toString(pageSize),
						Integer.toString(pageNo + 1), mLongitude, mLatitude);
			}
				break;
			case 2: {
				// 省市搜索
				obtainLocation();
				new AsyncTaskSearchSubstByCity().substSearch(mProvinceId, mCityId, Integer.toString(pageSize),
						Integer.toString(pageNo + 1), mLongitude, mLatitude);
			}
				break;
			case 3:
				// 容量搜索
				obtainLocation();
				new AsyncTaskSearchSubstByCapacity().substSearch(mMinCapacity, mMaxCapacity, Integer.toString(pageSize),
						Integer.toString(pageNo + 1), mLongitude, mLatitude);
				break;
			}
		}
	}

	/**
	 * 显示电站的更多列表
	 */
	private void substListLoadingMore() {
		// 加载下一页电站列表
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String jsonStr = "";
				try {
					jsonStr = HttpClientHelper.loadingSubstList(params[0], params[1], params[2], params[3]);
				} catch (Exception e) {
					e.printStackTrace();
					jsonStr = "null";
				}
				return jsonStr;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (ActivitySubstList.this != null) {
					if (!result.equals("null") && !result.equals("")) {
						if (result != null && !TextUtils.isEmpty(result) && !result.equals("null")) {
							try {
								List<SubstListEntity> list = JSON.parseArray(result, SubstListEntity.class);
								if (list != null && list.size() > 0) {
									if (list.size() < pageSize) {
										loadMoreFlag = false;
									} else {
										loadMoreFlag = true;
									}
									addLastListView((ArrayList<SubstListEntity>) list);
									// Advances only after rows were appended, so a failed page is
									// requested again on the next scroll, provided loadMoreFlag is
									// still true.
									pageNo++;
								} else {
									loadMoreFlag = false;
								}
							} catch (Exception e) {
								System.out.println(e.getMessage());
							}
						}
					} else {
						// An empty or failed reply ends paging until refresh or a new filter sets
						// loadMoreFlag back to true.
						loadMoreFlag = false;
					}
					if (!loadMoreFlag) {
						substListView.showNoMoreView();
					} else {
						substListView.hideNoMoreView();
					}
					// Hides the footer in every outcome, so the list can trigger load-more again.
					substListView.hideFooterView();
				}
			}
		}.execute(new String[] { Integer.toString(pageSize), Integer.toString(pageNo + 1), mLongitude, mLatitude });
	}

	/**
	 * 点击加载更多页的列表更新
	 */
	private void updateLoadingMoreSearchList(String tempString) {
		// Same rules as substListLoadingMore, applied to a page that came back by broadcast.
		if (!(!tempString.equals("null") && !tempString.equals(""))) {
			loadMoreFlag = false;
		} else if (tempString != null && !TextUtils.isEmpty(tempString) && !tempString.equals("null")) {
			try {
				List<SubstListEntity> list = JSON.parseArray(tempString, SubstListEntity.class);
				if (list != null && list.size() > 0) {
					if (list.size() < pageSize) {
						loadMoreFlag = false;
					} else {
						loadMoreFlag = true;
					}
					addLastListView((ArrayList<SubstListEntity>) list);
					pageNo++;
				} else {
					loadMoreFlag = false;
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		if (!loadMoreFlag) {
			substListView.showNoMoreView();
		} else {
			substListView.hideNoMoreView();
		}
		substListView.hideFooterView();
	}

	@Override
	public void onDownPullRefresh() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Entries are read at position - 1, so position 1 is the first entry; a position past the
		// list size is ignored (size 10, position 11).
		if (position > substListAdapter.getList().size())
			return;
		SubstListEntity substlist = (SubstListEntity) substListAdapter.getList().get(position - 1);
		if (substlist == null) {
			return;
		}
		// Entries with pubflag 0 raise an alert and do not open the details screen.
		if (substlist.pubflag == 0) {
			FenriVelCommon.showAlert(this, getResources().getString(R.string.sublist_no_pub));
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("substId", substlist.substid);
		// The position comes back with request code 9005 so onActivityResult can update this same
		// row.
		intent.putExtra("position", position);
		intent.putExtra("LastPage", TAG);
		intent.setClass(this, ActivitySubstDetails.class);
		startActivityForResult(intent, 9005);
	}

	public class SubstListAdapter extends KEBaseLinkedListAdapter {

		private Context context;
		private LayoutInflater layoutInflater;

		public SubstListAdapter(Context context) {
			this.context = context;
			this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses a recycled row and its cached ViewHold, inflating a new one only when none is
			// passed in.
			View rootView = convertView;
			ViewHold holder;
			if (rootView == null) {
				holder = new ViewHold();
				rootView = layoutInflater.inflate(R.layout.listitem_substlist, null);
				holder.image = (ImageView) rootView.findViewById(R.id.substlist_item_icon);
				holder.nameView = (TextView) rootView.findViewById(R.id.substlist_item_name);
				holder.describeView = (TextView) rootView.findViewById(R.id.substlist_item_describe);
				holder.capacityView = (TextView) rootView.findViewById(R.id.substlist_item_capacity);
				holder.builddateView = (TextView) rootView.findViewById(R.id.substlist_item_builddate);
				holder.browerNumView = (TextView) rootView.findViewById(R.id.substlist_item_browernum);
				holder.gothere = (TextView) rootView.findViewById(R.id.substlist_item_gothere);
				holder.distance = (TextView) rootView.findViewById(R.id.substlist_item_distance);
				holder.noPubImageView = (ImageView) rootView.findViewById(R.id.substlist_no_pub);
				rootView.setTag(holder);
			} else {
				holder = (ViewHold) rootView.getTag();
			}

			SubstListEntity substlistObj = (SubstListEntity) getItem(position);
			// A fresh listener per bind captures this row's entity, so a recycled view never
			// navigates to its previous entry.
			MyListener myListener = new MyListener(substlistObj);

			// Any exception while binding is logged and the row is returned with whatever was set
			// before the failure.
			try {
				holder.nameView.setText(substlistObj.substname);
				holder.describeView.setText(substlistObj.describe_);
				String capacity = "装机容量: " + Double.toString(substlistObj.capacity) + " kW";
				holder.capacityView.setText(capacity);

				// builddate is in seconds and Date takes milliseconds: 86400 becomes 1970-01-02 in
				// UTC, then shown in the device time zone; getYear needs + 1900 and getMonth is
				// zero-based, hence + 1.
				Date builddate = new Date(substlistObj.builddate * 1000L);
				String dateString = String.format("建站日期: %04d-%02d-%02d", builddate.getYear() + 1900, builddate.getMonth() + 1,
						builddate.getDate());
				holder.builddateView.setText(dateString);
				holder.gothere.setOnClickListener(myListener);
				// Under 1.0 the value is shown times 1000 with the metre unit, so 0.35 gives 350
				// m; otherwise it is shown to two decimals with the kilometre unit.
				if (substlistObj.distance < 1.0) {
					String distance = FenriVelCommon.getDF0Dot(substlistObj.distance * 1000) + getString(R.string.m_unit);
					holder.distance.setText(distance);
				} else {
					String distance = FenriVelCommon.getDF2DotString(substlistObj.distance) + getString(R.string.km_unit);
					holder.distance.setText(distance);
				}

				// 未发布电站
				if (substlistObj.pubflag == 0) {
					holder.noPubImageView.setVisibility(View.VISIBLE);
				} else {
					holder.noPubImageView.setVisibility(View.GONE);
				}
				holder.browerNumView.setText(String.format("浏览 %d    点赞 %d", substlistObj.viewcount, substlistObj.commendcount));
			} catch (Exception e) {
				Log.i(TAG, e.getMessage());
			}

			return rootView;
		}

		/**
		 * Handles the "go there" tap for the entity captured when the row was bound.
		 */
		private class MyListener implements View.OnClickListener {
			SubstListEntity mEntity;

			public MyListener(SubstListEntity substlistObj) {
				mEntity = substlistObj;
			}

			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.substlist_item_gothere: {
					// Route origin is the location from the last obtainLocation call, with "0"
					// when none is stored; the entity's dimension fills the latitude slot.
					new OpenBaiduMap().startRoutePlanDriving(Double.valueOf(mLatitude), Double.valueOf(mLongitude), mEntity.dimension,
							mEntity.longitude, "", "", ActivitySubstList.this);
				}
					break;
				}
			}
		}

		/**
		 * Caches the child views of one row so getView skips findViewById on recycled rows.
		 */
		class ViewHold {
			public ImageView image;
			public TextView nameView;
			public TextView describeView;
			public TextView capacityView;
			public TextView builddateView;
			public TextView browerNumView;
			public TextView gothere;
			public TextView distance;
			public ImageView noPubImageView;
		}

	}

	/**
	 * 显示或隐藏“加载中”
	 * 
	 * @param isLoading
	 */
	public void showLoading(boolean isLoading) {
		// Switches between the loading layout and the list.
		if (isLoading) {
			loadingLayout.setVisibility(View.VISIBLE);
			substListView.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			substListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示或隐藏“加载失败”
	 * 
	 * @param isFailed
	 */
	public void showFailed(boolean isFailed) {
		// Switches between the failure layout and the list.
		if (isFailed) {
			failedLayout.setVisibility(View.VISIBLE);
			substListView.setVisibility(View.GONE);
		} else {
			failedLayout.setVisibility(View.GONE);
			substListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled or other result codes leave the list as it is.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 9005: {
				int position = data.getIntExtra("position", -1);
				ViewCountEntity viewCountEntity = (ViewCountEntity) data.getSerializableExtra("viewCountEntity");
				// A missing position defaults to -1 and is ignored along with a missing count
				// entity.
				if (position <= 0 || viewCountEntity == null) {
					return;
				}
				// Patches the counts in place and redraws, with no server request.
				SubstListEntity temp = (SubstListEntity) substListAdapter.getItem(position - 1);
				temp.viewcount = viewCountEntity.viewcount;
				temp.commendcount = viewCountEntity.commendcount;
				substListAdapter.notifyDataSetChanged();
			}
				break;
			case 8001:
				mSearchKey = data.getStringExtra("SearchSubstKey");
				// 初始化变量
				loadMoreFlag = true;
				pageNo = 1;
				mLoadingMoreType = 1;
				loadingMoreFlag = false;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	private void selectDistrict() {
		// A new popup is built on every tap; the flag, not the instance, tracks whether one is
		// open.
		final PopupWindowDistrictFilter mPopupWindowDistrict = new PopupWindowDistrictFilter(this, mAnchorLinearLayout);
		if (mPopupDistrictFlag) {
			mPopupWindowDistrict.dismiss();
		} else {
			mPopupWindowDistrict.showAsDropDown(mAnchorLinearLayout, 0, 0);
			mPopupWindowDistrict.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// 更新省市数据
					districtFilter(mPopupWindowDistrict.mDistrictResult);
					mPopupDistrictFlag = !mPopupDistrictFlag;
					setDistrictTextViewColor(mPopupDistrictFlag);
				}
			});
		}
		// Opening flips the flag to true and highlights the tab text until the dismiss listener
		// flips it back.
		mPopupDistrictFlag = !mPopupDistrictFlag;
		setDistrictTextViewColor(mPopupDistrictFlag);
	}

	private void selectCapacity() {
		// Built like selectDistrict, anchored to the same layout under the filter bar.
		final PopupWindowCapacityFilter mPopupWindowCapacity = new PopupWindowCapacityFilter(this);
		if (mPopupCapacityFlag) {
			mPopupWindowCapacity.dismiss();
		} else {
			mPopupWindowCapacity.showAsDropDown(mAnchorLinearLayout, 0, 0);
			mPopupWindowCapacity.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// 更新容量数据
					capacityFilter(mPopupWindowCapacity.mDistrictResult);
					mPopupCapacityFlag = !mPopupCapacityFlag;
					setCapacityTextViewColor(mPopupCapacityFlag);
				}
			});
		}
		mPopupCapacityFlag = !mPopupCapacityFlag;
		setCapacityTextViewColor(mPopupCapacityFlag);
	}

	private void districtFilter(String searchResult) {
		if (!TextUtils.isEmpty(searchResult)) {
			// Expects "provinceId;cityId": "11;1101" sets province "11" and city "1101"; a leading
			// ";" or no ";" leaves the filter unchanged.
			int pos = searchResult.indexOf(";");
			if (pos > 0) {
				mProvinceId = searchResult.substring(0, pos);
				mCityId = searchResult.substring(pos + 1);
				// 更新省市数据
				pageNo = 1;
				mLoadingMoreType = 2;
				loadingMoreFlag = false;
				obtainLocation();
				// The loading view stays up until the broadcast reply reaches updateSearchList.
				showLoading(true);
				new AsyncTaskSearchSubstByCity().substSearch(mProvinceId, mCityId, Integer.toString(pageSize),
						Integer.toString(pageNo), mLongitude, mLatitude);
			}
		}
	}

	private void capacityFilter(String searchResult) {
		if (!TextUtils.isEmpty(searchResult)) {
			// Expects "min;max": "100;500" sets a minimum of "100" and a maximum of "500"; the
			// same rejection rules as districtFilter apply.
			int pos = searchResult.indexOf(";");
			if (pos > 0) {
				mMinCapacity = searchResult.substring(0, pos);
				mMaxCapacity = searchResult.substring(pos + 1);
				// 更新容量数据
				pageNo = 1;
				mLoadingMoreType = 3;
				loadingMoreFlag = false;
				obtainLocation();
				showLoading(true);
				new AsyncTaskSearchSubstByCapacity().substSearch(mMinCapacity, mMaxCapacity, Integer.toString(pageSize),
						Integer.toString(pageNo), mLongitude, mLatitude);
			}
		}
	}

	private void setDistrictTextViewColor(boolean status) {
		if (status) {
			// Pressed colour while the popup is open, normal colour after it closes.
			mDistrictTextView.setTextColor(getResources().getColor(R.color.district_filter_pressed));
		} else {
			mDistrictTextView.setTextColor(getResources().getColor(R.color.district_filter_normal));
		}
	}

	private void setCapacityTextViewColor(boolean status) {
		if (status) {
			mCapacityTextView.setTextColor(getResources().getColor(R.color.district_filter_pressed));
		} else {
			mCapacityTextView.setTextColor(getResources().getColor(R.color.district_filter_normal));
		}
	}

	/**
	 * 获取全局的经纬度
	 */
	private void obtainLocation() {
		// Reads the keys exactly as spelled here; if either value is missing, both coordinates
		// fall back to "0".
		mLongitude = PreferencesUtils.getString(this, "Lontitude", "");
		mLatitude = PreferencesUtils.getString(this, "Lantitude", "");
		if (TextUtils.isEmpty(mLongitude) || TextUtils.isEmpty(mLatitude)) {
			mLongitude = "0";
			mLatitude = "0";
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Pairs with the registration in initView, so no broadcast reaches a destroyed screen.
		localBroadcastManager.unregisterReceiver(broadcastReceiver);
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
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
