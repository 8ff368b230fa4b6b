/*
 * Shows a pull-to-refresh list of policy items fetched as JSON over HTTP, opens a detail screen on
 * tap and updates a row's view count when that screen returns. After the view exists, initView
 * wires the adapter and listeners and starts the first load. Pulling down prepends newer items
 * anchored on pullRefreshId, and reaching the end appends the next page anchored on initLoadId and
 * pageNo. Each request runs in an AsyncTask whose onPostExecute parses the reply into PolicyEntity
 * objects and updates the adapter and the shared paging fields on the main thread. loadMoreFlag,
 * set by the initial and load-more replies, gates further load-more calls and the no-more footer.
 */
package com.fenrivel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.activity.ActivityPolicyDetails;
import com.fenrivel.base.KEBaseFragment;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.PolicyEntity;
import com.fenrivel.entity.ViewCountEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.pulltorefreshlistview.OnRefreshListener;
import com.fenrivel.pulltorefreshlistview.RefreshListView;
import com.fenrivel.util.BitmapRecycleUtil;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.widget.CustomImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPolicy extends KEBaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener{
	public static String TAG = FragmentPolicy.class.getSimpleName();
	/**
	 * Used both as the request size and as the end-of-data test: a reply shorter than this, e.g. 7
	 * items with pageSize 10, turns paging off.
	 */
	public int pageSize = 10;//每次取得的数目
	/**
	 * Counts the pages already shown; load-more asks for pageNo + 1 and increments it only after a
	 * nonempty reply, so a failed load asks for the same page again.
	 */
	public int pageNo = 1;//页码
	/**
	 * Id of the first item from the initial load, sent as the anchor of every load-more request;
	 * it stays -1 until the initial load returns items.
	 */
	public long initLoadId = -1;//initLoadingPolicies
	/**
	 * Id of the topmost item, sent with each pull-down and replaced by the first item of every
	 * nonempty pull-down reply.
	 */
	public long pullRefreshId = -1;
	/**
	 * Checked before any load-more request is made, and it decides whether the list shows its
	 * no-more view.
	 */
	private boolean loadMoreFlag = true;
	private LinearLayout mLoadingLayout;
	private RefreshListView mListView;
	private MyListAdapter mListAdapter;
	private ImageLoader mImgLoader;
	/**
	 * Maps the list view to the ids of image views inside its rows, so BitmapRecycleUtil can
	 * release their bitmaps in onDestroy.
	 */
	Map<View, int[]> recycleViews;
	public static interface PolicyType{
		int POLICY_NORMAL = 0;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_policy, container,
				false);

		return result;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView reads views through getView(), so it can only run once onCreateView has
		// returned the inflated layout.
		initView();

	}

	@Override
	public void onDestroy() {
		
		// Releases row bitmaps registered in recycleViews before the base class tears the fragment
		// down.
		BitmapRecycleUtil.recycle(recycleViews);
		
		super.onDestroy();
	}
	
	protected void initView() {
		mLoadingLayout = (LinearLayout) getView().findViewById(R.id.policy_loading);
		mListAdapter = new MyListAdapter(getActivity());
		mListView = (RefreshListView) getView().findViewById(R.id.policy_listview);
		mListView.setAdapter(mListAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);

		// One loader serves every row; getView queues a task per visible image and runs it
		// straight away.
		mImgLoader = new ImageLoader();
		mImgLoader.setContext(getActivity());

		//加载数据
		loadingInitPolicies();
		
		// Registers the list view so its rows' listitem_policy_img images are released in
		// onDestroy.
		recycleViews = new HashMap<View, int[]>();
        recycleViews.put(mListView, new int[]{R.id.listitem_policy_img});
	}

	//加载初始政策
	public void loadingInitPolicies() {
		// 先检测网络状态
		if (!FenriVelCommon.netWorkStatusCheck(getActivity())) {
			// Without a network no request is sent and the loading layout is never shown, so the
			// list keeps whatever it had.
			return;
		}

		new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Hides the list behind the loading layout until onPostExecute calls
				// loadingProc(false).
				loadingProc(true);
			}

			@Override
			protected String doInBackground(String... params) {
				// On an exception the literal "null" is returned, which onPostExecute's checks
				// treat like an empty reply.
				String result = "null";
				try {
					result = HttpClientHelper.loadingPolicies(params[0],
							params[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Only a reply that is neither empty nor the literal "null" is parsed; anything
				// else skips straight to the footer update.
				if (!result.equals("null") && !result.equals("")
						&& result != null && !TextUtils.isEmpty(result)
						&& !result.equals("null")) {
					try {
						List<PolicyEntity> entities = JSON.parseArray(result,
								PolicyEntity.class);
						if (entities != null && entities.size() > 0) {
							// For example, with pageSize 10 a first page of 10 items keeps paging
							// on, while 4 items mark the list as complete.
							if (entities.size() < pageSize) {
								loadMoreFlag = false;
							} else {
								loadMoreFlag = true;
							}
							// 刷新数据
							freshListView((ArrayList<PolicyEntity>)entities);
							//更新INITLOADID
							initLoadId = entities.get(0).articleid;
							//更新PULLREFRESHID
							pullRefreshId = initLoadId;
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
				}

				// 判断是否显示刷新提示
				if (!loadMoreFlag) {
					// An empty or unparsable reply leaves loadMoreFlag as it was, so the footer
					// keeps reflecting the last successful page.
					mListView.showNoMoreView();
				} else {
					mListView.hideNoMoreView();
				}

				loadingProc(false);
			}

		}.execute(Integer.toString(pageSize), Integer.toString(pageNo));
	}
	
	//下拉刷新
	@Override
	public void onDownPullRefresh() {
		// 先检测网络状态
		if (!FenriVelCommon.netWorkStatusCheck(getActivity())) {
			// Closing the header here stops the pull indicator from waiting on a request that is
			// never sent.
			mListView.hideHeaderView();
			return;
		}
		
		new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "null";
				try {
					// The anchor is -1 when the initial load brought no items.
					result = HttpClientHelper.loadingPullRefreshPolicies(
							params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (!result.equals("null") && !result.equals("")
						&& result != null && !TextUtils.isEmpty(result)
						&& !result.equals("null")) {
					try {
						List<PolicyEntity> entities = JSON.parseArray(result,
								PolicyEntity.class);
						if (entities != null && entities.size() > 0) {
							// 添加最新的上去
							addFirstListView((ArrayList<PolicyEntity>) entities);
							// The first item of the reply becomes the new anchor, so the next pull
							// asks only for items after it.
							pullRefreshId = entities.get(0).articleid;
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
				}

				mListView.hideHeaderView();
			}

		}.execute(Long.toString(pullRefreshId));
	}
	
	//加载更多
	@Override
	public void onLoadingMore() {
		// 先检测网络状态以及loadMoreFlag
		if (!FenriVelCommon.netWorkStatusCheck(getActivity()) || !loadMoreFlag) {
			// Closing the footer here stops the loading footer from waiting when no request will
			// be sent.
			mListView.hideFooterView();
			return;
		}
		
		new AsyncTask<String, Void, String>() {
			
			@Override
			protected String doInBackground(String... params) {
				String result = "null";
				try {
					// Receives initLoadId, pageSize and the next page number, in that order, from
					// execute below.
					result = HttpClientHelper.loadingMorePolicies(params[0],
							params[1], params[2]);
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (result != null && !result.equals("null") && !result.equals("")
						&& result != null && !TextUtils.isEmpty(result)
						&& !result.equals("null")) {
					try {
						List<PolicyEntity> entities = JSON.parseArray(result,
								PolicyEntity.class);
						// For example, with pageSize 10 and pageNo 1 the request asks for page 2;
						// a reply of 10 items sets pageNo to 2 and keeps paging on.
						if (entities != null && entities.size() > 0) {
							if (entities.size() < pageSize) {
								loadMoreFlag = false;
							} else {
								loadMoreFlag = true;
							}
							// 添加最新的上去
							addLastListView((ArrayList<PolicyEntity>) entities);
							//更新页码
							pageNo++;
						} else {
							// An empty array means the server has no further page.
							loadMoreFlag = false;
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
				} else if (result != null) {
					// A "null" or empty reply ends paging. A failed request (null) leaves it on, so
					// a later load can try again.
					loadMoreFlag = false;
				}
				
				// 判断是否显示刷新提示
				if (!loadMoreFlag) {
					mListView.showNoMoreView();
				} else {
					mListView.hideNoMoreView();
				}
				
				// The footer is closed in every case, including failures, once the reply has been
				// handled.
				mListView.hideFooterView();
			}
			
		}.execute(Long.toString(initLoadId), Integer.toString(pageSize),
				Integer.toString(pageNo + 1));
	}
	
	//刷新列表
	public void freshListView(ArrayList<PolicyEntity> newListData) {
		if (newListData == null) {
			return;
		}
		if (mListAdapter == null) {
			return;
		}
		// 清除数据
		mListAdapter.removeAll();
		// 添加到尾部
		for (int i = 0; i < newListData.size(); i++) {
			mListAdapter.addObject(newListData.get(i));
		}
		// Data is replaced first and the list is told once, after all items are in.
		mListAdapter.notifyDataSetChanged();
	}
	
	//添加到列表头部
	public void addFirstListView(ArrayList<PolicyEntity> newListData){
		if(newListData == null){
			return ;
		}
		if(mListAdapter == null){
			return ;
		}
		//添加到头部
		for(int i=newListData.size()-1; i>=0; i--){
			mListAdapter.addFirst(newListData.get(i));
		}
		mListAdapter.notifyDataSetChanged();
	}
	
	//添加到列表尾部
	public void addLastListView(ArrayList<PolicyEntity> newListData){
		if(newListData == null){
			return ;
		}
		if(mListAdapter == null){
			return ;
		}
		//添加到尾部
		for(int i=0; i<newListData.size(); i++){
			// Appends in reply order after the existing items.
			mListAdapter.addLast(newListData.get(i));
		}
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * The loading layout and the list are shown in turn, never together.
	 */
	public void loadingProc(boolean loading) {
		if (loading) {
			mLoadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mLoadingLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// 点击的位置
		int pos = position;
		// Positions run one ahead of adapter indices, so position 1 is item 0; with 10 items,
		// position 11 is rejected before getItem.
		if (pos > mListAdapter.getList().size())
			return;
		PolicyEntity selectedPolicy = (PolicyEntity) mListAdapter.getItem(pos - 1);

		if (selectedPolicy == null)
			return;

		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		intent.setClass(getActivity(), ActivityPolicyDetails.class);
		// The detail screen gets the entity under its simple class name and the clicked position,
		// which it sends back so the same row can be updated.
		bundle.putSerializable(PolicyEntity.class.getSimpleName(), selectedPolicy);
		bundle.putInt("position", pos);//向详情页面传递position
		intent.putExtras(bundle);
		// The request code must match the 9002 checked in onActivityResult; the request is started
		// through the parent fragment.
		getParentFragment().startActivityForResult(intent, 9002);
	}
	
	//处理政策详情返回时请求
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a detail screen launched with request 9002 and finished with RESULT_OK updates the
		// list.
		if(requestCode==9002 && resultCode == getActivity().RESULT_OK){
			int position = data.getIntExtra("position", -1);
			ViewCountEntity viewCountEntity = (ViewCountEntity)data.getSerializableExtra("viewCountEntity");
			// The returned position is the list position from onItemClick, so the row is at index
			// position - 1; 0 or the -1 default means there is no row to update.
			if(position <= 0 || viewCountEntity == null){
				return;
			}else{
				((PolicyEntity)(mListAdapter.getItem(position-1))).viewcount = viewCountEntity.viewcount;
				mListAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds one row per PolicyEntity from the base adapter's linked list, with image, title,
	 * date, source and view count.
	 */
	public class MyListAdapter extends KEBaseLinkedListAdapter {

		private Context context;
		private LayoutInflater layoutInflater;

		public MyListAdapter(Context context) {
			this.context = context;
			this.layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getViewTypeCount() {
			// A single row layout, so any recycled row can be rebound to any item.
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		// 提升listview效果
		class ViewHold {
			public CustomImageView icon; // 图片
			public TextView title; // 标题
			public TextView creat_date; // 发布日期
			public TextView comefrom;// 新闻来源
			public TextView viewcount; // 点击数
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHold viewHold;
			View _convertView;
			PolicyEntity detial = (PolicyEntity) this.getItem(position);

			// New rows are inflated and their children looked up once; recycled rows reuse the
			// ViewHold stored in their tag.
			if (convertView == null) {
				viewHold = new ViewHold();
				_convertView = layoutInflater.inflate(
						R.layout.listitem_policy, null);

				viewHold.icon = (CustomImageView) _convertView
						.findViewById(R.id.listitem_policy_img);
				viewHold.title = (TextView) _convertView
						.findViewById(R.id.listitem_policy_title);
				viewHold.creat_date = (TextView) _convertView
						.findViewById(R.id.listitem_policy_date);
				viewHold.comefrom = (TextView) _convertView
						.findViewById(R.id.listitem_policy_comefrom);
				viewHold.viewcount = (TextView) _convertView
						.findViewById(R.id.listitem_policy_viewcount);

				_convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
				_convertView = convertView;
			}

			if (!TextUtils.isEmpty(detial.imageurl)) {
				// The tag records which URL this row expects now, before its image load is queued.
				viewHold.icon.setTag(detial.imageurl);
				mImgLoader.addTask(detial.imageurl, viewHold.icon);
				mImgLoader.doTask();
			} else {
				// Rows without a URL clear the tag and show the default image, so a recycled row
				// does not keep the previous item's picture.
				viewHold.icon.setTag(null);
				viewHold.icon.setImageResource(R.drawable.defaultimage);
			}

			viewHold.title.setText(detial.title);
			viewHold.creat_date.setText("发布日期:" + detial.create_date);
			viewHold.comefrom.setText(detial.author);
			viewHold.viewcount.setText("阅(" + Integer.toString(detial.viewcount)
					+ ")");
			return _convertView;
		}

	}

}
