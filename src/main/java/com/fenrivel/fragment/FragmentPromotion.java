/*
 * Shows a pull-to-refresh list of promotions fetched as JSON over HTTP and opens a promotion's
 * detail screen on tap. After the view is created, initView wires the adapter and listeners and
 * starts the first load. Pulling down prepends items newer than pullRefreshId, and reaching the
 * end appends the next page anchored on initLoadId and pageNo. Each request runs in an AsyncTask
 * whose onPostExecute parses PromotionListEntity objects and updates the adapter and the shared
 * paging fields on the main thread. loadMoreFlag is changed only by load-more replies, and it
 * gates further load-more calls and the no-more footer.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.activity.ActivityPromotionDetails;
import com.fenrivel.base.KEBaseFragment;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.PromotionListEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.pulltorefreshlistview.OnRefreshListener;
import com.fenrivel.pulltorefreshlistview.RefreshListView;
import com.fenrivel.util.BitmapRecycleUtil;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPromotion extends KEBaseFragment implements
		AdapterView.OnItemClickListener, OnRefreshListener {
	public static String TAG = FragmentPromotion.class.getSimpleName();
	/**
	 * Both the page size requested and the end-of-data test: a page shorter than 5 items ends
	 * paging.
	 */
	public int pageSize = 5;// 每次取得的数目
	/**
	 * Counts the pages already shown; load-more asks for pageNo + 1 and increments it only after a
	 * nonempty reply.
	 */
	public int pageNo = 1;// 页码
	/**
	 * promotionid of the first item from the initial load, sent as the anchor of every load-more
	 * request; it stays -1 until that load returns items.
	 */
	public long initLoadId = -1;// initLoading
	/**
	 * promotionid of the topmost item, sent with each pull-down and replaced by the first item of
	 * every nonempty pull-down reply.
	 */
	public long pullRefreshId = -1;
	private boolean loadMoreFlag = true;
	private LinearLayout mLoadingLayout;
	private RefreshListView mListView;
	private MyListAdapter mListAdapter;
	private ImageLoader mImgLoader;
	/**
	 * Maps the list view to the image view ids whose bitmaps are released on destroy.
	 */
	Map<View, int[]> recycleViews;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_promotion, container,
				false);

		return result;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView reads views through getView(), so it must run after onCreateView has returned
		// the layout.
		initView();

	}

	@Override
	public void onDestroy() {
		try {
			// Any failure while releasing bitmaps is printed rather than allowed to stop
			// super.onDestroy().
			recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();

	}

	@Override
	public void recycle() {
		try {
			BitmapRecycleUtil.recycle(recycleViews);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void initView() {
		mLoadingLayout = (LinearLayout) getView().findViewById(
				R.id.promotion_loading);
		mListAdapter = new MyListAdapter(getActivity());
		mListView = (RefreshListView) getView().findViewById(
				R.id.promotion_listview);
		mListView.setAdapter(mListAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);

		// One loader serves every row; getView queues a task per image and runs it straight away.
		mImgLoader = new ImageLoader();
		mImgLoader.setContext(getActivity());

		// 加载数据
		loadingInitActivities();

		recycleViews = new HashMap<View, int[]>();
		// Registers the list view so its rows' listitem_activities_img images are released in
		// recycle().
		recycleViews.put(mListView, new int[] { R.id.listitem_activities_img });
	}

	// 加载初始活动
	public void loadingInitActivities() {
		// 先检测网络状态
		if (!FenriVelCommon.netWorkStatusCheck(getActivity())) {
			// Without a network no request is sent and the loading layout is never shown.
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
				// On an exception the literal "null" is returned, which onPostExecute treats like
				// an empty reply.
				String result = "null";
				try {
					result = HttpClientHelper.loadingPromotion(params[0],
							params[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Only a reply that is neither empty nor the literal "null" is parsed.
				if (!result.equals("null") && !result.equals("")
						&& result != null && !TextUtils.isEmpty(result)
						&& !result.equals("null")) {
					try {
						List<PromotionListEntity> entities = JSON.parseArray(
								result, PromotionListEntity.class);
						// The initial load leaves loadMoreFlag untouched, so load-more stays
						// enabled however many items the first page holds.
						if (entities != null && entities.size() > 0) {
							// 刷新数据
							freshListView((ArrayList<PromotionListEntity>) entities);
							// 更新INITLOADID
							initLoadId = entities.get(0).promotionid;
							// 更新PULLREFRESHID
							pullRefreshId = initLoadId;
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
				}

				// The list is shown again whether or not the reply parsed.
				loadingProc(false);
			}

		}.execute(Integer.toString(pageSize), Integer.toString(pageNo));
	}

	// 下拉刷新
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
					result = HttpClientHelper
							.loadingPullRefreshActivities(params[0]);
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
						List<PromotionListEntity> entities = JSON.parseArray(
								result, PromotionListEntity.class);
						if (entities != null && entities.size() > 0) {
							// 添加最新的上去
							addFirstListView((ArrayList<PromotionListEntity>) entities);
							// The first item of the reply becomes the new anchor for the next
							// pull.
							pullRefreshId = entities.get(0).promotionid;
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
				}

				mListView.hideHeaderView();
			}

		}.execute(Long.toString(pullRefreshId));
	}

	// 加载更多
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
					result = HttpClientHelper.loadingMoreActivities(params[0],
							params[1], params[2]);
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
						List<PromotionListEntity> entities = JSON.parseArray(
								result, PromotionListEntity.class);
						if (entities != null && entities.size() > 0) {
							// For example, with pageSize 5 and pageNo 1 the request asks for page
							// 2; 5 items set pageNo to 2 and keep paging on, while 3 items end it.
							if (entities.size() < pageSize) {
								loadMoreFlag = false;
							} else {
								loadMoreFlag = true;
							}
							// 添加最新的上去
							addLastListView((ArrayList<PromotionListEntity>) entities);
							// 更新页码
							pageNo++;
						} else {
							// An empty array means there is no further page.
							loadMoreFlag = false;
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
				} else {
					// Any reply that fails the checks turns paging off, including the "null" left
					// by a request that threw.
					loadMoreFlag = false;
				}

				// 判断是否显示刷新提示
				if (!loadMoreFlag) {
					mListView.showNoMoreView();
				} else {
					mListView.hideNoMoreView();
				}

				// The footer is closed in every case once the reply has been handled.
				mListView.hideFooterView();
			}

		}.execute(Long.toString(initLoadId), Integer.toString(pageSize),
				Integer.toString(pageNo + 1));
	}

	// 刷新列表
	public void freshListView(ArrayList<PromotionListEntity> newListData) {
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

	// 添加到列表头部
	public void addFirstListView(ArrayList<PromotionListEntity> newListData) {
		if (newListData == null) {
			return;
		}
		if (mListAdapter == null) {
			return;
		}
		// 添加到头部
		for (int i = 0; i < newListData.size(); i++) {
			mListAdapter.addFirst(newListData.get(i));
		}
		mListAdapter.notifyDataSetChanged();
	}

	// 添加到列表尾部
	public void addLastListView(ArrayList<PromotionListEntity> newListData) {
		if (newListData == null) {
			return;
		}
		if (mListAdapter == null) {
			return;
		}
		// 添加到尾部
		for (int i = 0; i < newListData.size(); i++) {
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
		// Positions run one ahead of adapter indices, so position 1 is item 0; with 5 items,
		// position 6 is rejected before getItem.
		if (pos > mListAdapter.getList().size())
			return;
		PromotionListEntity selectedActivities = (PromotionListEntity) mListAdapter
				.getItem(pos - 1);

		if (selectedActivities == null)
			return;
		Intent intent = new Intent();

		// The detail screen gets only the promotion id and this fragment's TAG under "LastPage",
		// and it is started from the activity with no result expected.
		intent.putExtra("promotionID", selectedActivities.promotionid);
		intent.putExtra("LastPage", TAG);
		intent.setClass(getActivity(), ActivityPromotionDetails.class);
		getActivity().startActivity(intent);

	}

	/**
	 * Builds one row per PromotionListEntity from the base adapter's linked list, with image,
	 * title, summary, date range and counts.
	 */
	public class MyListAdapter extends KEBaseLinkedListAdapter {

		private Context context;
		private LayoutInflater layoutInflater;

		public MyListAdapter(Context context) {
			this.context = context;
			this.layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		// 提升listview效果
		class ViewHold {
			public ImageView icon; // 图片
			public TextView title; // 标题
			public TextView summary; // 摘要
			public TextView date; // 活动日期
			public TextView comments; // 浏览，点赞数
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHold viewHold;
			View _convertView;
			PromotionListEntity detial = (PromotionListEntity) this
					.getItem(position);

			// New rows are inflated and their children looked up once; recycled rows reuse the
			// ViewHold stored in their tag.
			if (convertView == null) {
				viewHold = new ViewHold();

				_convertView = layoutInflater.inflate(
						R.layout.listitem_promotion_frag, null);

				viewHold.icon = (ImageView) _convertView
						.findViewById(R.id.listitem_activities_img);
				viewHold.title = (TextView) _convertView
						.findViewById(R.id.listitem_activities_title);
				viewHold.date = (TextView) _convertView
						.findViewById(R.id.listitem_activities_date);
				viewHold.summary = (TextView) _convertView
						.findViewById(R.id.listitem_activities_summary);
				viewHold.comments = (TextView) _convertView
						.findViewById(R.id.listitem_activities_comments);

				_convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
				_convertView = convertView;
			}

			if (!TextUtils.isEmpty(detial.imageurl)) {
				// The row loads the URL that FenriVelCommon.obtainSmallImage derives from the
				// item's image URL, not the image URL itself.
				String urlSmall = FenriVelCommon
						.obtainSmallImage(detial.imageurl);
				// The tag records which URL this row expects now, before its image load is queued.
				viewHold.icon.setTag(urlSmall);
				mImgLoader.addTask(urlSmall, viewHold.icon);
				mImgLoader.doTask();
			}

			viewHold.title.setText(detial.title);
			viewHold.summary.setText(detial.summary);
			// Shows the start and end dates separated by tabs around the "至" marker.
			viewHold.date.setText(detial.begin_date + "\t至\t" + detial.end_date);
			// Shows the view count and the like count in one line.
			viewHold.comments.setText("浏览(" + detial.viewcount + ")  点赞("
					+ detial.commendcount + ")");

			return _convertView;
		}

	}

}
