/*
 * Shows a paged list of comments for one item, whose id comes from the "substID" intent extra.
 * Three requests feed one linked-list adapter: an initial load of page pageNo, a pull-down refresh
 * that asks for comments after pullRefreshId and prepends them, and a load-more that asks for page
 * pageNo+1 and appends it. loadMoreFlag records whether the last page came back full. It decides
 * both the no-more footer and whether load-more runs at all. Rows bind an avatar through one
 * shared ImageLoader and fall back from nickname to a processed username.
 */
package com.fenrivel.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseFragmentActivity;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.CommentEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.pulltorefreshlistview.OnRefreshListener;
import com.fenrivel.pulltorefreshlistview.RefreshListView;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;
import java.util.List;

public class ActivitySubstCommentsMore extends KEBaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {

	public static String TAG = ActivitySubstCommentsMore.class.getSimpleName();

	private MyListAdapter substCommentsListAdapter;
	private RefreshListView substCommentsView;
	private LinearLayout loadingLayout;
	private LinearLayout failedLayout;

	private ImageLoader mImgLoader;

	/**
	 * pageNo is the last page appended and starts at 1. Load-more asks for pageNo + 1 and advances
	 * pageNo only when that page returns items.
	 */
	private int pageSize = 10;
	private int pageNo = 1;

	/**
	 * Both hold the commentid of the first item of a reply and stay -1 until the initial load
	 * returns items. pullRefreshId is sent by each refresh and then moves to the first item of
	 * each non-empty refresh reply.
	 */
	public long initLoadId = -1;
	public long pullRefreshId = -1;
	/**
	 * Defaults to 0 when the intent carries no "substID" extra.
	 */
	private int mSubstID = 0;

	/**
	 * True while the latest page held at least pageSize items. When false, onLoadingMore returns
	 * at once.
	 */
	private boolean loadMoreFlag = true;

	public interface CommentsType {
		public static final int COMMENTS_NORMAL = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subst_comments_more);
		initView();
	}

	protected void initView() {

		// The id is read once and is used by all three requests.
		mSubstID = getIntent().getIntExtra("substID", 0);

		mImgLoader = new ImageLoader();
		mImgLoader.setContext(this);
		// Rows whose avatar has not loaded show this default image.
		mImgLoader.setDefaultResId(R.drawable.mypage_header_photo_default);

		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.subst_comments_more_back);
		backLayout.setOnClickListener(this);

		loadingLayout = (LinearLayout) findViewById(R.id.subst_comments_more_loading);
		failedLayout = (LinearLayout) findViewById(R.id.subst_comments_more_loading_failed);

		substCommentsView = (RefreshListView) findViewById(R.id.subst_comments_listview);
		substCommentsListAdapter = new MyListAdapter(this);
		substCommentsView.setAdapter(substCommentsListAdapter);
		substCommentsView.setOnRefreshListener(this);
		substCommentsView.setOnItemClickListener(this);

		initLoadSubstList();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.subst_comments_more_back:
			finish();
			break;
		}
	}

	/**
	 * Replaces all adapter contents with the given list. A null list or adapter leaves the list as
	 * it was.
	 */
	public void freshListView(ArrayList<CommentEntity> commentsLists) {
		if (commentsLists == null)
			return;

		if (substCommentsListAdapter == null)
			return;

		substCommentsListAdapter.removeAll();
		for (int i = 0; i < commentsLists.size(); i++) {
			substCommentsListAdapter.addObject(commentsLists.get(i));

		}
		substCommentsListAdapter.notifyDataSetChanged();
	}

	public void addFirstListView(ArrayList<CommentEntity> commentsLists) {

		if (commentsLists == null)
			return;

		if (substCommentsListAdapter == null)
			return;

		// Walking from the end with addFirst keeps the reply's order at the head: for [a, b, c],
		// adding c, then b, then a yields a, b, c above the old rows.
		for (int i = commentsLists.size() - 1; i >= 0; i--) {
			substCommentsListAdapter.addFirst(commentsLists.get(i));
		}
		substCommentsListAdapter.notifyDataSetChanged();
	}

	public void addLastListView(ArrayList<CommentEntity> commentsLists) {

		if (commentsLists == null)
			return;

		if (substCommentsListAdapter == null)
			return;

		for (int i = 0; i < commentsLists.size(); i++) {
			substCommentsListAdapter.addLast(commentsLists.get(i));
		}
		substCommentsListAdapter.notifyDataSetChanged();
	}

	/****************************** 从网络加载评论列表 **************************************/
	public void initLoadSubstList() {

		// Without a network connection no request is made and the views are left as they are.
		if (!FenriVelCommon.netWorkStatusCheck(this)) {
			return;
		}

		AsyncTask<String, Void, String> mInitLoadSubstTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading(true);
				showFailed(false);
			}

			@Override
			protected String doInBackground(String... arg0) {
				String result = null;
				try {
					result = HttpClientHelper.loadSubstComments(arg0[0],
							arg0[1], arg0[2]);
				} catch (Exception e) {
					result = "null";
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {

				super.onPostExecute(result);
				if (ActivitySubstCommentsMore.this == null) {
					return;
				}

				// Only a reply that is neither the "null" sentinel nor empty is parsed. Anything
				// else shows the failed layout.
				if (!result.equals("null") && !result.equals("") && result != null
						&& !TextUtils.isEmpty(result) && !result.equals("null")) {
					try {
						// parse json data.
						List<CommentEntity> commentsLists = JSON.parseArray(
								result, CommentEntity.class);
						if (commentsLists != null && commentsLists.size() > 0) {

							// With pageSize 10, a reply of 7 items clears loadMoreFlag and shows
							// the no-more view, while a reply of 10 keeps paging enabled.
							if (commentsLists.size() < pageSize) {
								loadMoreFlag = false;
							} else {
								loadMoreFlag = true;
							}

							freshListView((ArrayList<CommentEntity>) commentsLists);
							initLoadId = commentsLists.get(0).commentid;
							pullRefreshId = initLoadId;
						} else {
							// An empty array is shown the same way as a failed request.
							showFailed(true);
						}

					} catch (Exception e) {
						System.out.println(e.getMessage());
						showFailed(true);
					}
				} else {
					showFailed(true);
				}

				if (!loadMoreFlag) {
					substCommentsView.showNoMoreView();
				} else {
					substCommentsView.hideNoMoreView();
				}
				
				showLoading(false);
			}
		};
		// Arguments are the item id, the page and the page size, all as strings, in the order
		// loadSubstComments reads them.
		mInitLoadSubstTask.execute(Integer.toString(mSubstID), Integer.toString(pageNo),
				Integer.toString(pageSize));
	}

	/****************************** 下拉刷新 **************************************/
	@Override
	public void onDownPullRefresh() {
		if (!FenriVelCommon.netWorkStatusCheck(this)) {
			// Offline, the header is collapsed at once so the refresh indicator does not stay
			// open.
			substCommentsView.hideHeaderView();
			return;
		}

		AsyncTask<String, Void, String> refreshTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... arg0) {
				String result = null;
				try {
					result = HttpClientHelper
							.loadingPullRefreshSubstComments(arg0[0], arg0[1]);
				} catch (Exception e) {
					result = "null";
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (ActivitySubstCommentsMore.this == null) {
					return;
				}

				if (!result.equals("null") && !result.equals("") && result != null
						&& !TextUtils.isEmpty(result) && !result.equals("null")) {
					try {
						// parse json data.
						List<CommentEntity> commentsLists = JSON.parseArray(
								result, CommentEntity.class);

						if (commentsLists != null && commentsLists.size() > 0) {
							addFirstListView((ArrayList<CommentEntity>) commentsLists);
							// The anchor moves only when new items arrived. An empty or failed
							// refresh keeps it, so the next pull asks again from the same id.
							pullRefreshId = commentsLists.get(0).commentid;
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
				}
				// The header is collapsed in every outcome, including parse errors.
				substCommentsView.hideHeaderView();
			}
		};
		refreshTask.execute(Integer.toString(mSubstID),
				Long.toString(pullRefreshId));
	}

	/****************************** 正在加载更多 **************************************/
	@Override
	public void onLoadingMore() {
		// Skips the request when offline or when the last page was short, but still hides the
		// footer that triggered it.
		if (!FenriVelCommon.netWorkStatusCheck(this) || !loadMoreFlag) {
			substCommentsView.hideFooterView();
			return;
		}

		AsyncTask<String, Void, String> onLoadingMoreTask = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... arg0) {
				String result = null;
				try {
					result = HttpClientHelper.loadSubstComments(arg0[0],
							arg0[1], arg0[2]);
				} catch (Exception e) {
					result = "null";
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (ActivitySubstCommentsMore.this == null) {
					return;
				}

				if (!result.equals("null") && !result.equals("")) {
					if (result != null && !TextUtils.isEmpty(result)
							&& !result.equals("null")) {
						try {
							// parse json data
							List<CommentEntity> commentsLists = JSON.parseArray(
									result, CommentEntity.class);

							if (commentsLists != null && commentsLists.size() > 0) {
								if (commentsLists.size() < pageSize) {
									loadMoreFlag = false;
								} else {
									loadMoreFlag = true;
								}

								addLastListView((ArrayList<CommentEntity>) commentsLists);
								// pageNo advances only after items were appended, so a failed or
								// unparsable page is requested again on the next attempt.
								pageNo++;
							} else {
								// An empty array means the end of the list. The "null" sentinel or
								// an empty string in the else branch below also stops paging,
								// while a parse exception leaves the flag unchanged.
								loadMoreFlag = false;
							}
						} catch (Exception e) {
							System.out.println(e.getMessage());
						}
					}
				} else {
					loadMoreFlag = false;
				}

				if (!loadMoreFlag) {
					substCommentsView.showNoMoreView();
				} else {
					substCommentsView.hideNoMoreView();
				}

				substCommentsView.hideFooterView();
			}

		};
		// After the initial load of page 1, this requests page 2, and on success pageNo becomes 2.
		onLoadingMoreTask.execute(Integer.toString(mSubstID),
				Integer.toString(pageNo + 1), Integer.toString(pageSize));
	}

	/****************************** 列表适配器 **************************************/
	public class MyListAdapter extends KEBaseLinkedListAdapter {

		private LayoutInflater layoutInflater;
		private Context context;

		public MyListAdapter(Context context) {
			this.context = context;
			this.layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {

			CommentEntity commentsDetail = (CommentEntity) getItem(position);

			// The holder caches the row's child views in the view tag, so recycled rows skip the
			// findViewById lookups.
			ViewHold mHold;
			if (contentView == null) {
				mHold = new ViewHold();
				contentView = this.layoutInflater.inflate(
						R.layout.listitem_comments, null);
				mHold.icon = (ImageView) contentView
						.findViewById(R.id.listitem_comments_img);
				mHold.nickname = (TextView) contentView
						.findViewById(R.id.listitem_comments_nickname);
				mHold.comment_date = (TextView) contentView
						.findViewById(R.id.listitem_comments_time);
				mHold.content = (TextView) contentView
						.findViewById(R.id.listitem_comments_content);
				contentView.setTag(mHold);
			} else {
				mHold = (ViewHold) contentView.getTag();
			}

			if (commentsDetail != null) {

				if (commentsDetail.imageurl != null) {
					// The ImageView is tagged with its URL before the load is queued on the shared
					// loader, and doTask is called to run queued loads.
					mHold.icon.setTag(commentsDetail.imageurl);
					mImgLoader.addTask(commentsDetail.imageurl, mHold.icon);
					mImgLoader.doTask();
				}

				// When the nickname is empty, the text comes from FenriVelCommon.usernameCheck
				// applied to the username.
				if (!TextUtils.isEmpty(commentsDetail.nickname)
						&& !TextUtils.equals(commentsDetail.nickname, "")) {
					mHold.nickname.setText(commentsDetail.nickname);
				} else {
					String hideUserPhone = FenriVelCommon
							.usernameCheck(commentsDetail.username);
					mHold.nickname.setText(hideUserPhone);
				}

				mHold.content.setText(commentsDetail.content);
				mHold.comment_date.setText(commentsDetail.comment_date);
			}

			return contentView;
		}

		class ViewHold {
			public ImageView icon;
			public TextView district;
			public TextView nickname;
			public TextView praise;
			public TextView content;
			public ImageView praiseImage;
			public TextView comment_date;
		}

		/**
		 * All rows use one layout, so there is a single view type, 0.
		 */
		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

	}

	/**
	 * Tapping a row has no effect.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	/**
	 * Shows either the loading layout or the list, never both.
	 */
	public void showLoading(boolean isLoading) {
		if (isLoading) {
			loadingLayout.setVisibility(View.VISIBLE);
			substCommentsView.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			substCommentsView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows either the failure layout or the list, never both. A later showLoading(false) makes
	 * the list visible again.
	 */
	public void showFailed(boolean isFailed) {
		if (isFailed) {
			failedLayout.setVisibility(View.VISIBLE);
			substCommentsView.setVisibility(View.GONE);
		} else {
			failedLayout.setVisibility(View.GONE);
			substCommentsView.setVisibility(View.VISIBLE);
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
