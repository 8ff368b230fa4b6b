/*
 * Shows the details of one promotion. onCreate reads the intent extras and the current user id,
 * then initView sets up the views and the WebView and, if the network is up, starts
 * PromotionDelailsAsyncTask. That task parses the JSON into promotionEntity and calls
 * handlePageUI, which fills the page, sends a view-count update, queries the collection state and,
 * for gift promotions, loads the gift list into four slots. Likes go through praiseFunc and
 * commend, with a detour to the login screen under request code 7001. All shared fields are
 * written on the UI thread, from onPostExecute callbacks or click handlers.
 */
package com.fenrivel.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.entity.GiftPromotionEntity;
import com.fenrivel.entity.PromotionEntity;
import com.fenrivel.fragment.FragmentStorePromotion;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.popupwindows.PopupWindowMenuMore;
import com.fenrivel.util.PreferencesUtils;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One OnClickListener handles every clickable view on the page and dispatches on the view id in
 * onClick.
 */
public class ActivityPromotionDetails extends KEBaseActivity implements View.OnClickListener {
	public static String TAG = ActivityPromotionDetails.class.getSimpleName();

	/* 传递过来的参数 */
	private int mPromotionId = -1; // 活动ID
	/**
	 * Stays -1 when no user id is available; getState then skips the collection query.
	 */
	private int mUserId = -1;
	/**
	 * Starts at 0 and is replaced by the number the server returns in getState; it is handed to
	 * the menu popup.
	 */
	private int mCollectionId = 0; // 收藏状态
	/**
	 * The same value is sent as the collection type to the popup and to queryMyStoreId.
	 */
	private byte storeType = 2; // 收藏类型
	/**
	 * Compared with FragmentStorePromotion's simple name to decide whether pageResult returns a
	 * deletion result or only refreshes the state.
	 */
	private String lastpage = "";
	/**
	 * Only read from the intent when the page was opened from that fragment; it is sent back as
	 * "ItemPositionDelete".
	 */
	private int mStoreListPos = -1;

	/**
	 * Stays null until the detail JSON parses; handlePageUI, menuMore and the async callbacks all
	 * check it first.
	 */
	private PromotionEntity promotionEntity = null;// 促销信息

	/* 控件 */
	private ImageLoader mImgLoader;// 加载图片
	private WebView mWebView;// 加载活动链接

	// 导航模块
	private RelativeLayout mCollectionRL;// 菜单按钮
	private LinearLayout mLoadingLayout, mContentLayout;// 加载中 和 内容
	private TextView mErrorView;// 错误显示
	private TextView mViewCount;// 浏览次数
	private TextView mCommendCount;// 点赞次数
	private ImageView mCommendbtn;// 点赞按钮
	private LinearLayout mGiftLL;// 好礼相送
	
	// 点赞动画相关
	private String mNowDate = ""; // 当前日期
	private TextView mTextAdd1 = null; // 点赞加一
	private Animation mSignInAnim = null; // 点赞

	/**
	 * Within this class it stays 10 and pageNo stays 1, so only the first page of gifts is
	 * requested.
	 */
	public int pageSize = 10;// 每一页显示数据
	public int pageNo = 1;// 页码

	/**
	 * Replaced by the parsed gift list; moreGists builds its lists from it, so before gifts load
	 * it sends empty lists.
	 */
	List<GiftPromotionEntity> mListGifts = new ArrayList<GiftPromotionEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion_details);

		// May be null when the extra is absent; TextUtils.equals handles null without throwing.
		lastpage = getIntent().getStringExtra("LastPage");
		if (TextUtils.equals(lastpage, FragmentStorePromotion.class.getSimpleName())) {
			mStoreListPos = getIntent().getIntExtra("ItemPosition", -1);
		}
		// Read before initView because the network calls started from there use mUserId.
		mUserId = FenriVelApp.getAuthor().getUserId();
		// A missing extra leaves -1, which is still sent to the server as "-1".
		mPromotionId = getIntent().getIntExtra("promotionID", -1);// 获取活动ID

		initView();
	}

	protected void initView() {
		mImgLoader = new ImageLoader();
		// The loader is given a context before any addTask call in handlePageUI or showGift.
		mImgLoader.setContext(ActivityPromotionDetails.this);

		((RelativeLayout) findViewById(R.id.activities_detail_back)).setOnClickListener(this);// 返回键

		mCollectionRL = (RelativeLayout) findViewById(R.id.activity_promotion_details_menu_more);
		mCollectionRL.setOnClickListener(this);

		mLoadingLayout = (LinearLayout) findViewById(R.id.activities_detail_loading);// 加载中
		mContentLayout = (LinearLayout) findViewById(R.id.activities_detail_content);// 内容。控制隐藏显示
		mErrorView = (TextView) findViewById(R.id.activities_detail_error_text);// 错误信息用户如果连接不上网络，显示相应的信息提示
		mWebView = (WebView) findViewById(R.id.activities_detail_webview);// webview

		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setVerticalScrollbarOverlay(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setHorizontalScrollbarOverlay(false);

		// 点赞动画初始化
		mTextAdd1 = (TextView) findViewById(R.id.activities_detail_content_commendcount_textadd1);
		// Loaded once here and reused by praiseAddOne on every successful like.
		mSignInAnim = AnimationUtils.loadAnimation(ActivityPromotionDetails.this, R.anim.anim_commend);

		WebSettings ws = mWebView.getSettings();
		// 布局算法
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 显示图片
		ws.setLoadsImagesAutomatically(true);

		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		// Together with the overview mode below, the page is laid out at its own wide width and
		// zoomed out to fit the screen.
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);

		// When offline, the error view is shown and no load is started; nothing in this class
		// retries later.
		if (FenriVelCommon.netWorkStatusCheck(ActivityPromotionDetails.this)) {
			new PromotionDelailsAsyncTask().execute(new String[]{Integer.toString(mPromotionId)});
		} else {
			errorProc(true);
		}
	}

	/**
	 * Runs after the detail task has parsed the response; a null entity shows the error view
	 * instead of the content.
	 */
	public void handlePageUI() {
		if (promotionEntity == null) {
			errorProc(true);
			return;
		} else {
			errorProc(false);
		}

		// 增加浏览量
		viewcommit();
		getState();
		// 避免错位，如果多个就会放错位置，打开的时候先把界面的控件设置了
		ImageView imageview = (ImageView) findViewById(R.id.activities_detail_content_topimage);
		// The tag holds the URL this image view is meant to show; it is set before the load task
		// is queued for the same view.
		imageview.setTag(promotionEntity.imageurl);

		((TextView) findViewById(R.id.activities_detail_content_bagin_date)).setText(promotionEntity.begin_date);
		((TextView) findViewById(R.id.activities_detail_content_end_date)).setText(promotionEntity.end_date);
		mViewCount = (TextView) findViewById(R.id.activities_detail_content_viewcount);
		mViewCount.setText("该活动已浏览" + promotionEntity.viewcount + "次");
		mCommendCount = (TextView) findViewById(R.id.activities_detail_content_commendcount);
		mCommendCount.setText("已有" + promotionEntity.commendcount + "人点赞");
		((TextView) findViewById(R.id.activities_detail_content_score)).setText("该活动可积分" + promotionEntity.score + "分");
		mCommendbtn = (ImageView) findViewById(R.id.activities_detail_content_commendbtn);
		mCommendbtn.setOnClickListener(ActivityPromotionDetails.this);

		// 优惠券
		((ImageView) findViewById(R.id.promotion_details_coupon)).setEnabled(promotionEntity.coupon_useflag);
		// 邮费
		((ImageView) findViewById(R.id.promotion_details_express)).setEnabled(promotionEntity.free_shippingflag);

		// 促销活动概要
		String summary = "";
		// Builds the summary text from the type, e.g. type 2 with discount 8 gives "参与活动
		// 享受8折优惠". Types 3 and 4 always print all three tiers, and type 1 also starts the gift
		// request.
		switch (promotionEntity.type) {
		case 1:// 礼品
			summary = "参与活动将获得大礼包";
			giftPromotion();
			break;
		case 2:// 折扣
			summary = "参与活动   享受" + promotionEntity.discount + "折优惠";
			break;
		case 3:// 减价
			summary = "活动满" + promotionEntity.limitmoney1 + "元     优惠" + promotionEntity.cutmoney1 + "元\n"
					+ "活动满" + promotionEntity.limitmoney2 + "元     优惠" + promotionEntity.cutmoney2 + "元\n"
					+ "活动满" + promotionEntity.limitmoney3 + "元     优惠" + promotionEntity.cutmoney3 + "元\n";
			break;
		case 4:// 返利
			summary = "活动满" + promotionEntity.limitmoney1 + "元     奖励" + promotionEntity.addmoney1 + "元\n"
					+ "活动满" + promotionEntity.limitmoney2 + "元     奖励" + promotionEntity.addmoney2 + "元\n"
					+ "活动满" + promotionEntity.limitmoney3 + "元     奖励" + promotionEntity.addmoney3 + "元\n";
			break;
		case 5:// 赠送
			summary = "现在报名参加即有好礼相送";
			break;
		case 0:// 文本
			summary = promotionEntity.summary;
			break;
		default:
			summary = "暂无信息";
		}
		((TextView) findViewById(R.id.promotion_details_content)).setText(summary);

		mImgLoader.addTask(promotionEntity.imageurl, imageview);
		// addTask only queues the image; doTask runs the queued tasks.
		mImgLoader.doTask();

		// A non-empty link is shown in the WebView; otherwise an empty URL is passed.
		if (!TextUtils.isEmpty(promotionEntity.linkurl)) {
			mWebView.loadUrl(promotionEntity.linkurl);
		} else {
			mWebView.loadUrl("");
		}
	}

	// 显示好礼
	private void showGift(ArrayList<GiftPromotionEntity> datas) {
		mGiftLL = (LinearLayout) findViewById(R.id.promotion_details_gift_ll);
		mGiftLL.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.promotion_details_gift_title)).setVisibility(View.VISIBLE);

		ArrayList<RelativeLayout> itemRL = new ArrayList<RelativeLayout>();
		RelativeLayout itemRL1 = (RelativeLayout) findViewById(R.id.promotion_giftitem1);
		itemRL1.setOnClickListener(this);
		itemRL.add(itemRL1);

		RelativeLayout itemRL2 = (RelativeLayout) findViewById(R.id.promotion_giftitem2);
		itemRL2.setOnClickListener(this);
		itemRL.add(itemRL2);

		RelativeLayout itemRL3 = (RelativeLayout) findViewById(R.id.promotion_giftitem3);
		itemRL3.setOnClickListener(this);
		itemRL.add(itemRL3);

		RelativeLayout itemRL4 = (RelativeLayout) findViewById(R.id.promotion_giftitem4);
		itemRL4.setOnClickListener(this);
		itemRL.add(itemRL4);

		ArrayList<ImageView> icon = new ArrayList<ImageView>();
		icon.add((ImageView) findViewById(R.id.giftitem_image1));
		icon.add((ImageView) findViewById(R.id.giftitem_image2));
		icon.add((ImageView) findViewById(R.id.giftitem_image3));
		icon.add((ImageView) findViewById(R.id.giftitem_image4));

		ArrayList<TextView> name = new ArrayList<TextView>();
		name.add((TextView) findViewById(R.id.griditem_promotion_gift_name1));
		name.add((TextView) findViewById(R.id.griditem_promotion_gift_name2));
		name.add((TextView) findViewById(R.id.griditem_promotion_gift_name3));
		name.add((TextView) findViewById(R.id.griditem_promotion_gift_name4));

		ArrayList<TextView> num = new ArrayList<TextView>();
		num.add((TextView) findViewById(R.id.griditem_promotion_gift_num1));
		num.add((TextView) findViewById(R.id.griditem_promotion_gift_num2));
		num.add((TextView) findViewById(R.id.griditem_promotion_gift_num3));
		num.add((TextView) findViewById(R.id.griditem_promotion_gift_num4));

		int count = 0;// 更多按钮 及 礼品图片显示数量
		// For example, 3 gifts gives count 3 and 4 gives count 4, both without the more button; 5
		// or more gives count 4 and shows the more button. Slots past count keep their layout
		// visibility.
		if (datas.size() < itemRL.size() + 1) {
			count = datas.size(); // 数量<=4,不显示更多按钮
		} else {
			count = itemRL.size();// 显示更多按钮
			TextView more = (TextView) findViewById(R.id.promotion_details_gift_more);
			more.setVisibility(View.VISIBLE);
			more.setOnClickListener(this);
		}

		for (int j = 0; j < count; j++) {
			itemRL.get(j).setVisibility(View.VISIBLE);
			icon.get(j).setTag(datas.get(j).imageurl);// 避免重复
			mImgLoader.addTask(datas.get(j).imageurl, icon.get(j));
			name.get(j).setText(datas.get(j).name);
			num.get(j).setText("数量：" + datas.get(j).count);
		}
		// A single doTask runs all the image loads queued in the loop.
		mImgLoader.doTask();
	}

	// 增加浏览量接口
	private void viewcommit() {
		// 进行后台读取浏览量更新
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				// The text "null" is the failure marker, and the caller compares against it as
				// well.
				String str = "null";
				// 参数 promotion id
				try {
					str = HttpClientHelper.updatePromotionViewCount(params[0]);
				} catch (Exception e) {
					str = "null";
					e.printStackTrace();
				}
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				final ActivityPromotionDetails activity = ActivityPromotionDetails.this;
				if (result != null && !TextUtils.isEmpty(result)) {
					// The server reply is compared with the quoted string "success", including the
					// JSON quote marks; any other reply leaves the count unchanged.
					if (result.equals("\"success\"")) {
						if (promotionEntity != null && activity != null) {
							// The displayed count is raised locally by one rather than re-read
							// from the server.
							promotionEntity.viewcount++;// 增加次数

							mViewCount.setText("该活动已浏览" + promotionEntity.viewcount + "次");
						}
					}
				}
			}
		};
		task.execute(Integer.toString(mPromotionId));// 启动异步计算并执行任务
	}

	// 点赞接口
	private void commend() {
		// 进行后台点赞数更新
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String str = "null";
				// 参数 promotion id
				try {
					str = HttpClientHelper.updatePromotionCommendCount(params[0]);
				} catch (Exception e) {
					str = "null";
					e.printStackTrace();
				}
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				final ActivityPromotionDetails activity = ActivityPromotionDetails.this;
				if (result != null && !TextUtils.isEmpty(result)) {
					// A successful reply raises the local count, plays the +1 animation and stores
					// mNowDate under the promotion id. That stored value is what praiseFunc
					// compares with to block a second like on the same day.
					if (result.equals("\"success\"")) {
						if (promotionEntity != null && activity != null) {
							promotionEntity.commendcount++;// 增加次数

							mCommendCount.setText("已有" + promotionEntity.commendcount + "人点赞");

							// 点赞成功
							praiseAddOne();
							PreferencesUtils.putString(ActivityPromotionDetails.this,
									Integer.toString(mPromotionId), mNowDate);
							// Refreshes the logged-in user's info.
							FenriVelCommon.obtainUserInfo(ActivityPromotionDetails.this);
						}
					}
				}
				// Re-enables the button whatever the reply, matching the disable done in onClick
				// or onActivityResult before praiseFunc.
				mCommendbtn.setClickable(true);
			}
		};
		task.execute(Integer.toString(mPromotionId));// 启动异步计算并执行任务
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activities_detail_back:
			finish();
			break;
		case R.id.activity_promotion_details_menu_more:
			menuMore();
			break;
		case R.id.activities_detail_content_commendbtn:// 点赞
			// Disabled so repeated taps can't start several requests; each path in praiseFunc or
			// commend enables it again.
			mCommendbtn.setClickable(false);
			praiseFunc();
			break;
		case R.id.promotion_details_gift_more:
			// Index 4 opens the image page at the fifth gift, the first one not shown in the
			// slots; the four slots below pass 0 to 3.
			moreGists(4);
			break;
		case R.id.promotion_giftitem1:
			moreGists(0);
			break;
		case R.id.promotion_giftitem2:
			moreGists(1);
			break;
		case R.id.promotion_giftitem3:
			moreGists(2);
			break;
		case R.id.promotion_giftitem4:
			moreGists(3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, for example when login is cancelled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 5003:
				mUserId = FenriVelApp.getAuthor().getUserId();
				break;
			case 7001:// 登陆成功后点赞
				// This is the return from the login screen started in praiseFunc(). As in 5003 the
				// user id is read again; praiseFunc() then builds the day's key for the logged-in
				// user and runs the same-day check.
				mUserId = FenriVelApp.getAuthor().getUserId();
				// Disabled just as onClick does, since praiseFunc or commend will enable it again.
				mCommendbtn.setClickable(false);
				praiseFunc();
				break;
			}
		}
	}

	private void menuMore() {
		// The menu needs loaded details, so taps before the detail request succeeds do nothing.
		if(promotionEntity==null)return;
		
		final PopupWindowMenuMore mPopupWindowMenuMore = new PopupWindowMenuMore(this, promotionEntity, mCollectionId,storeType);
		if (mPopupWindowMenuMore.isShowing())
			return;
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// Places the popup at the right edge just below the title bar; for example, rect.top 50
		// and a bar height of 96 give a y offset of 146.
		mPopupWindowMenuMore.showAtLocation((View) findViewById(R.id.activity_promotion_details_menu_more), Gravity.TOP | Gravity.RIGHT, 0, 0
				+ rect.top + mCollectionRL.getHeight()
		);
		mPopupWindowMenuMore.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// The popup's final collection flag decides in pageResult whether this page closes
				// or refreshes.
				pageResult(mPopupWindowMenuMore.mIsCollection);
			}
		});
	}

	/**
	 * Coming from the store list, a promotion that is no longer collected returns its list
	 * position as "ItemPositionDelete" and finishes. One still collected does nothing, and other
	 * callers re-query the collection state.
	 */
	protected void pageResult(boolean isCollection) {
		if (TextUtils.equals(lastpage, FragmentStorePromotion.class.getSimpleName())) {
			if (isCollection)
				return;
			Intent resultItent = new Intent();
			resultItent.putExtra("ItemPositionDelete", mStoreListPos);
			setResult(RESULT_OK, resultItent);
			finish();
		} else {
			getState();
		}
	}

	private void getState() {
		// Skips quietly when offline or when no user id is known.
		if (!FenriVelCommon.netWorkStatusCheck(ActivityPromotionDetails.this))
			return;
		if(mUserId==-1)return;
		
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String str = "null";
				try {
					str = HttpClientHelper.queryMyStoreId(params[0], params[1], params[2]);
				} catch (Exception e) {
					str = "null";
					e.printStackTrace();
				}
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				ActivityPromotionDetails activity = ActivityPromotionDetails.this;
				// Any reply that is neither empty nor "null" is read as the collection id.
				if (activity != null && !TextUtils.isEmpty(result) && !result.equals("null")) {
					mCollectionId = Integer.valueOf(result);
				}
			}
		};
		task.execute(Integer.toString(mUserId), Integer.toString(storeType), Integer.toString(mPromotionId));// 参数依次是用户ID、收藏类型和活动ID
	}

	// 切换加载中与内容的显示
	public void loadingProc(boolean flag) {
		if (flag) {
			mLoadingLayout.setVisibility(View.VISIBLE);
			mContentLayout.setVisibility(View.GONE);
		} else {
			mLoadingLayout.setVisibility(View.GONE);
			mContentLayout.setVisibility(View.VISIBLE);
		}
	}

	// 切换错误信息与内容的显示
	public void errorProc(boolean flag) {
		if (flag) {
			mErrorView.setVisibility(View.VISIBLE);
			mContentLayout.setVisibility(View.GONE);
		} else {
			mErrorView.setVisibility(View.GONE);
			mContentLayout.setVisibility(View.VISIBLE);
		}
	}

	// 点赞功能
	private void praiseFunc() {
		// Offline, the button is enabled again and nothing is sent.
		if (!FenriVelCommon.netWorkStatusCheck(ActivityPromotionDetails.this)) {
			mCommendbtn.setClickable(true);
			return;
		}

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		mNowDate = format.format(new Date());// 格式化日期
		// The user id is read fresh here, not taken from mUserId. For example, user 12 and
		// promotion 34 give the yyyyMMdd text followed by "1234".
		mNowDate = mNowDate + FenriVelApp.getAuthor().getUserId() + mPromotionId;

		// 先判断登录
		if (FenriVelApp.getIsLogin()) { // 若已登录则进行点赞并判断是否同一天点赞
			// The preferences key is only the promotion id, but the stored value includes the date
			// and the user, so another day or another user doesn't match.
			String infoCrad = PreferencesUtils
					.getString(ActivityPromotionDetails.this, Integer.toString(mPromotionId), "");
			// 进行比较判断是否点赞
			if (infoCrad.equals(mNowDate)) {
				FenriVelCommon
						.showAlert(ActivityPromotionDetails.this, getResources().getString(R.string.common_praised));
				mCommendbtn.setClickable(true);
			} else {// 可以进行点赞
				commend();
			}
		} else {// 未登录则先登陆
			Intent intent = new Intent();
			intent.setClass(ActivityPromotionDetails.this, ActivityLogin.class);
			// The button is enabled before login; on return with request code 7001,
			// onActivityResult calls praiseFunc again.
			mCommendbtn.setClickable(true);
			startActivityForResult(intent, 7001);
		}
	}

	// 点赞加一动画
	private void praiseAddOne() {
		mTextAdd1.setVisibility(View.VISIBLE);
		mTextAdd1.startAnimation(mSignInAnim);
		// The Handler is created on the UI thread and hides the +1 label 1000 ms after the
		// animation starts.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				mTextAdd1.setVisibility(View.GONE);
			}
		};
		handler.postDelayed(runnable, 1000);
	}

	// 礼品
	private void giftPromotion() {
		// Offline, the gift request is skipped and the gift section stays hidden.
		if (!FenriVelCommon.netWorkStatusCheck(ActivityPromotionDetails.this))
			return;

		AsyncTask<String, Void, String> task = new GiftPromotionAsyncTask();
		// Parameter order is promotion id, page number, page size, matching doInBackground.
		task.execute(new String[] { Integer.toString(mPromotionId), Integer.toString(pageNo),
				Integer.toString(pageSize) });
	}

	class GiftPromotionAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String str = "null";
			// promotion id, pageNo, pageSize
			try {
				str = HttpClientHelper.giftPromotion(params[0], params[1], params[2]);
			} catch (Exception e) {
				str = "null";
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			ActivityPromotionDetails activity = ActivityPromotionDetails.this;
			// An empty or "null" reply shows the "gift empty" toast.
			if (!result.equals("null") && !result.equals("")) {
				if (result != null && !TextUtils.isEmpty(result)) {
					if (!result.equals("null")) {
						try {
							mListGifts = JSON.parseArray(result, GiftPromotionEntity.class);
							if (mListGifts != null && mListGifts.size() > 0) {
								showGift((ArrayList<GiftPromotionEntity>) mListGifts);
							} else {
								if (activity != null) {
									FenriVelCommon.showToast(activity, activity.getResources().getString(
											R.string.activity_promotion_details_gift_empty), Toast.LENGTH_SHORT);
								}
							}
						} catch (Exception e) {
							System.out.println(e.getMessage());
						}
					} else {
						FenriVelCommon.showToast(
								activity,
								getResources().getString(R.string.activity_promotion_details_gift_failed),
								Toast.LENGTH_SHORT);
					}
				}
			} else {
				if (activity != null) {
					FenriVelCommon.showToast(
							activity,
							activity.getResources().getString(R.string.activity_promotion_details_gift_empty),
							Toast.LENGTH_SHORT);
				}
			}
		}
	}

	// 加载活动详情
	class PromotionDelailsAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading layout is shown and the content hidden until onPostExecute.
			loadingProc(true);
		}

		@Override
		protected String doInBackground(String... params) {
			String str = "null";
			// promotion id
			try {
				str = HttpClientHelper.loadingPromotionDetails(params[0]);
			} catch (Exception e) {
				str = "null";
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			ActivityPromotionDetails activity = ActivityPromotionDetails.this;
			// Every failure path, whether empty, "null" or an unparsable reply, ends in the error
			// view.
			if (!result.equals("null") && !result.equals("")) {
				if (result != null && !TextUtils.isEmpty(result)) {
					if (!result.equals("null")) {
						if (activity != null) {
							try {
								promotionEntity = JSON.parseObject(result, PromotionEntity.class);
								handlePageUI();
							} catch (Exception e) {
								errorProc(true);
								System.out.println(e.getMessage());
							}
						}
					} else {
						errorProc(true);
					}
				}
			} else {
				errorProc(true);
			}
			// Only the loading layout is hidden here; errorProc, directly or through handlePageUI,
			// has already set the content visibility.
			mLoadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The three lists are built in the same order as mListGifts, so position indexes the same gift
	 * in each of them.
	 */
	private void moreGists(int position) {
		List<String> imageUrls = new ArrayList<String>();
		List<String> counts = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < mListGifts.size(); i++) {
			imageUrls.add(mListGifts.get(i).imageurl);
			counts.add(mListGifts.get(i).count);
			names.add(mListGifts.get(i).name);
		}

		Intent intent = new Intent();
		intent.setClass(ActivityPromotionDetails.this, ActivityPromotionDetailsImages.class);
		intent.putStringArrayListExtra("ImageUrlList", (ArrayList<String>) imageUrls);
		intent.putStringArrayListExtra("CountList", (ArrayList<String>) counts);
		intent.putStringArrayListExtra("NameList", (ArrayList<String>) names);
		intent.putExtra("Position", position);
		startActivity(intent);
	}

	/**
	 * These lifecycle overrides only call the base class.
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
