/*
 * Shows a paged list of devices for the currently selected station, fetched as a JSON array
 * through HttpClientHelper and parsed with fastjson into InverterEntityData rows. The station id
 * is read from FenriVelApp when the view is created and again on a station-change event or
 * notifySubst; each reload resets paging to page one, empties the adapter and starts
 * initLoadAsyncTask. Reaching the list bottom calls onLoadingMore, which advances pageNo and
 * appends the next page through loadingMoreAsyncTask. Both tasks share pageNo, pageSize,
 * mCurSubstId and loadMoreFlag with the fragment and change them only in onPostExecute, on the UI
 * thread.
 */
package com.fenrivel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.activity.ActivityDeviceData;
import com.fenrivel.base.KEBaseFragment;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.InverterEntityData;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.pulltorefreshlistview.OnRefreshListener;
import com.fenrivel.pulltorefreshlistview.RefreshListView;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FragmentSubstDevList extends KEBaseFragment implements AdapterView.OnItemClickListener,OnRefreshListener{
	
	public static String TAG = FragmentSubstDevList.class.getSimpleName();
	
	private RefreshListView inverterListView;
	private InverterListAdapter inverterListAdapter;
	private LinearLayout loadingLayout;
	
	// 请求分页参数
	private int pageSize = 10;
	/**
	 * One-based page counter; onLoadingMore increments it before sending, and station reloads set
	 * it back to 1.
	 */
	private int pageNo = 1;
	/**
	 * A negative id means no station is selected, and every load path returns early while it stays
	 * negative.
	 */
	private int mCurSubstId = -1;
	/**
	 * Cleared when a response is empty, the "null" sentinel, unparseable or shorter than pageSize;
	 * while false, onLoadingMore sends nothing and the no-more view is shown.
	 */
	private boolean loadMoreFlag = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_substdevlist, container, false);
		// Paired with the unregister in onDestroy, so station-change events reach this fragment
		// from view creation until destruction.
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Read before initView because initLoadDevList, called at its end, skips loading while the
		// id is negative.
		mCurSubstId = FenriVelApp.getCurSubstId();
		initView();
	}

	protected void initView() {
		loadingLayout = (LinearLayout)getView().findViewById(R.id.fragment_substdevlist_devlist_loading);
		inverterListAdapter = new InverterListAdapter(getActivity());
		inverterListView = (RefreshListView) this.getView().findViewById(R.id.fragment_substdevlist_devlist); 
		inverterListView.setAdapter(inverterListAdapter);
		inverterListView.setOnRefreshListener(this);
		inverterListView.setOnItemClickListener(this);
		initLoadDevList();
	}
	
	/*
	 * 更新刷新列表内容
	 */
	public void freshListView(ArrayList<InverterEntityData> items) {
		// Replaces the whole adapter content with items; a null list or an adapter not yet built
		// leaves the current rows unchanged.
		if (items == null)
			return;
		if (inverterListAdapter == null)
			return;
		inverterListAdapter.removeAll();
		for (int i = 0; i < items.size(); i++) {
			inverterListAdapter.addObject(items.get(i));
		}
		inverterListAdapter.notifyDataSetChanged();
	}
	
	public void addFirstListView(ArrayList<InverterEntityData> items) {
		if (items == null)
			return;
		if (inverterListAdapter == null)
			return;
		// Calls addFirst once per item, in list order.
		for (int i = 0; i < items.size(); i++) {
			inverterListAdapter.addFirst(items.get(i));
		}
		inverterListAdapter.notifyDataSetChanged();
	}
	
	public void addLastListView(ArrayList<InverterEntityData> items) {
		if (items == null)
			return;
		if (inverterListAdapter == null)
			return;
		for (int i = 0; i < items.size(); i++) {
			inverterListAdapter.addLast(items.get(i));
		}
		inverterListAdapter.notifyDataSetChanged();
	}
	
	/*************************************************************************
	 * 第一次初始化刷新列表
	 ************************************************************************/
	public void initLoadDevList() {
		// 判断网络
		if (!FenriVelCommon.netWorkStatusCheck(getActivity())) {
			// Without network nothing is requested and the loading view is never shown, so the
			// list stays as it was.
			return;
		}
		if(mCurSubstId < 0){
			return;
		}
		// Arguments are passed as strings in the order station id, page size, page number,
		// matching the params indexes read in doInBackground.
		new initLoadAsyncTask().execute(Integer.toString(mCurSubstId), Integer.toString(pageSize), Integer.toString(pageNo));
	}
	
	/*
	 * 通知子界面
	 * 电站切换
	 * */
	public void notifySubst(){
		mCurSubstId = FenriVelApp.getCurSubstId();
		// Resetting here makes the next onLoadingMore request page 2 of the new station.
		pageNo = 1;
		if(inverterListAdapter!=null){
			inverterListAdapter.removeAll();
			inverterListAdapter.notifyDataSetChanged();
		}
		initLoadDevList();
	}

	/*=================================
	 * 下拉刷新 Start
	 ================================*/
	public class initLoadAsyncTask extends AsyncTask<String, Void, String>{
		/**
		 * Station id this request was sent for, compared with mCurSubstId when the response
		 * arrives.
		 */
		private String substId;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Swaps the list for the loading layout until onPostExecute calls showLoading(false).
			showLoading(true);
		}

		@Override
		protected String doInBackground(String... params) {
			substId = params[0];
			// The literal "null" is the sentinel for a failed request; onPostExecute treats it
			// like an empty reply and ends paging.
			String response = "null";
			try{
				Log.d(TAG, "监控设备页--请求数据");
				response = HttpClientHelper.loadingSubstDevList(params[0], params[1], params[2]);
			}catch(Exception e){
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null activity means the fragment is no longer attached, so no views are touched.
			if(FragmentSubstDevList.this.getActivity()!=null){
				// A first page of a station switched away from meanwhile is dropped.
				if(!Integer.toString(mCurSubstId).equals(substId)){
					return;
				}
				if(result.equals("null") || result.equals("")){
					loadMoreFlag = false;
				}else{
					try{
						if(result!=null && !TextUtils.isEmpty(result) && !result.equals("null")){
							List<InverterEntityData> parseArray = JSON.parseArray(result, InverterEntityData.class);
							Log.d(TAG, "监控设备页--请求数据解析成功");
							if(parseArray!=null && parseArray.size()>0){
								// With pageSize 10, a page of 7 rows clears the flag; a full page
								// of 10 keeps it set, so one more request is made even if that
								// page turns out empty.
								if(parseArray.size() < pageSize){
									loadMoreFlag = false;
								}else{
									loadMoreFlag = true;
								}
								freshListView((ArrayList<InverterEntityData>) parseArray);
							}else{
								loadMoreFlag = false;
							}
						}
					}catch(Exception e){
						System.out.println(e.getMessage());
						loadMoreFlag = false;
					}
				}
				// 判断页面是否加载全部
				if(loadMoreFlag == false){
					// The footer state follows loadMoreFlag after every first-page response,
					// whether it succeeded or failed.
					inverterListView.showNoMoreView();
				}else{
					inverterListView.hideNoMoreView();
				}
				showLoading(false);
			}
		}
		
	}
	
	@Override
	public void onDownPullRefresh() {
		if(!FenriVelCommon.netWorkStatusCheck(getActivity())){
			inverterListView.hideHeaderView();
			return;
		}
		if(mCurSubstId < 0){
			inverterListView.hideHeaderView();
			return;
		}
		// Every branch only hides the pull-down header; no request is sent, so the rows stay as
		// they are.
		inverterListView.hideHeaderView();
	}
	/*=================================
	 * 下拉刷新 End
	 ================================*/
	
	/*=================================
	 * 加载更多 Start
	 ================================*/
	public class loadingMoreAsyncTask extends AsyncTask<String, Void, String>{
		/**
		 * Same role as in initLoadAsyncTask: the station a page was requested for.
		 */
		private String substId;
		@Override
		protected String doInBackground(String... params) {
			substId = params[0];
			String response = "null";
			try{
				response = HttpClientHelper.loadingSubstDevList(params[0], params[1], params[2]);
			}catch(Exception e){
				e.printStackTrace();
			}
			return response;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(FragmentSubstDevList.this.getActivity()!=null){
				// A page of a station switched away from meanwhile is dropped.
				if(!Integer.toString(mCurSubstId).equals(substId)){
					// The footer is hidden even when the page is dropped so its loading indicator
					// does not stay visible.
					inverterListView.hideFooterView();
					return;
				}
				if(result.equals("null") || result.equals("")){
					loadMoreFlag = false;
				}else{
					try{
						if(result!=null && !TextUtils.isEmpty(result) && !result.equals("null")){
							List<InverterEntityData> parseArray = JSON.parseArray(result, InverterEntityData.class);
							if(parseArray!=null && parseArray.size()>0){
								// Same page-size rule as the first load: a short page ends paging,
								// a full page allows another request.
								if(parseArray.size() < pageSize){
									loadMoreFlag = false;
								}else{
									loadMoreFlag = true;
								}
								// Appends after the rows already shown rather than replacing them.
								addLastListView((ArrayList<InverterEntityData>) parseArray);
							}else{
								loadMoreFlag = false;
							}
						}
					}catch(Exception e){
						System.out.println(e.getMessage());
					}
				}
				// 判断页面是否加载全部
				if(loadMoreFlag == false){
					inverterListView.showNoMoreView();
				}else{
					inverterListView.hideNoMoreView();
				}
				// Always hidden once a page has been handled, after the no-more view is updated.
				inverterListView.hideFooterView();
			}
		}
	}
	@Override
	public void onLoadingMore() {
		// 判断网络
		if(!FenriVelCommon.netWorkStatusCheck(getActivity())){
			inverterListView.hideFooterView();
			return;
		}
		// Once the end is reached the footer is hidden and pageNo is left unchanged, so no further
		// page is requested.
		if(loadMoreFlag == false){
			inverterListView.hideFooterView();
			return;
		}
		if(mCurSubstId < 0){
			return;
		}
		// After the first load pageNo is 1, so this sends station id, "10", "2" for the second
		// page.
		pageNo++;
		// 判断操作系统版本，多启线程
		if(FenriVelCommon.GetAndroidSDKVersion()<11){
			new loadingMoreAsyncTask().execute(Integer.toString(mCurSubstId), Integer.toString(pageSize), Integer.toString(pageNo));
		}else{
			new loadingMoreAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,Integer.toString(mCurSubstId), Integer.toString(pageSize), Integer.toString(pageNo));
		}
	}
	/*=================================
	 * 加载更多 End
	 ================================*/

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int dev_position, long id) {
		/*
		 * 跳转到数据详情页
		 * */
		if(dev_position > inverterListAdapter.getList().size())
			return;
		// The row is read through the ListView's own adapter with the position reported by the
		// click.
		InverterEntityData entityData = (InverterEntityData) parent.getAdapter().getItem(dev_position);
		if(entityData==null){
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Device type 1 is sent together with the row's station, collector and device ids and its
		// name to ActivityDeviceData.
		bundle.putInt("deviceType", 1);
		bundle.putInt("substId", entityData.substId);
		bundle.putInt("collectorId", entityData.collectorId);
		bundle.putInt("devId", entityData.inverterId);
		bundle.putString("devName", entityData.name);
		intent.putExtras(bundle);
		intent.setClass(FragmentSubstDevList.this.getActivity(), ActivityDeviceData.class);
		startActivity(intent);
	}
	
	/**
	 * Shows exactly one of the loading layout and the list, never both.
	 */
	public void showLoading(boolean show){
		if(show){
			loadingLayout.setVisibility(View.VISIBLE);
			inverterListView.setVisibility(View.GONE);
		}else{
			loadingLayout.setVisibility(View.GONE);
			inverterListView.setVisibility(View.VISIBLE);
		}
	}
	
	/*
	 * EventBus响应通知
	 */
	@Subscriber
	private void eventBus_SubstChanged(int substid){
		mCurSubstId = FenriVelApp.getCurSubstId();
		// Takes the station id from FenriVelApp rather than the event value, then resets paging and
		// the list as notifySubst does.
		pageNo = 1;
		if(inverterListAdapter!=null){
			inverterListAdapter.removeAll();
			inverterListAdapter.notifyDataSetChanged();
		}
		initLoadDevList();
	}
	
	/**
	 * 逆变器列表适配器
	 */
	public class InverterListAdapter extends KEBaseLinkedListAdapter {
		private LayoutInflater layoutInflater;
		private Context context;

		public InverterListAdapter(Context context) {
			this.context = context;
			// The inflater is looked up once here and reused for every row inflated in getView.
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 声明图片视图和文本视图
			final ViewHold viewHold;
			// Rows are recycled: a new row is inflated and its ViewHold stored as the tag only
			// when no old view is passed in.
			if (convertView == null) {

				// 设置视图
				viewHold = new ViewHold();
				convertView = layoutInflater.inflate(R.layout.listview_deviceitem, null);
				viewHold.inverterImage = (ImageView) convertView.findViewById(R.id.inverter_icon);
				viewHold.inverterStateImage = (ImageView) convertView.findViewById(R.id.image_dev_state);
				viewHold.nameView = (TextView) convertView.findViewById(R.id.inverter_name);
				viewHold.capacityView = (TextView) convertView.findViewById(R.id.inverter_capacity);
				viewHold.factoryView = (TextView) convertView.findViewById(R.id.inverter_factory);
				viewHold.detailImage = (ImageView) convertView.findViewById(R.id.invertermore_icon);
				// 设置默认显示图标
				viewHold.inverterImage.setImageResource(R.drawable.devitem_icon);
				viewHold.detailImage.setImageResource(R.drawable.devitem_more);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}

			// 获取数据
			InverterEntityData inverterEntity = (InverterEntityData) getItem(position);
			
			// 初始化状态图标
			if(inverterEntity.state == 1 || inverterEntity.state == 2){
				viewHold.inverterStateImage.setImageResource(R.drawable.devitem_icon_stop);
			}else if(inverterEntity.state == 3){
				viewHold.inverterStateImage.setImageResource(R.drawable.devitem_icon_wait);
			}else if(inverterEntity.state == 5){
				viewHold.inverterStateImage.setImageResource(R.drawable.devitem_icon_fault);
			}else{
				viewHold.inverterStateImage.setImageResource(android.R.color.transparent);
			}
			viewHold.nameView.setText(inverterEntity.name);
			// Capacity is shown as the float's string form plus the unit, so 12.5 becomes
			// "12.5kW".
			viewHold.capacityView.setText(Float.toString(inverterEntity.capacity)+"kW");
			viewHold.factoryView.setText(inverterEntity.factory);
			return convertView;
		}
		/**
		 * Holds the row's views so recycled rows skip the findViewById lookups.
		 */
		class ViewHold {
			public ImageView inverterImage;
			public ImageView inverterStateImage;
			public TextView nameView;
			public TextView capacityView;
			public TextView factoryView;
			public ImageView detailImage;
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy so no station-change event is delivered to a
		// destroyed fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
