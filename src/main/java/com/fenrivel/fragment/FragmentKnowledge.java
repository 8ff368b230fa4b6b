/*
 * Shows a pull-to-refresh list of knowledge entries loaded from the server as JSON, and opens a
 * detail screen when an entry is tapped. The first load fetches page pageNo of pageSize entries,
 * replaces the list and records the first entry's id in initLoadId and pullRefreshId. Pulling down
 * fetches entries after pullRefreshId and prepends them. Reaching the bottom fetches page pageNo +
 * 1, anchored on initLoadId, and appends it, with loadMoreFlag deciding whether paging goes on.
 * Each request runs in an AsyncTask whose post-execute step updates the adapter and the list's
 * header and footer on the UI thread.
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
import com.fenrivel.activity.ActivityKnowledgeDetails;
import com.fenrivel.base.KEBaseFragment;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.KnowledgeEntity;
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

public class FragmentKnowledge extends KEBaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener {

	public static String TAG = FragmentKnowledge.class.getSimpleName();

	private RefreshListView mListView;
	private MyListAdapter mListAdapter;
	private ImageLoader mImgLoader;
	private LinearLayout mLoadingLayout;
	/**
	 * Maps each view to the ids of child image views whose bitmaps are released in onDestroy;
	 * filled in initView.
	 */
	Map<View, int[]> recycleViews;
	/**
	 * Entries per request; a reply shorter than this is taken as the last page.
	 */
	public int pageSize = 10;
	/**
	 * Last page loaded; load-more asks for pageNo + 1 and increments this only after a non-empty
	 * reply.
	 */
	public int pageNo = 1;
	/**
	 * Id of the first entry of the initial load, -1 until it succeeds; every load-more sends it so
	 * paging stays relative to that first result.
	 */
	public long initLoadId = -1;
	/**
	 * Id sent by pull-to-refresh; moved to the first entry of each refresh that returns data.
	 */
	public long pullRefreshId = -1;
	/**
	 * Set to false once a short or empty page arrives, after which onLoadingMore returns without a
	 * request.
	 */
	private boolean loadMoreFlag = true;

	public static interface KnowledgeType {
		int KNOWLEDGE_NORMAL = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_knowledge, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	@Override
	public void onDestroy() {
		// Releases the bitmaps of the image views registered in initView.
		BitmapRecycleUtil.recycle(recycleViews);
		super.onDestroy();
	}

	/**
	 * Uses getView(), so it can only run after the view exists; onViewCreated calls it.
	 * recycleViews is filled after the load starts, but it is only read in onDestroy.
	 */
	protected void initView() {
		mLoadingLayout = (LinearLayout) getView().findViewById(R.id.knowledge_loading);

		mListAdapter = new MyListAdapter(getActivity());
		mListView = (RefreshListView) getView().findViewById(R.id.knowledge_listview);
		mListView.setAdapter(mListAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);

		mImgLoader = new ImageLoader();
		mImgLoader.setContext(getActivity());

		loadingInitKnowledge();

		recycleViews = new HashMap<>();
		recycleViews.put(mListView, new int[]{R.id.listitem_knowledge_img});
	}

	/**
	 * 初始页面加载Knowledge数据
	 */
	public void loadingInitKnowledge() {

		// With no network it returns at once: no loading layout is shown and the list stays empty.
		if (!FenriVelCommon.netWorkStatusCheck(getActivity())) {
			return;
		}

		new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Hides the list behind the loading layout until onPostExecute finishes.
				loadingProc(true);
			}

			@Override
			protected String doInBackground(String... params) {
				String serverJSONString = "null";
				try {
					serverJSONString = HttpClientHelper.loadingKnowledge(params[0], params[1]);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return serverJSONString;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// Only a non-empty reply other than "null" is parsed; a parse error is printed and
				// leaves the list and paging state as they were.
				if (!result.equals("null") && !result.equals("") && result != null && !TextUtils.isEmpty(result) && !result.equals("null")) {
					try {
						List<KnowledgeEntity> resultList = JSON.parseArray(result, KnowledgeEntity.class);
						if (resultList != null && resultList.size() > 0) {
							// With pageSize 10, a reply of 7 entries sets loadMoreFlag to false
							// and shows the no-more view; a reply of 10 keeps paging on.
							if (resultList.size() < pageSize) {
								loadMoreFlag = false;
							} else {
								loadMoreFlag = true;
							}
							freshListView((ArrayList<KnowledgeEntity>) resultList);
							// The first entry is used as the anchor for both later paging and
							// pull-to-refresh.
							initLoadId = resultList.get(0).knowledgeid;
							pullRefreshId = initLoadId;
						}

					} catch (Exception ex) {
						System.out.println(ex.getMessage());
					}
				}

				if (!loadMoreFlag) {
					mListView.showNoMoreView();
				} else {
					mListView.hideNoMoreView();
				}

				// Runs in every outcome, so the list becomes visible even after a failed request.
				loadingProc(false);
			}
		}.execute(Integer.toString(pageSize), Integer.toString(pageNo));

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onDownPullRefresh() {
		if (!FenriVelCommon.netWorkStatusCheck(getActivity())) {
			// Closes the refresh header at once so it does not stay open with no request running.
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
				String serverJSONString = "null";
				try {
					// Sends only pullRefreshId, the anchor set by the initial load or the last
					// refresh.
					serverJSONString = HttpClientHelper.loadingPullRefreshKnowledge(params[0]);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return serverJSONString;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (!result.equals("null") && !result.equals("") && result != null && !TextUtils.isEmpty(result) && !result.equals("null")) {
					try {
						List<KnowledgeEntity> resultList = JSON.parseArray(result, KnowledgeEntity.class);
						if (resultList != null && resultList.size() > 0) {
							// Prepends the batch and moves the anchor; pageNo and loadMoreFlag are
							// left untouched.
							addFirstListView((ArrayList<KnowledgeEntity>) resultList);
							pullRefreshId = resultList.get(0).knowledgeid;
						}
					} catch (Exception ex) {
						System.out.println(ex.getMessage());
					}
				}
				mListView.hideHeaderView();
			}
		}.execute(Long.toString(pullRefreshId));
	}

	/**
	 * 在listview到底部的时候进行加载
	 */
	@Override
	public void onLoadingMore() {

		// Also hides the footer when paging has ended, so scrolling to the bottom does nothing
		// more.
		if (!FenriVelCommon.netWorkStatusCheck(getActivity()) || !loadMoreFlag) {
			mListView.hideFooterView();
			return;
		}

		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String serverJSONString = "null";
				try {
					// Parameters are initLoadId, pageSize and pageNo + 1: after the first load
					// pageNo is 1, so page 2 is asked for; on success pageNo becomes 2 and the
					// next call asks for 3.
					serverJSONString = HttpClientHelper.loadingMoreKnowledge(params[0], params[1], params[2]);
				} catch (Exception ex) {
					ex.printStackTrace();
					serverJSONString = null;
				}
				return serverJSONString;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A failed request returns null and leaves paging as it was, so a later load can
				// try again. A "null" or empty reply ends paging.
				if (result != null && (result.equals("null") || result.equals(""))) {
					loadMoreFlag = false;
				} else {
					if (result != null && !TextUtils.isEmpty(result) && !result.equals("null")) {

						try {
							List<KnowledgeEntity> resultList = JSON.parseArray(result, KnowledgeEntity.class);
							if (resultList != null && resultList.size() > 0) {
								if (resultList.size() < pageSize) {
									loadMoreFlag = false;
								} else {
									loadMoreFlag = true;
								}
								addLastListView((ArrayList<KnowledgeEntity>) resultList);
								pageNo++;
							} else {
								// A reply that parses to no entries ends paging.
								loadMoreFlag = false;
							}
						} catch (Exception ex) {
							System.out.println(ex.getMessage());
						}
					}
				}

				if (!loadMoreFlag) {
					mListView.showNoMoreView();
				} else {
					mListView.hideNoMoreView();
				}

				// Hides the footer in every outcome, including a failed request.
				mListView.hideFooterView();
			}
		}.execute(Long.toString(initLoadId), Integer.toString(pageSize), Integer.toString(pageNo + 1));
	}

	/**
	 * Replaces all adapter contents with the given entries; used only by the initial load.
	 */
	public void freshListView(ArrayList<KnowledgeEntity> result) {
		if (result == null) {
			return;
		}

		if (mListAdapter == null) {
			return;
		}
		mListAdapter.removeAll();
		for (int i = 0; i < result.size(); i++) {
			mListAdapter.addObject((KnowledgeEntity) result.get(i));
		}
		mListAdapter.notifyDataSetChanged();
	}

	public void addFirstListView(ArrayList<KnowledgeEntity> result) {
		if (result == null) {
			return;
		}

		if (mListAdapter == null) {
			return;
		}

		// Walks the batch backwards so repeated addFirst keeps its order: for [A, B, C] it adds C,
		// then B, then A, giving A, B, C ahead of the old entries.
		for (int i = result.size() - 1; i >= 0; i--) {
			mListAdapter.addFirst((KnowledgeEntity) result.get(i));
		}
		mListAdapter.notifyDataSetChanged();
	}

	public void addLastListView(ArrayList<KnowledgeEntity> result) {
		if (result == null) {
			return;
		}

		if (mListAdapter == null) {
			return;
		}

		for (int i = 0; i < result.size(); i++) {
			mListAdapter.addLast((KnowledgeEntity) result.get(i));
		}
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows either the loading layout or the list, never both.
	 */
	public void loadingProc(boolean flag) {
		if (flag) {
			mLoadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mLoadingLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position > mListAdapter.getList().size()) {
			return;
		}

		// The code treats list positions as one higher than adapter indexes, so position - 1 picks
		// the entry; the raw position is passed to the detail screen and comes back in
		// onActivityResult.
		KnowledgeEntity entity = (KnowledgeEntity) mListAdapter.getItem(position - 1);
		if (entity == null) {
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(this.getActivity(), ActivityKnowledgeDetails.class);
		bundle.putSerializable(KnowledgeEntity.class.getSimpleName(), entity);
		bundle.putInt("position", position);
		intent.putExtras(bundle);
		// Started from the parent fragment with request code 9003, the code onActivityResult
		// checks for.
		getParentFragment().startActivityForResult(intent, 9003);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==9003){
			if(resultCode== this.getActivity().RESULT_OK)
			{
				// Reads the position passed in onItemClick, -1 if absent; the check below skips
				// the update when either extra is missing.
				int currentAdapterPos=data.getIntExtra("position",-1);
				ViewCountEntity viewCountEntity=(ViewCountEntity)data.getSerializableExtra("viewCountEntity");
				if(currentAdapterPos>0&&viewCountEntity!=null){
					((KnowledgeEntity)mListAdapter.getItem(currentAdapterPos-1)).viewcount=viewCountEntity.viewcount;
					mListAdapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Adapter over a linked list, so the refresh and load-more paths can add at either end.
	 */
	public class MyListAdapter extends KEBaseLinkedListAdapter {

		private LayoutInflater layoutInflater;
		private Context context;

		public MyListAdapter(Context context) {
			this.context = context;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			ViewHold viewHold;

			KnowledgeEntity knowledgeEntity = (KnowledgeEntity) getItem(position);

			// Inflates a row only when none is recycled and keeps its child views in a ViewHold
			// stored as the row's tag.
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = this.layoutInflater.inflate(R.layout.listitem_knowledge, null);

				viewHold.icon = (CustomImageView) convertView.findViewById(R.id.listitem_knowledge_img);
				viewHold.title = (TextView) convertView.findViewById(R.id.listitem_knowledge_title);
				viewHold.creat_date = (TextView) convertView.findViewById(R.id.listitem_knowledge_date);
				viewHold.comefrom = (TextView) convertView.findViewById(R.id.listitem_knowledge_comefrom);
				viewHold.viewcount = (TextView) convertView.findViewById(R.id.listitem_knowledge_viewcount);

				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
				v = convertView;
			}

			// The icon's tag records the URL the row now shows before loading is queued; rows
			// without a URL clear the tag and show the default image.
			if (!TextUtils.isEmpty(knowledgeEntity.imageurl)) {
				viewHold.icon.setTag(knowledgeEntity.imageurl);
				mImgLoader.addTask(knowledgeEntity.imageurl, viewHold.icon);
				mImgLoader.doTask();
			} else {
				viewHold.icon.setTag(null);
				viewHold.icon.setImageResource(R.drawable.defaultimage);
			}

			viewHold.title.setText(knowledgeEntity.title);
			viewHold.creat_date.setText("发布日期:" + knowledgeEntity.create_date);
			viewHold.comefrom.setText(knowledgeEntity.author);
			viewHold.viewcount.setText("阅(" + Integer.toString(knowledgeEntity.viewcount) + ")");
			v = convertView;
			return v;
		}

		/**
		 * All rows share one layout, so one view type is reported.
		 */
		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		/**
		 * Holds a row's child views so recycled rows skip findViewById.
		 */
		class ViewHold {
			public CustomImageView icon;
			public TextView title;
			public TextView creat_date;
			public TextView comefrom;
			public TextView viewcount;
		}
	}

}
