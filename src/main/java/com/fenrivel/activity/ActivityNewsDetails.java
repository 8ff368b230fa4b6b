/*
 * Shows one news article in a two-page pager: an article page whose WebView loads the entity's
 * link, and a comment page whose list starts with a header row built from the same NewsEntity.
 * initView reads the entity and list position from the launching intent, builds both pages, then
 * starts three background requests: the first comment page, a view-count bump and a query for the
 * read and comment counts. The fields pageNo, pageSize and loadMoreFlag are shared by the first
 * load and the load-more path. Posting a comment needs a login, done through a result round trip
 * with request code 5001, and then reloads comments from page 1. Leaving by the back key or the
 * back button hands the list position and any fetched counts back to the caller.
 */
package com.fenrivel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseFragmentActivity;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.CommentEntity;
import com.fenrivel.entity.NewsEntity;
import com.fenrivel.entity.ShareEntity;
import com.fenrivel.entity.ViewCountEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.popupwindows.PopupWindowShare;
import com.fenrivel.pulltorefreshlistview.OnRefreshListener;
import com.fenrivel.pulltorefreshlistview.RefreshListView;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.widget.PagerAdapterNews;
import com.fenrivel.widget.ViewPagerNews;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for the back, share and send controls, as the list's item-click
 * listener, and as the refresh listener whose onLoadingMore pages in older comments.
 */
public class ActivityNewsDetails extends KEBaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {

	/**
	 * Log tag used when the view-count update gets any reply other than the success string.
	 */
	public static String TAG = ActivityNewsDetails.class.getSimpleName();

	private RefreshListView mListView;
	private MyListAdapter mListAdapter;
	private MyPagerAdapter mAdapter;
	private ViewPagerNews mPager;
	/**
	 * Holds the pager's pages in order: index 0 is the article view and index 1 is the comments
	 * view; addComment jumps to the last index to show the comments.
	 */
	private List<View> pagers = new ArrayList<View>();

	private ImageLoader mImgLoaderHead;

	private EditText mSendEditText;
	private TextView mNoCommentTextView;
	private TextView mCommentNum;
	private WebView mWebView;
	/**
	 * The user id and comment text are captured by addComment just before it starts the posting
	 * task.
	 */
	private long mUserId;
	private String mCommentContent;

	/**
	 * View types returned by getItemViewType; both stay below the count of 2 that getViewTypeCount
	 * reports, as ListView requires.
	 */
	public interface NewsType {
		public static final int COMMENTS_NORMAL = 0;
		public static final int COMMENTS_TITLE = 1;
	}

	/**
	 * pageNo is the last comment page shown and load-more asks for pageNo + 1. With pageSize 10, a
	 * first load fetches page 1; a scroll then fetches page 2, and a full 10-row reply moves
	 * pageNo to 2.
	 */
	public int pageSize = 10;
	public int pageNo = 1;

	private NewsEntity newsEntity = null;
	/**
	 * Cleared once a reply holds fewer than pageSize comments or none; while false, onLoadingMore
	 * returns at once and the list shows its no-more view.
	 */
	private boolean loadMoreFlag = true;
	// 阅读数与评论数共用对象
	private ViewCountEntity viewCountEntity = null;
	/**
	 * Bundle.getInt returns 0 for a missing key, so after initView this holds 0 rather than -1
	 * when no position was passed.
	 */
	private int newsPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_details);
		initView();
	}

	protected void initView() {
		mImgLoaderHead = new ImageLoader();
		mImgLoaderHead.setContext(this);
		mImgLoaderHead.setDefaultResId(R.drawable.mypage_header_photo_default);

		((RelativeLayout) findViewById(R.id.information_detail_back))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.news_detail_share))
				.setOnClickListener(this);
		((Button) findViewById(R.id.comments_comment_send))
				.setOnClickListener(this);

		// The entity and position come from the extras set by the launching screen; without an
		// entity the method returns before any page or request is set up.
		Bundle bd = this.getIntent().getExtras();
		newsEntity = (NewsEntity) bd
				.getSerializable(NewsEntity.class.getSimpleName());
		// 记录位置
		newsPosition = bd.getInt("position");
		if (newsEntity == null) {
			return;
		}

		mPager = (ViewPagerNews) findViewById(R.id.news_detials_vp);

		// 内容
		View newsView = LayoutInflater.from(this).inflate(
				R.layout.view_news_content, null);
		mWebView = (WebView) newsView
				.findViewById(R.id.fragment_news_webview);

		// 单列布局，设置纵向滚动条不显示
		mWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setVerticalScrollbarOverlay(false);
		// 设置横向滚动条不显示
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setHorizontalScrollbarOverlay(false);

		// JavaScript, DOM storage, wide viewport and overview mode let the linked page lay out at
		// its own width, scaled to fit the screen.
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// With no link, an empty URL is loaded so the article page still has a WebView in place.
		if (!TextUtils.isEmpty(newsEntity.linkurl)) {
			mWebView.loadUrl(newsEntity.linkurl);
		} else {
			mWebView.loadUrl("");
		}
		pagers.add(newsView);

		// 评论
		View commentsView = LayoutInflater.from(this).inflate(
				R.layout.view_news_comments, null);
		pagers.add(commentsView);

		// The input box lives in the activity's own layout, outside both pager pages, so it stays
		// visible on either page.
		mSendEditText = (EditText) findViewById(R.id.comments_comment_edit);
		mListAdapter = new MyListAdapter(this);
		mListView = (RefreshListView) commentsView
				.findViewById(R.id.news_comments_listview);
		mNoCommentTextView = (TextView) commentsView
				.findViewById(R.id.news_comments_no_comments);
		mListView.setAdapter(mListAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		// Only the bottom load-more path stays active, which is why onDownPullRefresh is empty.
		mListView.disableDownRefresh(); // 去掉了下拉刷新

		// The adapter is set after both pages are in pagers because getCount reads the list size.
		mAdapter = new MyPagerAdapter();
		mPager.setAdapter(mAdapter);
		// The three requests run as independent tasks; any one of them is skipped when the network
		// check fails.
		loadingInitComments();

		updateArticleViewCount();

		queryCount();
	}

	/**
	 * 数据访问量更新
	 */
	public void updateArticleViewCount() {
		// When offline the count is not bumped and no request is sent.
		if (!FenriVelCommon.netWorkStatusCheck(this)) {
			return;
		}

		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				// The string "null" is the sentinel kept when the request throws; the callers'
				// post-execute code treats it like an empty reply.
				String result = "null";
				try {
					result = HttpClientHelper.updateArticleViewCount(Long
							.toString(newsEntity.articleid.longValue()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// Success is the JSON string literal, quotes included; any other reply is only
				// logged and changes nothing.
				if (!result.equals("\"success\"")) {
					Log.d(TAG, "ActivityImageNewsDetails.updateArticleViewCount.result="
							+ result);
				}
			}
		};
		task.execute(Long.toString(newsEntity.articleid.longValue()));
	}

	/**
	 * @Title: queryCount
	 * @Description: 获取评论总数 阅读数
	 */
	private void queryCount() {
		if (!FenriVelCommon.netWorkStatusCheck(this)) {
			return;
		}
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "null";
				try {
					result = HttpClientHelper.queryNewsCountById(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				final Activity activity = ActivityNewsDetails.this;
				// Only a non-empty reply that is not the sentinel is parsed; failed queries leave
				// viewCountEntity null, and exitPage then returns null.
				if (!result.equals("null") && !result.equals("")
						&& result != null && !TextUtils.isEmpty(result)
						&& !result.equals("null") && activity != null) {
					try {
						viewCountEntity = JSON.parseObject(result,
								ViewCountEntity.class);
						if (viewCountEntity != null) {
							// 赋值
							newsEntity.viewcount = viewCountEntity.viewcount;
							newsEntity.commentcount = viewCountEntity.commentcount;
							// Refreshing the adapter re-runs getView for row 0, so the header's
							// comment count picks up the new value.
							mListAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
				}
			}
		};
		task.execute(Long.toString(newsEntity.articleid.longValue()));
	}

	/**
	 * @Title: loadingInitComments
	 * @Description: 首次获取评论及显示
	 */
	public void loadingInitComments() {
		if (!FenriVelCommon.netWorkStatusCheck(this)) {
			return;
		}
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "null";
				try {
					result = HttpClientHelper.queryCommentListById(params[0],
							params[1], params[2]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				final Activity activity = ActivityNewsDetails.this;
				// The "null" sentinel, an empty reply or a parsed but empty list shows the
				// no-comments text; an empty list also ends load-more.
				if (result.equals("null") || result.equals("")) {
					showCommentsListView(false);
				}
				if (result != null && !TextUtils.isEmpty(result)
						&& !result.equals("null") && activity != null) {
					try {
						// 解析成CommentEntity对象
						List<CommentEntity> commentEntityList = JSON
								.parseArray(result, CommentEntity.class);
						// A reply shorter than pageSize means this is the last page. With pageSize
						// 10, 4 comments set loadMoreFlag false; 10 comments keep it true.
						if (commentEntityList != null
								&& commentEntityList.size() > 0) {
							// 判断是否要为加载状态
							if (commentEntityList.size() < pageSize) {
								loadMoreFlag = false;
							} else {
								loadMoreFlag = true;
							}
							// 更新当前页面
							freshListView((ArrayList<CommentEntity>) commentEntityList);
							showCommentsListView(true);
						} else if (commentEntityList != null) {
							loadMoreFlag = false;
							showCommentsListView(false);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());

					}
				}
				// The footer state is set on every reply, including failures, so it always
				// reflects loadMoreFlag.
				if (loadMoreFlag == false) {
					mListView.showNoMoreView();
				} else {
					mListView.hideNoMoreView();
				}
			}
		};
		// Arguments are article id, page number and page size, as strings, in the order
		// doInBackground passes them on.
		task.execute(Long.toString(newsEntity.articleid.longValue()),
				Integer.toString(pageNo), Integer.toString(pageSize));
	}

	/**
	 * @Title: onLoadingMore
	 * @Description: 获取并显示后面评论
	 */
	@Override
	public void onLoadingMore() {
		// 判断是否有网络及是否还有更多
		if (!FenriVelCommon.netWorkStatusCheck(this) || loadMoreFlag == false) {
			// Hiding the footer here clears the loading indicator, because no task will run to
			// clear it.
			mListView.hideFooterView();
			return;
		} else {

			AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected String doInBackground(String... params) {
					String result = "null";
					try {
						result = HttpClientHelper.queryCommentListById(
								params[0], params[1], params[2]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					final Activity activity = ActivityNewsDetails.this;
					// An empty reply or the sentinel ends paging, so a failed request also stops
					// further load-more attempts.
					if (result.equals("null") || result.equals("")) {
						loadMoreFlag = false;
					}
					if (result != null && !TextUtils.isEmpty(result)
							&& !result.equals("null") && activity != null) {
						try {
							// 解析成CommentEntity对象
							List<CommentEntity> commentEntityList = JSON
									.parseArray(result, CommentEntity.class);
							if (commentEntityList != null
									&& commentEntityList.size() > 0) {
								// 判断是否要为加载状态
								if (commentEntityList.size() < pageSize) {
									loadMoreFlag = false;
								} else {
									loadMoreFlag = true;
								}
								// 更新当前页面
								addLastListView((ArrayList<CommentEntity>) commentEntityList);
								// 更新变量
								pageNo++;
							} else {
								// pageNo advances only on a non-empty page, so a failed or empty
								// reply asks for the same next page if paging is enabled again.
								loadMoreFlag = false;
							}
						} catch (Exception e) {
							System.out.println(e.getMessage());
						}
					}
					if (loadMoreFlag == false) {
						mListView.showNoMoreView();
					} else {
						mListView.hideNoMoreView();
					}
					// The footer is hidden after the flag is settled, whatever the reply was.
					mListView.hideFooterView();
				}
			};
			// Requests the page after the last one shown; pageNo itself changes only once rows
			// arrive.
			task.execute(Long.toString(newsEntity.articleid.longValue()),
					Integer.toString(pageNo + 1), Integer.toString(pageSize));
		}
	}

	/**
	 * Left empty because pull-down refresh is disabled in initView.
	 */
	@Override
	public void onDownPullRefresh() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.information_detail_back:
			exitPage();
			break;

		case R.id.comments_comment_send:
			// 已登录则直接提交评论，否则先登录
			if (FenriVelApp.getIsLogin()) {
				addComment();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, ActivityLogin.class);
				startActivityForResult(intent, 5001);
			}
			break;

		case R.id.news_detail_share:
			// 新闻分享
			sharePop();
			break;

		default:
			break;
		}
	}

	/* 区分是否登录的回调函数 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 5001 posts the comment; a cancelled login leaves the
		// typed text unsent in the box.
		switch (resultCode) {
		// 已经登录
		case Activity.RESULT_OK:
			if (requestCode == 5001) {
				addComment();
			}
			break;
		}
	}

	/**
	 * @Title: addComment
	 * @Description: 添加评论
	 */
	public void addComment() {

		mCommentContent = obtainInputString();
		// Empty input raises an alert and text under 5 characters raises a toast; for example
		// "nice" has length 4 and is refused before any request.
		if (TextUtils.isEmpty(mCommentContent)
				|| TextUtils.equals("", mCommentContent)) {
			FenriVelCommon.showAlert(this, getResources().getString(
					R.string.information_comments_empty));
			return;
		} else if (mCommentContent.length() < 5) {
			FenriVelCommon.showToast(this, "评论字数不能少于5个字", Toast.LENGTH_SHORT);
			return;
		}
		// The author is read from the app state here, after the login check in onClick or
		// onActivityResult.
		mUserId = FenriVelApp.getAuthor().getUserId();

		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "null";
				try {
					result = HttpClientHelper.addComment(params[0], params[1],
							params[2]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				final Activity activity = ActivityNewsDetails.this;
				if (activity != null) {
					// Only the quoted success string clears the box, switches to the comments page
					// and refreshes user info; any other reply shows the error toast and keeps the
					// text.
					if (result != null && !TextUtils.isEmpty(result)
							&& result.equals("\"success\"")) {
						mSendEditText.setText("");
						// 跳转到评论页
						mPager.setCurrentItem(pagers.size() - 1);

						FenriVelCommon.showToast(
								activity,
								activity.getResources().getString(
										R.string.substdetails_comments_success),
								Toast.LENGTH_SHORT);
						// 刷新用户信息
						FenriVelCommon.obtainUserInfo(ActivityNewsDetails.this);
					} else {
						FenriVelCommon
								.showToast(
										activity,
										activity.getResources()
												.getString(
														R.string.information_comments_error),
										Toast.LENGTH_SHORT);
					}
				}
			}
		};
		// Arguments are article id, comment text and user id, in the order doInBackground hands
		// them to addComment.
		task.execute(Long.toString(newsEntity.articleid.longValue()),
				mCommentContent, Long.toString(mUserId));

		// 重置pageNo = 1 再重新获取评论
		pageNo = 1;
		// The reload and count query are started right after the posting task, not from its
		// onPostExecute.
		loadingInitComments();

		// 重新获取评论数
		queryCount();
	}

	private String obtainInputString() {
		return mSendEditText.getText().toString();
	}

	/**
	 * @Title: freshListView
	 * @Description: 重置新闻评论数据
	 */
	public void freshListView(ArrayList<CommentEntity> dataList) {
		if (dataList == null)
			return;
		if (mListAdapter == null)
			return;
		// The list is rebuilt from scratch with an empty entity first so row 0 is always the
		// header; 3 comments give 4 rows.
		mListAdapter.removeAll();
		// 首项为标题占位
		CommentEntity commentEntity = new CommentEntity();
		mListAdapter.addObject(commentEntity);
		for (int i = 0; i < dataList.size(); i++) {
			mListAdapter.addObject(dataList.get(i));
		}
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * @Title: addFirstListView
	 * @Description: 添加数据到首位
	 */
	public void addFirstListView(ArrayList<Object> dataList) {
		// Inserts each item at the front in turn and adds no header placeholder, unlike
		// freshListView.
		if (dataList == null)
			return;
		if (mListAdapter == null)
			return;
		for (int i = 0; i < dataList.size(); i++) {
			mListAdapter.addFirst(dataList.get(i));
		}
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * @Title: addLastListView
	 * @Description:添加数据到尾部
	 */
	public void addLastListView(ArrayList<CommentEntity> dataList) {
		if (dataList == null)
			return;
		if (mListAdapter == null)
			return;
		// Appends after the current rows without a placeholder, since freshListView already put
		// the header at row 0.
		for (int i = 0; i < dataList.size(); i++) {
			mListAdapter.addLast(dataList.get(i));
		}
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * @Title: showCommentsListView
	 * @Description: 显示listView
	 */
	public void showCommentsListView(boolean show) {
		// Either the list or the no-comments text is visible, never both.
		if (show) {
			mListView.setVisibility(View.VISIBLE);
			mNoCommentTextView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.GONE);
			mNoCommentTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	/**
	 * Row 0 renders the article header from newsEntity, and every later row renders one
	 * CommentEntity.
	 */
	public class MyListAdapter extends KEBaseLinkedListAdapter {
		private Context context;
		private LayoutInflater layoutInflater;

		public MyListAdapter(Context context) {
			this.context = context;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold holder = null;
			CommentEntity commentEntity = (CommentEntity) getItem(position);
			// The header row is inflated fresh on each call instead of reusing convertView, and
			// mCommentNum is pointed at the new view each time.
			if (position == 0) {
				convertView = layoutInflater.inflate(
						R.layout.listitem_comments_top_title, null);
				// 标题
				TextView title = (TextView) convertView
						.findViewById(R.id.top_title_title);
				title.setText(newsEntity.title);
				// 来自
				TextView comeFrom = (TextView) convertView
						.findViewById(R.id.top_title_comefrom);
				comeFrom.setText(newsEntity.author);
				// 时间
				TextView time = (TextView) convertView
						.findViewById(R.id.top_title_time);
				time.setText(newsEntity.create_date);
				// 评论
				mCommentNum = (TextView) convertView
						.findViewById(R.id.top_title_comment_num);
				// For example a commentcount of 12 shows as "评论12".
				mCommentNum.setText("评论"
						+ Integer.toString(newsEntity.commentcount));
				return convertView;
			} else {
				// Comment rows reuse a recycled view and its tagged holder, so the finds run only
				// once per inflated row.
				if (convertView == null) {
					holder = new ViewHold();
					convertView = layoutInflater.inflate(
							R.layout.listitem_comments, null);
					holder.icon = (ImageView) convertView
							.findViewById(R.id.listitem_comments_img);
					holder.nickname = (TextView) convertView
							.findViewById(R.id.listitem_comments_nickname);
					holder.comment_date = (TextView) convertView
							.findViewById(R.id.listitem_comments_time);
					holder.content = (TextView) convertView
							.findViewById(R.id.listitem_comments_content);
					convertView.setTag(holder);
				} else {
					holder = (ViewHold) convertView.getTag();
				}

				if (commentEntity != null) {
					// The URL is stored as the image view's tag before the load task is queued;
					// the default header image set in initView is used for this loader.
					if (commentEntity.imageurl != null) {
						holder.icon.setTag(commentEntity.imageurl);
						mImgLoaderHead.addTask(commentEntity.imageurl,
								holder.icon);
						mImgLoaderHead.doTask();
					}
					// An empty nickname falls back to the username as passed through
					// usernameCheck.
					if (TextUtils.isEmpty(commentEntity.nickname)
							|| TextUtils.equals(commentEntity.nickname, "")) {
						holder.nickname.setText(FenriVelCommon
								.usernameCheck(commentEntity.username));
					} else {
						holder.nickname.setText(commentEntity.nickname);
					}
					holder.content.setText(commentEntity.content);
					holder.comment_date.setText(commentEntity.comment_date);
				}
			}
			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			// Matching the view type to the header row keeps ListView from handing a header view
			// to a comment row for reuse.
			if (position == 0) {
				return NewsType.COMMENTS_TITLE;
			} else {
				return NewsType.COMMENTS_NORMAL;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		class ViewHold {
			public ImageView icon;
			public TextView nickname;
			public TextView district;
			public TextView praise;
			public ImageView praiseImage;
			public TextView comment_date;
			public TextView content;
		}
	}

	/**
	 * Builds the share title from the app name, a full-width bar and the news title, and the body
	 * from the title in brackets, then shows the share popup centred over the window.
	 */
	private void sharePop() {
		if (newsEntity == null) {
			return;
		}
		// 分享功能
		ShareEntity entity = new ShareEntity();
		StringBuilder strBui = new StringBuilder();
		strBui.append(this.getString(R.string.app_name)).append("｜")
				.append(newsEntity.title);

		entity.title = strBui.toString();

		// Clearing the builder lets the same instance build the share body after the title.
		strBui.setLength(0);
		strBui.append("我正在看【").append(newsEntity.title).append("】，")
				.append("分享给你，一起看吧！~_~");

		entity.content = strBui.toString();
		entity.url = newsEntity.linkurl;

		entity.sharetype = 4;
		entity.imageurl = newsEntity.imageurl;
		PopupWindowShare shareView = new PopupWindowShare(this, entity, 2);
		shareView.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0,
				0);
	}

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

	// 按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPage();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hands out the prebuilt views in pagers as both the page and its key, so isViewFromObject
	 * compares them by identity.
	 */
	private class MyPagerAdapter extends PagerAdapterNews {
		@Override
		public int getCount() {
			return pagers.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view object is added each time a page is created; destroyItem removes it,
			// so it never has two parents.
			container.addView(pagers.get(position));
			return pagers.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Returns the list position and the latest counts, which are null if the count query never
	 * succeeded, so the calling list can update that row.
	 */
	private void exitPage() {
		Intent intent = new Intent();
		intent.putExtra("position", newsPosition);
		intent.putExtra("viewCountEntity", viewCountEntity);
		setResult(Activity.RESULT_OK, intent);
		ActivityNewsDetails.this.finish();
	}
}
