/*
 * Shows a paged, pull-to-refresh list of substation entries from which the user picks one.
 * initView registers UpdateSubstListReceiver for the local broadcast "action.notifyDemo" and
 * starts the first AsyncTaskSubstSelectionSearch. The list is filled only when that broadcast
 * arrives with JSON under "SearchSubstList". The static loadingMoreFlag decides whether a
 * broadcast replaces the list (updateSearchList) or appends to it (updateLoadingMoreSearchList),
 * while pageNo, pageSize and loadMoreFlag link each request to its response. Tapping a row returns
 * its fields to ActivitySubstSelection and finishes it.
 */
package com.fenrivel.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.activity.ActivitySubstSelection;
import com.fenrivel.base.KEBaseFragment;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.SubstEntityData;
import com.fenrivel.pulltorefreshlistview.OnRefreshListener;
import com.fenrivel.pulltorefreshlistview.RefreshListView;
import com.fenrivel.task.AsyncTaskSubstSelectionSearch;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentSubstSelectionDemo extends KEBaseFragment implements
		AdapterView.OnItemClickListener, OnRefreshListener {
	public static String TAG = FragmentSubstSelectionDemo.class.getSimpleName();

	private LinearLayout mLoadingLayout;
	private RefreshListView mListView;
	private MyListAdapter mListAdapter;

	private int professionUserType = -1;
	private int professionUserId = -1;

	/**
	 * False once a response is empty, null, unparsed as "null", or shorter than pageSize; it
	 * blocks onLoadingMore and decides whether the no-more view is shown.
	 */
	private boolean loadMoreFlag = true;
	/**
	 * Static, so it is shared by every instance of this fragment. onLoadingMore sets it true and
	 * onStop clears it; the receiver reads it to choose between append and replace.
	 */
	public static boolean loadingMoreFlag = false;

	/**
	 * "-1" strings are sent as filter values in every search. mSearchKey is set only by
	 * onActivityResult and used only by load-more requests, since initView sends an empty key.
	 */
	private String mSearchKey = "";
	private String mProvinceId = "-1";
	private String mCityId = "-1";
	private String mMinCapacity = "-1";
	private String mMaxCapacity = "-1";
	private String mFaultId = "-1";

	public int pageSize = 10;
	/**
	 * The last page shown. Load-more asks for pageNo + 1 and increments it only after a non-empty
	 * append. Example with pageSize 10: page 2 is requested; 10 rows give pageNo 2 and more
	 * allowed, 4 rows give pageNo 2 and no more.
	 */
	public int pageNo = 1;
	private UpdateSubstListReceiver broadcastReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_substselection_demo,
				container, false);
	}

	/**
	 * 初始化
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fixed values, sent as the strings "30" and "1" with every search.
		professionUserType = 30;
		professionUserId = 1;

		initView();
	}

	protected void initView() {

		mLoadingLayout = (LinearLayout) getView().findViewById(
				R.id.fragment_substselection_demo_loading);
		mListAdapter = new MyListAdapter(getActivity());
		mListView = (RefreshListView) getView().findViewById(
				R.id.fragment_substselection_demo_listview);
		mListView.setAdapter(mListAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);

		// LocalBroadcastManager delivers only broadcasts sent inside this app process; onDestroy
		// removes this receiver again.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.notifyDemo");
		broadcastReceiver = new UpdateSubstListReceiver();
		broadcastManager.registerReceiver(broadcastReceiver, intentFilter);

		// Hides the list behind the loading layout until a response reaches loadingProc(false).
		loadingProc(true);

		AsyncTaskSubstSelectionSearch gpsLonLat = new AsyncTaskSubstSelectionSearch();
		// Positional arguments: province, city, empty search key, user type, user id, page size,
		// then page "1".
		gpsLonLat.substSearch(mProvinceId, mCityId, "",
				Integer.toString(professionUserType),
				Integer.toString(professionUserId),
				Integer.toString(pageSize),
				Integer.toString(pageNo), 
				mMinCapacity, mMaxCapacity,
				(byte) 1, mFaultId);

	}

	private void unregisterBroadCast() {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		broadcastManager.unregisterReceiver(broadcastReceiver);
	}

	/**
	 * 刷新列表
	 */
	public void updateSearchList(final String json) {
		FragmentActivity activity = getActivity();
		// A null activity means the fragment is detached; the list is then cleared and no further
		// pages are offered.
		if ((json == null) || TextUtils.isEmpty(json) || json.equals("null")||activity == null) {
			removeListView();
			loadMoreFlag = false;
		} else {
			try {
				// A parse failure is only printed, and loadMoreFlag keeps its earlier value; the
				// footer and loading views are still updated below.
				List<SubstEntityData> list = JSON.parseArray(json, SubstEntityData.class);
				if ((list != null) && (list.size() > 0)) {
					// A short page means the server has nothing further, e.g. 7 rows with pageSize
					// 10 stops load-more.
					if ((list.size()) < pageSize) {
						loadMoreFlag = false;
					} else {
						loadMoreFlag = true;
					}
					freshListView((ArrayList<SubstEntityData>) list);
				} else {
					loadMoreFlag = false;
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		if (!loadMoreFlag) {
			mListView.showNoMoreView();
		} else {
			mListView.hideNoMoreView();
		}
		loadingProc(false);
	}

	/**
	 * 刷新列表
	 */
	public void updateLoadingMoreSearchList(String pushMessage) {
		// When detached, only the loading view is reset and the message is dropped.
		if (getActivity() != null) {
			String jsonMessage = pushMessage;
			if ("null".equals(jsonMessage) || "".equals(jsonMessage)) {
				loadMoreFlag = false;
			}
			if ((jsonMessage == null) || TextUtils.isEmpty(jsonMessage) || jsonMessage.equals("null")) {
				loadMoreFlag = false;
			} else {
				try {
					List<SubstEntityData> list = JSON.parseArray(jsonMessage, SubstEntityData.class);
					if ((list != null) && (list.size() > 0)) {
						if ((list.size()) < pageSize) {
							loadMoreFlag = false;
						} else {
							loadMoreFlag = true;
						}
						addLastListView((ArrayList<SubstEntityData>) list);
						// Advanced only after rows were appended, so a failed or empty page is
						// asked for again next time.
						pageNo++;
					} else {
						loadMoreFlag = false;
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}

			if (!loadMoreFlag) {
				mListView.showNoMoreView();
			} else {
				mListView.hideNoMoreView();
			}
			// Ends the load-more footer spinner started by the list view.
			mListView.hideFooterView();
		}
		loadingProc(false);
	}

	/**
	 * 实现下拉刷新的回调
	 */
	public void onDownPullRefresh() {

		// Both branches only hide the header; a pull-down never sends a new search.
		if (!FenriVelCommon.netWorkStatusCheck(getActivity())) {
			mListView.hideHeaderView();
		} else {
			mListView.hideHeaderView();
		}
	}

	/**
	 * 实现加载更多的回调，加载更多
	 */
	public void onLoadingMore() {

		// Offline or already at the last page: the footer is closed without a request.
		if (!FenriVelCommon.netWorkStatusCheck(getActivity())||!loadMoreFlag) {
			mListView.hideFooterView();
		} else {
			// Marks the next broadcast as a load-more response so the receiver appends instead of
			// replacing.
			loadingMoreFlag = true;
			AsyncTaskSubstSelectionSearch gpsLonLat = new AsyncTaskSubstSelectionSearch();
			// Unlike the first search this passes mSearchKey and requests pageNo + 1.
			gpsLonLat.substSearch(mProvinceId, mCityId, mSearchKey,
					Integer.toString(professionUserType),
					Integer.toString(professionUserId),
					Integer.toString(pageSize),
					Integer.toString(pageNo + 1), 
					mMinCapacity, mMaxCapacity,
					(byte) 1, mFaultId);
		}
	}

	public void removeListView() {
		mListAdapter.removeAll();

		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * 自定义刷新列表方法
	 * 
	 * @param listData
	 */
	public void freshListView(ArrayList<SubstEntityData> listData) {

		// Replaces all rows with listData; null input or a missing adapter leaves the list as is.
		if (listData == null) {
			return;
		}
		if (mListAdapter == null) {
			return;
		}

		mListAdapter.removeAll();
		for (int i = 0; i < listData.size(); i++) {
			mListAdapter.addObject(listData.get(i));
		}

		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * 自定义刷新列表方法
	 * 
	 * @param listData
	 */

	public void addFirstListView(ArrayList<SubstEntityData> listData) {

		// Not called anywhere in this class; it inserts each row through the adapter's addFirst.
		if (listData == null) {
			return;
		}
		if (mListAdapter == null) {
			return;
		}

		for (int i = 0; i < listData.size(); i++) {
			mListAdapter.addFirst(listData.get(i));
		}

		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * 自定义刷新列表方法
	 * 
	 * @param listData
	 */

	public void addLastListView(ArrayList<SubstEntityData> listData) {

		// Appends rows after the existing ones, used for load-more pages.
		if (listData == null) {
			return;
		}
		if (mListAdapter == null) {
			return;
		}
		for (int i = 0; i < listData.size(); i++) {
			mListAdapter.addLast(listData.get(i));
		}

		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示或隐藏加载中布局
	 * 
	 * @param bShow
	 */
	public void loadingProc(boolean bShow) {

		// The loading layout and the list are never visible together.
		if (bShow == true) {
			mLoadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mLoadingLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 实现ListView的OnItemClickListener的方法 实现布局点击
	 */

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions past the adapter's row count are ignored.
		if (position > mListAdapter.getList().size()) {
			return;
		}
		// The row is read through the parent's adapter; a null item ends the click without a
		// result.
		SubstEntityData cellData = (SubstEntityData) parent.getAdapter().getItem(position);
		if (cellData == null) {
			return;
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The caller reads these keys: substid, substname, capacity, longitude and dimension.
		bundle.putInt("substid", cellData.substId);
		bundle.putString("substname", cellData.substName);
		bundle.putFloat("capacity", cellData.capacity);
		bundle.putDouble("longitude", cellData.longitude);
		bundle.putDouble("dimension", cellData.dimension);
		intent.putExtras(bundle);
		// Uses the static ActivitySubstSelection instance, so the selection screen closes with
		// RESULT_OK.
		ActivitySubstSelection.substSelectionInstance.setResult(Activity.RESULT_OK, intent);
		ActivitySubstSelection.substSelectionInstance.finish();

	}

	/**
	 * Fragment 生命周期方法 onDestroy
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView so no receiver outlives the fragment.
		unregisterBroadCast();
	}

	/**
	 * Fragment 生命周期方法 onPause
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Fragment 生命周期方法 onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Fragment 生命周期方法 onStart
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Fragment 生命周期方法 onStop
	 */
	@Override
	public void onStop() {
		super.onStop();

		// Ensures a broadcast after the fragment returns is treated as a fresh first page, not an
		// append.
		loadingMoreFlag = false;
	}

	/**
	 * 回调函数
	 * 
	 * @param requestCode
	 *            请求代码
	 * @param resultCode
	 *            结果代码
	 * @param data
	 *            返回数据
	 */

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 3 is handled; it stores the search key that later load-more requests
		// send.
		switch (requestCode) {
		case 3:
			Activity inActivity = getActivity();
			if ((resultCode == inActivity.RESULT_OK) && (data != null)) {
				mSearchKey = data.getStringExtra("SearchSubstKey");
			}
			break;

		}
	}

	/**
	 * Renders each SubstEntityData row; the rows themselves are kept by KEBaseLinkedListAdapter.
	 */
	public class MyListAdapter extends KEBaseLinkedListAdapter {

		private LayoutInflater layoutInflater;
		private Context context;

		public MyListAdapter(Context context) {
			this.context = context;
			this.layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Row views are reused: a new layout is inflated only when convertView is null, and
			// the holder is then cached in its tag.
			ViewHold holder = null;
			if (convertView == null) {
				holder = new ViewHold();
				convertView = layoutInflater.inflate(
						R.layout.listview_substitem, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.substitem_icon);
				holder.stateImage = (ImageView) convertView
						.findViewById(R.id.subst_state);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.substitem_name);
				holder.describeView = (TextView) convertView
						.findViewById(R.id.substitem_describe);
				holder.builddateView = (TextView) convertView
						.findViewById(R.id.substitem_builddate);
				holder.capacityView = (TextView) convertView
						.findViewById(R.id.substitem_capacity);
				holder.energyView = (TextView) convertView
						.findViewById(R.id.substitem_energy_totay);
				holder.browerNumView = (TextView) convertView
						.findViewById(R.id.substitem_browernum);

				convertView.setTag(holder);
			} else {
				holder = (ViewHold) convertView.getTag();
			}

			SubstEntityData data = (SubstEntityData) getItem(position);

			// A state of zero or below shows the state icon; any positive state clears it.
			if (data.state <= 0) {
				holder.stateImage.setImageResource(R.drawable.substitem_stateicon);
			} else {
				holder.stateImage.setImageResource(android.R.color.transparent);
			}

			holder.nameView.setText(data.substName);
			holder.describeView.setText(data.describe);

			holder.capacityView.setText("装机容量: " + Float.toString(data.capacity)
					+ " kW");
			// builddate is in seconds, so it is multiplied by 1000 for Date. getYear counts from
			// 1900 and getMonth from 0, hence the +1900 and +1, read in the device's time zone.
			Date date = new Date(data.getBuilddate() * (long) 1000);
			String dateString = String.format("建站日期: %04d-%02d-%02d",
					date.getYear() + 1900, date.getMonth() + 1,
					date.getDate());
			holder.builddateView.setText(dateString);
			holder.energyView.setText("今日电量: " + data.dayEnergy + " kWh");

			// Shows the view and like counts.
			String browerView = String.format("浏览 %d    赞 %d", data.viewcount,
					data.commendcount);
			holder.browerNumView.setText(browerView);

			return convertView;
		}

		class ViewHold {
			public ImageView image;
			public TextView capacityView;
			public TextView nameView;
			public TextView describeView;
			public TextView builddateView;
			public TextView energyView;
			public ImageView stateImage;
			public TextView browerNumView;
		}

	}

	private class UpdateSubstListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent dataIntent) {

			// Outside a load-more, the page counter resets to 1 and the list is cleared before the
			// JSON is parsed as the first page; otherwise the JSON is appended.
			if (!loadingMoreFlag) {
				pageNo = 1;
				loadingMoreFlag = false;
				removeListView();
				Bundle pushInfo = dataIntent.getExtras();
				String pushMessage = pushInfo.getString("SearchSubstList");
				updateSearchList(pushMessage);
			} else {
				Bundle pushmsg = dataIntent.getExtras();
				String pushMessage = pushmsg
						.getString("SearchSubstList");
				updateLoadingMoreSearchList(pushMessage);
			}
		}
	}

}
