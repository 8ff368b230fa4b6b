/*
 * Shows one power station's details screen: base info, daily energy figures, photos and the first
 * page of comments. Each of these is fetched by its own AsyncTask, and its onPostExecute fills
 * views found in initView. onCreate reads the intent, binds the views and only then starts the
 * fetches in initDetails, so the views exist before any task finishes. A successful base-info load
 * triggers the view-count update, which then re-queries the view, commend and comment counts;
 * commending and commenting end the same way. The collection id fetched by getState feeds the
 * more-menu popup, and exitPage returns the list position and latest counts to the caller.
 */
package com.fenrivel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.entity.CommentEntity;
import com.fenrivel.entity.SubstDetailsBaseInfoEntity;
import com.fenrivel.entity.SubstDetailsEnergyEntity;
import com.fenrivel.entity.SubstDetailsImageEntity;
import com.fenrivel.entity.ViewCountEntity;
import com.fenrivel.fragment.FragmentStoreSubst;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.popupwindows.PopupWindowSubstMore;
import com.fenrivel.util.PreferencesUtils;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.widget.CustomImageView;
import com.fenrivel.widget.roundedimageview.RoundedImageView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 电站详细信息页面
 */
public class ActivitySubstDetails extends KEBaseActivity implements View.OnClickListener {
	/* 日志标签,其值为类名 */
	public static String TAG = ActivitySubstDetails.class.getSimpleName();
	/**
	 * Filled by SubstBaseAsyncTask; the three count views are overwritten later whenever
	 * queryCount succeeds.
	 */
	private TextView mSubstName, mSubstAddress, mSubstCapacity, mTotalEnergy, mBuiltTime;
	private TextView mViewCount, mCommendCount, mCommentCount;
	private CustomImageView mTopImage;
	private EditText mCommentsEdit;
	private TextView mNoComments, mNoImages, mMoreComments, mMoreImages;
	private LinearLayout mCommentLL;
	/**
	 * Two loaders: one for station photos, and one for commenter avatars that gets a default
	 * drawable in initView.
	 */
	private ImageLoader mImgLoaderNormal;
	private ImageLoader mImgLoaderHead;

	/**
	 * Read from the "substId" extra in initView and sent as a decimal string in every server
	 * request.
	 */
	private int mSubstId = -1;
	/**
	 * Set from the logged-in author in initView and read again when login returns with request
	 * code 4001 or 4002.
	 */
	private int mUserId = -1;
	/**
	 * Filled by getState from the server's reply and passed to PopupWindowSubstMore; stays 0 until
	 * a reply parses as an integer.
	 */
	private int mCollectionId = 0; // 收藏ID
	/**
	 * Sent as the second parameter of the collection-id query; nothing here changes it from 0.
	 */
	private byte storeType = 0; // 收藏类型
	/**
	 * Simple class name of the calling page from the "LastPage" extra, compared with
	 * FragmentStoreSubst's name to decide how pageResult behaves.
	 */
	private String lastpage = "";

	/**
	 * Row of this station in the collection list, read only when opened from FragmentStoreSubst
	 * and returned as "ItemPositionDelete" when the station is uncollected.
	 */
	private int mStoreListPos = -1;

	/**
	 * Seven date views and seven energy views; entry i of the energy reply goes into the i-th view
	 * of each list.
	 */
	private List<TextView> mEnergyDate = null;
	private List<TextView> mEnergy = null;
	/**
	 * The six thumbnail views and the photo list behind them; list index i is shown in thumbnail
	 * i, and the long-press index refers to both.
	 */
	private List<CustomImageView> mImages = null;
	private List<SubstDetailsImageEntity> mImageurllist = null;

	private LinearLayout mImageLine2 = null;

	private RelativeLayout mCollectionRL; // 收藏按钮的控件

	/**
	 * Holds "yyyyMMdd_userId_substId" built in praiseFunc; after a successful commend it is saved
	 * under the station id and compared on the next try.
	 */
	private String mNowDate = ""; // 当前日期
	private TextView mTextAdd1 = null; // "+1"TextView

	private Animation mSignInAnim = null; // 点赞动画效果

	/**
	 * Thumbnail index 0–5, set by LongClickListener before the context menu opens; deleteImage
	 * removes the photo at this index.
	 */
	private int mLongClickPos = -1; // 图片长按的位置

	/**
	 * Comments always request page 1 with 5 entries; a reply of exactly 5 shows the "more
	 * comments" link.
	 */
	private static final int mNowPage = 1; // 当前页
	private static final int mPageSize = 5; // 每页评论数

	/**
	 * Caller's list position from the "position" extra, returned unchanged by exitPage.
	 */
	private int substPosition = -1;

	/**
	 * Latest counts from queryCount; null until a query succeeds, and handed back to the caller in
	 * exitPage.
	 */
	private ViewCountEntity viewCountEntity = null;

	/**
	 * Loads base info. The worker returns the literal "null" when the request throws, and
	 * onPostExecute treats that, or an empty reply, as nothing to show.
	 */
	class SubstBaseAsyncTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String strJson = "null";
			try {
				strJson = HttpClientHelper.loadingSubstDetailsInfo(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strJson;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			WeakReference<ActivitySubstDetails> mActivityReference = new WeakReference<ActivitySubstDetails>(ActivitySubstDetails.this);
			if (result.equals("null") || result.equals("") || result == null || TextUtils.isEmpty(result) || result.equals("null")
					|| mActivityReference.get() == null) {
				return;
			}
			try {
				SubstDetailsBaseInfoEntity item = JSON.parseObject(result, SubstDetailsBaseInfoEntity.class);
				if (item != null) {
					mSubstName.setText(item.substname);
					mSubstAddress.setText(item.site);
					mSubstCapacity.setText(item.capacity + getString(R.string.power_unit));
					// totalenergy must parse as a double, otherwise the catch skips the rest of
					// this block, including the view-count update. Example: 25000000 is shown as
					// 25000000 / 1000000 = 25 with the GWh unit, 50000 as 50 with the MWh unit,
					// and 8000 as the raw string with kWh.
					double totalEnergy = Double.parseDouble(item.totalenergy);
					if (totalEnergy > 10000000) { // 超过10000000度
						mTotalEnergy.setText(FenriVelCommon.getDF2DotString(totalEnergy / 1000000) + getString(R.string.GWh_unit));
					} else if (totalEnergy > 10000) { // 超过10000度
						mTotalEnergy.setText(FenriVelCommon.getDF2DotString(totalEnergy / 1000) + getString(R.string.MWh_unit));
					} else { // 不超过10000度
						mTotalEnergy.setText(item.totalenergy + getString(R.string.kWh_unit));
					}
					mBuiltTime.setText(item.builddate);
					mViewCount.setText(item.viewcount);
					mCommendCount.setText(item.commendcount);
					mCommentCount.setText(item.commentcount);
					// Reached only after base info parsed, so the view count goes up once per
					// successful load; that update's own success then refreshes all three counts.
					viewCommit();// 执行 相应电站配置的浏览量+1
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

	/**
	 * Loads daily energy figures into the seven date/energy view pairs.
	 */
	class SubstEnergyAsyncTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String strJson = "null";
			try {
				strJson = HttpClientHelper.loadingSubstEnergyInfo(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strJson;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			WeakReference<ActivitySubstDetails> mActivityReference = new WeakReference<ActivitySubstDetails>(ActivitySubstDetails.this);
			if (result.equals("null") || result.equals("") || result == null || TextUtils.isEmpty(result) || result.equals("null")
					|| mActivityReference.get() == null) {
				return;
			}
			try {
				List<SubstDetailsEnergyEntity> item = JSON.parseArray(result, SubstDetailsEnergyEntity.class);
				if (item != null) {
					// A reply longer than seven entries fills the seven pairs, then get(7) throws
					// into the catch below.
					for (int i = 0; i < item.size(); i++) {
						mEnergyDate.get(i).setText(item.get(i).ymd);
						// Each figure is shown as "约<energy><kWh unit>以上", an approximate lower
						// bound.
						mEnergy.get(i).setText("约" + item.get(i).energy + getString(R.string.kWh_unit) + "以上");
					}
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

	/**
	 * Replaces the photo list with the server's list and redraws the thumbnails through
	 * loadImages.
	 */
	class SubstImagesAsyncTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String strJson = "null";
			try {
				strJson = HttpClientHelper.loadingSubstImages(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strJson;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			WeakReference<ActivitySubstDetails> mActivityReference = new WeakReference<ActivitySubstDetails>(ActivitySubstDetails.this);
			if (result.equals("null") || result.equals("") || result == null || TextUtils.isEmpty(result) || result.equals("null")
					|| mActivityReference.get() == null) {
				return;
			}
			try {
				// Replaces the empty list created in initView; if parsing throws, the earlier list
				// stays, so moreMenu and moreImages still find a list.
				mImageurllist = JSON.parseArray(result, SubstDetailsImageEntity.class);
				if (mImageurllist != null) {
					loadImages();
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

	/**
	 * Loads the first comment page at start, and again through refreshComment after a comment is
	 * posted.
	 */
	class SubstCommentsAsyncTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String strJson = "null";
			try {
				strJson = HttpClientHelper.loadSubstComments(params[0], params[1], params[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strJson;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			WeakReference<ActivitySubstDetails> mActivityReference = new WeakReference<ActivitySubstDetails>(ActivitySubstDetails.this);
			if (result.equals("null") || result.equals("") || result == null || TextUtils.isEmpty(result) || result.equals("null")
					|| mActivityReference.get() == null) {
				return;
			}
			try {
				List<CommentEntity> item = JSON.parseArray(result, CommentEntity.class);
				if (item != null) {
					if (item.size() == 0) {
						mNoComments.setVisibility(View.VISIBLE);
					} else {
						mNoComments.setVisibility(View.GONE);
						// Clears earlier rows so a refresh replaces the list instead of appending
						// to it.
						mCommentLL.removeAllViewsInLayout();
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						for (int i = 0; i < item.size(); i++) {
							View convertView = inflater.inflate(R.layout.listitem_comments, null);
							RoundedImageView mHeadIv = (RoundedImageView) convertView.findViewById(R.id.listitem_comments_img);
							// The avatar view's tag holds its URL, and a load is queued and
							// started per row; rows without a URL keep the layout's image.
							if (item.get(i).imageurl != null) {
								mHeadIv.setTag(item.get(i).imageurl);
								mImgLoaderHead.addTask(item.get(i).imageurl, mHeadIv);
								mImgLoaderHead.doTask();
							}
							TextView mNickNameTv = (TextView) convertView.findViewById(R.id.listitem_comments_nickname);
							// Falls back to the username, passed through usernameCheck, when no
							// nickname is set.
							if (!TextUtils.isEmpty(item.get(i).nickname) && !TextUtils.equals(item.get(i).nickname, "")) {
								mNickNameTv.setText(item.get(i).nickname);
							} else {
								mNickNameTv.setText(FenriVelCommon.usernameCheck(item.get(i).username));
							}
							TextView mTimeTv = (TextView) convertView.findViewById(R.id.listitem_comments_time);
							mTimeTv.setText(item.get(i).comment_date);
							TextView mContentTv = (TextView) convertView.findViewById(R.id.listitem_comments_content);
							mContentTv.setText(item.get(i).content);
							mCommentLL.addView(convertView);
						}
						// A full page suggests there are more: 5 rows shows the link, 3 rows hides
						// it.
						if (item.size() == mPageSize) {
							mMoreComments.setVisibility(View.VISIBLE);
						} else {
							mMoreComments.setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

	/**
	 * Posts a new comment as (station id, text, user id); success is the JSON string "success",
	 * quotes included.
	 */
	class CommitSubstCommentAsyncTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String strJson = "null";
			try {
				strJson = HttpClientHelper.commitSubstComment(params[0], params[1], params[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strJson;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			WeakReference<ActivitySubstDetails> mActivityReference = new WeakReference<ActivitySubstDetails>(ActivitySubstDetails.this);
			if (result == null || TextUtils.isEmpty(result) || !result.equals("\"success\"") || mActivityReference.get() == null) {
				return;
			} else {
				try {
					// 电站评论成功
					FenriVelCommon.showToast(ActivitySubstDetails.this, getResources().getString(R.string.substdetails_comments_success),
							Toast.LENGTH_SHORT);
					// refreshComment reloads the list and clears the input box.
					refreshComment(); // 刷新评论列表
					// Bumps the shown count at once, e.g. "12" becomes "13", and queryCount then
					// replaces it with the server's numbers. Text that is not an integer throws
					// into the catch, which skips the count query and the user-info refresh.
					if (!TextUtils.isEmpty(mCommentCount.getText().toString()) && !TextUtils.equals(mCommentCount.getText().toString(), "")) {
						int count = Integer.valueOf(mCommentCount.getText().toString());
						mCommentCount.setText(Integer.toString(count += 1));
						queryCount();
						// 评论后刷新用户信息
						FenriVelCommon.obtainUserInfo(ActivitySubstDetails.this);
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	}

	/**
	 * Sends one commend for the station; only a "success" reply plays the "+1", refreshes the
	 * counts and stores the day marker.
	 */
	class SubstCommendCountAsyncTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String strJson = "null";
			try {
				strJson = HttpClientHelper.updateSubstCommendCount(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strJson;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			WeakReference<ActivitySubstDetails> mActivityReference = new WeakReference<ActivitySubstDetails>(ActivitySubstDetails.this);
			if (mActivityReference.get() != null) {
				if (result != null && !TextUtils.isEmpty(result) && result.equals("\"success\"")) {
					praiseAddOne();// "+1"

					queryCount(); // 查询浏览、点赞与评论数
					// The key is the station id and the value is the day/user/station marker, so
					// praiseFunc blocks a second commend by the same user on the same day; a new
					// day or another user gives a different value.
					PreferencesUtils.putString(ActivitySubstDetails.this, Integer.toString(mSubstId), mNowDate); // 记录当天已点赞
					// 点赞后刷新用户信息
					FenriVelCommon.obtainUserInfo(ActivitySubstDetails.this);
				}
			}
			// The button is re-enabled whatever the outcome, undoing the setClickable(false) in
			// praiseFunc.
			findViewById(R.id.activity_subst_details_commend).setClickable(true);
		}
	}

	/**
	 * Raises the station's view count and, on a "success" reply, refreshes all three counts.
	 */
	class SubstViewCountAsyncTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String strJson = "null";
			try {
				strJson = HttpClientHelper.updateSubstViewCount(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strJson;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			WeakReference<ActivitySubstDetails> mActivityReference = new WeakReference<ActivitySubstDetails>(ActivitySubstDetails.this);
			if (result == null || TextUtils.isEmpty(result) || !result.equals("\"success\"") || mActivityReference.get() == null) {
				return;
			} else {
				queryCount();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subst_details);
		// The store-list position is read only when the caller is FragmentStoreSubst, the only
		// case where pageResult returns it.
		lastpage = getIntent().getStringExtra("LastPage");
		substPosition = getIntent().getIntExtra("position", -1);
		if (TextUtils.equals(lastpage, FragmentStoreSubst.class.getSimpleName())) {
			mStoreListPos = getIntent().getIntExtra("ItemPosition", -1);
		}
		// initView must run first, because the tasks started in initDetails write into the views
		// it finds and the lists it creates.
		initView();
		initDetails();
	}

	protected void initView() {
		// getInt yields 0 when the extras lack "substId".
		mSubstId = getIntent().getExtras().getInt("substId");
		mUserId = FenriVelApp.getAuthor().getUserId(); // 获取登录用户的Id
		mImgLoaderNormal = new ImageLoader();
		mImgLoaderNormal.setContext(this);
		mImgLoaderHead = new ImageLoader();
		mImgLoaderHead.setContext(this);
		mImgLoaderHead.setDefaultResId(R.drawable.mypage_header_photo_default);

		RelativeLayout mBackRL = (RelativeLayout) findViewById(R.id.activity_subst_details_back);
		mBackRL.setOnClickListener(this);

		mCollectionRL = (RelativeLayout) findViewById(R.id.activity_subst_details_menu_more);
		mCollectionRL.setOnClickListener(this);
		mCollectionRL.setSelected(false); // 初始化未收藏，初始化为false

		mTopImage = (CustomImageView) findViewById(R.id.activity_subst_details_topimage);

		mSubstName = (TextView) findViewById(R.id.activity_subst_details_substname);
		mSubstAddress = (TextView) findViewById(R.id.activity_subst_details_substaddress);
		mSubstCapacity = (TextView) findViewById(R.id.activity_subst_details_substcapacity);
		mTotalEnergy = (TextView) findViewById(R.id.activity_subst_details_totalenergy);
		mBuiltTime = (TextView) findViewById(R.id.activity_subst_details_builttime);

		mViewCount = (TextView) findViewById(R.id.activity_subst_details_viewcount);
		mCommendCount = (TextView) findViewById(R.id.activity_subst_details_commendcount);
		mCommentCount = (TextView) findViewById(R.id.activity_subst_details_commentcount);
		mTextAdd1 = (TextView) findViewById(R.id.activity_subst_details_textadd1);
		mSignInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_commend); // 点赞动画
		LinearLayout mCommend = (LinearLayout) findViewById(R.id.activity_subst_details_commend);
		mCommend.setOnClickListener(this);

		// The order of adds matches the order of entries in the energy reply.
		mEnergyDate = new ArrayList<TextView>();
		mEnergy = new ArrayList<TextView>();
		TextView mEnergyDate1 = (TextView) findViewById(R.id.activity_subst_details_date1);
		mEnergyDate.add(mEnergyDate1);
		TextView mEnergyDate2 = (TextView) findViewById(R.id.activity_subst_details_date2);
		mEnergyDate.add(mEnergyDate2);
		TextView mEnergyDate3 = (TextView) findViewById(R.id.activity_subst_details_date3);
		mEnergyDate.add(mEnergyDate3);
		TextView mEnergyDate4 = (TextView) findViewById(R.id.activity_subst_details_date4);
		mEnergyDate.add(mEnergyDate4);
		TextView mEnergyDate5 = (TextView) findViewById(R.id.activity_subst_details_date5);
		mEnergyDate.add(mEnergyDate5);
		TextView mEnergyDate6 = (TextView) findViewById(R.id.activity_subst_details_date6);
		mEnergyDate.add(mEnergyDate6);
		TextView mEnergyDate7 = (TextView) findViewById(R.id.activity_subst_details_date7);
		mEnergyDate.add(mEnergyDate7);
		TextView mEnergy1 = (TextView) findViewById(R.id.activity_subst_details_energy1);
		mEnergy.add(mEnergy1);
		TextView mEnergy2 = (TextView) findViewById(R.id.activity_subst_details_energy2);
		mEnergy.add(mEnergy2);
		TextView mEnergy3 = (TextView) findViewById(R.id.activity_subst_details_energy3);
		mEnergy.add(mEnergy3);
		TextView mEnergy4 = (TextView) findViewById(R.id.activity_subst_details_energy4);
		mEnergy.add(mEnergy4);
		TextView mEnergy5 = (TextView) findViewById(R.id.activity_subst_details_energy5);
		mEnergy.add(mEnergy5);
		TextView mEnergy6 = (TextView) findViewById(R.id.activity_subst_details_energy6);
		mEnergy.add(mEnergy6);
		TextView mEnergy7 = (TextView) findViewById(R.id.activity_subst_details_energy7);
		mEnergy.add(mEnergy7);

		// Thumbnails start hidden; loadImages shows as many as there are photos.
		mImages = new ArrayList<CustomImageView>();
		mImageurllist = new ArrayList<SubstDetailsImageEntity>();
		CustomImageView mImg1 = (CustomImageView) findViewById(R.id.activity_subst_details_image1);
		mImg1.setVisibility(View.GONE);
		mImg1.setOnClickListener(this);
		mImages.add(mImg1);
		CustomImageView mImg2 = (CustomImageView) findViewById(R.id.activity_subst_details_image2);
		mImg2.setVisibility(View.GONE);
		mImg2.setOnClickListener(this);
		mImages.add(mImg2);
		CustomImageView mImg3 = (CustomImageView) findViewById(R.id.activity_subst_details_image3);
		mImg3.setVisibility(View.GONE);
		mImg3.setOnClickListener(this);
		mImages.add(mImg3);
		CustomImageView mImg4 = (CustomImageView) findViewById(R.id.activity_subst_details_image4);
		mImg4.setVisibility(View.GONE);
		mImg4.setOnClickListener(this);
		mImages.add(mImg4);
		CustomImageView mImg5 = (CustomImageView) findViewById(R.id.activity_subst_details_image5);
		mImg5.setVisibility(View.GONE);
		mImg5.setOnClickListener(this);
		mImages.add(mImg5);
		CustomImageView mImg6 = (CustomImageView) findViewById(R.id.activity_subst_details_image6);
		mImg6.setVisibility(View.GONE);
		mImg6.setOnClickListener(this);
		mImages.add(mImg6);
		mImageLine2 = (LinearLayout) findViewById(R.id.activity_subst_details_line2);
		for (int i = 0; i < mImages.size(); i++) {
			// Each thumbnail gets a one-item context menu with item id 1, which
			// onContextItemSelected routes to deleteImage; the long-click listener runs before the
			// menu and records which thumbnail was pressed.
			mImages.get(i).setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					menu.add(0, 1, 0, "删除图片");
				}

			});
			mImages.get(i).setOnLongClickListener(new LongClickListener());
		}
		mMoreImages = (TextView) findViewById(R.id.activity_subst_details_moreimages);
		mMoreImages.setVisibility(View.GONE);
		mMoreImages.setOnClickListener(this);
		// The "no images" and "no comments" labels start visible and are hidden once data arrives.
		mNoImages = (TextView) findViewById(R.id.listitem_comments_noimages);
		mNoImages.setVisibility(View.VISIBLE);

		mCommentLL = (LinearLayout) findViewById(R.id.listitem_comments_area_ll);
		mMoreComments = (TextView) findViewById(R.id.subst_details_comments_more);
		mMoreComments.setOnClickListener(this);
		mMoreComments.setVisibility(View.GONE);
		mNoComments = (TextView) findViewById(R.id.listitem_comments_nocomments);
		mNoComments.setVisibility(View.VISIBLE);
		mCommentsEdit = (EditText) findViewById(R.id.substdetails_comment_edit);
		Button mCommentsSend = (Button) findViewById(R.id.substdetails_comment_send);
		mCommentsSend.setOnClickListener(this);
	}

	/**
	 * Thumbnails open the gallery at their own index and the "more images" link opens it at index
	 * 0; commending and commenting start the login screen for a result when no user is logged in.
	 */
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.activity_subst_details_back: // 返回
			exitPage();
			break;
		case R.id.activity_subst_details_moreimages: // 查看更多图片
			moreImages(0);
			break;
		case R.id.activity_subst_details_image1: // 第不同位置的图片点击
			moreImages(0);
			break;
		case R.id.activity_subst_details_image2:
			moreImages(1);
			break;
		case R.id.activity_subst_details_image3:
			moreImages(2);
			break;
		case R.id.activity_subst_details_image4:
			moreImages(3);
			break;
		case R.id.activity_subst_details_image5:
			moreImages(4);
			break;
		case R.id.activity_subst_details_image6:
			moreImages(5);
			break;
		case R.id.activity_subst_details_commend: // 点赞
			mCommendCount.setClickable(false);
			praiseFunc();
			break;
		case R.id.activity_subst_details_menu_more: // 更多窗口
			moreMenu();
			break;
		case R.id.subst_details_comments_more: // 更多评论
			moreComments();
			break;
		case R.id.substdetails_comment_send: // 提交评论
			// When not logged in, login is opened with code 4001, and onActivityResult then sends
			// the typed comment.
			if (FenriVelApp.getIsLogin()) { // 判断用户是否登录
				sendComment();
			} else {
				intent = new Intent();
				intent.setClass(ActivitySubstDetails.this, ActivityLogin.class);
				startActivityForResult(intent, 4001);
			}
			break;
		}
	}

	/**
	 * 处理登录等页面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK acts: 4001 sends the pending comment, 4003 repeats the commend, and 4002
		// only refreshes the user id.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 4001: // 提交评论时登录后返回的requestCode
				mUserId = FenriVelApp.getAuthor().getUserId(); // 获取登录用户的Id
				sendComment();
				break;
			case 4002:
				mUserId = FenriVelApp.getAuthor().getUserId(); // 获取登录用户的Id
				break;
			case 4003: // 点赞时登录后返回的requestCode
				praiseFunc();
				break;
			}
		}
	}

	/**
	 * Opens the more-menu popup with the collection id, the station name and the first photo URL,
	 * or an empty string when there are no photos.
	 */
	private void moreMenu() {
		String imageurl = "";
		if (mImageurllist.size() > 0) {
			imageurl = mImageurllist.get(0).photoname;
		}
		final PopupWindowSubstMore mPopupWindowSubstMore = new PopupWindowSubstMore(this, mSubstId, mCollectionId, mSubstName.getText()
				.toString(), imageurl);
		Rect frame = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The y offset is the menu button's height plus the top of the visible display frame,
		// which places the popup just under the button at the top right.
		mPopupWindowSubstMore.showAtLocation((View) findViewById(R.id.activity_subst_details_menu_more), Gravity.RIGHT + Gravity.TOP, 0,
				mCollectionRL.getHeight() + frame.top);

		// 弹窗关闭时，根据mIsCollection值判断是否仍为收藏状态
		mPopupWindowSubstMore.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// mIsCollection is read from the popup after it closes, so a collect or uncollect
				// done inside it takes effect here.
				pageResult(mPopupWindowSubstMore.mIsCollection);
			}
		});

	}

	private void moreComments() {
		Intent intent = new Intent();
		intent.setClass(ActivitySubstDetails.this, ActivitySubstCommentsMore.class);
		intent.putExtra("substID", mSubstId);
		startActivity(intent);
	}

	/**
	 * Without network nothing loads and the views keep their initial state. Below API 11 execute
	 * is used; from API 11 the tasks go to THREAD_POOL_EXECUTOR, so the four requests run in
	 * parallel instead of one after another on the default serial executor.
	 */
	private void initDetails() {
		if (!FenriVelCommon.netWorkStatusCheck(this))
			return;
		// Runs before the other fetches; its reply sets mCollectionId for the more menu.
		getState();
		if (FenriVelCommon.GetAndroidSDKVersion() < 11) {
			// 根据手机SDK的版本使用相应的AsyncTask
			// 电站基础信息异步任务
			SubstBaseAsyncTask mSubstBaseAsyncTask = new SubstBaseAsyncTask();
			mSubstBaseAsyncTask.execute(Integer.toString(mSubstId));
			// 电站节能量信息异步任务
			SubstEnergyAsyncTask mSubstEnergyAsyncTask = new SubstEnergyAsyncTask();
			mSubstEnergyAsyncTask.execute(Integer.toString(mSubstId));
			// 电站图片信息异步任务
			SubstImagesAsyncTask mSubstImagesAsyncTask = new SubstImagesAsyncTask();
			mSubstImagesAsyncTask.execute(Integer.toString(mSubstId));
			// 电站评论信息异步任务
			SubstCommentsAsyncTask mSubstCommentsAsyncTask = new SubstCommentsAsyncTask();
			mSubstCommentsAsyncTask.execute(Integer.toString(mSubstId), Integer.toString(mNowPage), Integer.toString(mPageSize));
		} else {
			// 电站基础信息异步任务
			SubstBaseAsyncTask mSubstBaseAsyncTask = new SubstBaseAsyncTask();
			mSubstBaseAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(mSubstId));
			// 电站节能量信息异步任务
			SubstEnergyAsyncTask mSubstEnergyAsyncTask = new SubstEnergyAsyncTask();
			mSubstEnergyAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(mSubstId));
			// 电站图片信息异步任务
			SubstImagesAsyncTask mSubstImagesAsyncTask = new SubstImagesAsyncTask();
			mSubstImagesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(mSubstId));
			// 电站评论信息异步任务
			SubstCommentsAsyncTask mSubstCommentsAsyncTask = new SubstCommentsAsyncTask();
			mSubstCommentsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(mSubstId), Integer.toString(mNowPage),
					Integer.toString(mPageSize));
		}
	}

	/**
	 * Needs network and a text of at least five chars by String length; empty text returns with no
	 * message, and 1–4 chars show a toast.
	 */
	private void sendComment() {
		if (!FenriVelCommon.netWorkStatusCheck(this))
			return;
		// 判断评论字数是否不少于5
		String mComment = mCommentsEdit.getText().toString();
		if (TextUtils.isEmpty(mComment)) {
			return;
		}
		if (mComment.length() < 5) {
			FenriVelCommon.showToast(ActivitySubstDetails.this, "评论字数不能少于5个字", Toast.LENGTH_SHORT);
			return;
		}
		CommitSubstCommentAsyncTask mCommitSubstCommentAsyncTask = new CommitSubstCommentAsyncTask();
		// Parameter order (station id, text, user id) matches params[0..2] in
		// CommitSubstCommentAsyncTask.
		mCommitSubstCommentAsyncTask.execute(Integer.toString(mSubstId), mCommentsEdit.getText().toString(), Integer.toString(mUserId));
	}

	/**
	 * Passes every photo URL, not only the six shown, plus the starting index to the gallery.
	 */
	private void moreImages(int ImageNo) {
		List<String> urllist = new ArrayList<String>();
		for (int i = 0; i < mImageurllist.size(); i++) {
			urllist.add(mImageurllist.get(i).photoname);
		}
		Intent intent = new Intent();
		intent.setClass(ActivitySubstDetails.this, ActivitySubstDetailsImages.class);
		intent.putExtra("imageNo", ImageNo);
		intent.putStringArrayListExtra("ImageUrlList", (ArrayList<String>) urllist);
		startActivity(intent);
	}

	/**
	 * 刷新评论列表
	 * 
	 */
	public void refreshComment() {
		SubstCommentsAsyncTask mSubstCommentsAsyncTask = new SubstCommentsAsyncTask();
		mSubstCommentsAsyncTask.execute(Integer.toString(mSubstId), Integer.toString(mNowPage), Integer.toString(mPageSize));
		mCommentsEdit.setText("");
	}

	/**
	 * 弹窗关闭时，根据mIsCollection值判断是否仍为收藏状态
	 * 
	 * @param isCollection
	 */
	protected void pageResult(boolean isCollection) {
		// From the collection list, uncollecting ends the page with the row position so the list
		// can drop that row, while staying collected changes nothing. From any other caller the
		// collection id is queried again.
		if (TextUtils.equals(lastpage, FragmentStoreSubst.class.getSimpleName())) {
			if (!isCollection) {
				Intent intent = new Intent();
				intent.putExtra("ItemPositionDelete", mStoreListPos);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else {
			getState();// 重新查询收藏状态
		}
	}

	/**
	 * 销毁本页面
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化页面后，对应电站的浏览量+1
	 * 
	 */
	public void viewCommit() {
		// Called from SubstBaseAsyncTask once base info has been shown.
		SubstViewCountAsyncTask mSubstViewCountAsyncTask = new SubstViewCountAsyncTask();
		mSubstViewCountAsyncTask.execute(Integer.toString(mSubstId));
	}

	/**
	 * Queries the collection id for (user, type, station); a reply that is empty, "null" or not an
	 * integer leaves mCollectionId unchanged.
	 */
	private void getState() {
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String strJson = "null";
				try {
					strJson = HttpClientHelper.queryMyStoreId(params[0], params[1], params[2]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return strJson;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				WeakReference<ActivitySubstDetails> mActivityReference = new WeakReference<ActivitySubstDetails>(ActivitySubstDetails.this);
				if (mActivityReference.get() != null) {
					if (result != null && !TextUtils.isEmpty(result) && !result.equals("null")) {
						try {
							// The reply is the bare id as text, e.g. "15" becomes 15; parse
							// failures are only logged.
							mCollectionId = Integer.valueOf(result);// 服务器返回的收藏ID
						} catch (Exception e) {
							Log.i(TAG, e.getMessage());
						}
					}
				}
			}
		};
		task.execute(Integer.toString(mUserId), Integer.toString(storeType), Integer.toString(mSubstId));
	}

	/**
	 * Refetches the view, commend and comment counts and keeps them in viewCountEntity for
	 * exitPage; does nothing without network.
	 */
	private void queryCount() {
		if (!FenriVelCommon.netWorkStatusCheck(this))
			return;
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String strJson = "null";
				try {
					strJson = HttpClientHelper.querySubstCountById(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return strJson;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				WeakReference<ActivitySubstDetails> mActivityReference = new WeakReference<ActivitySubstDetails>(ActivitySubstDetails.this);
				if (result.equals("null") || result.equals("") || result == null || TextUtils.isEmpty(result) || result.equals("null")
						|| mActivityReference.get() == null) {
					return;
				}
				try {
					// The parsed counts replace the three count views; a parse failure is logged
					// together with the raw reply.
					viewCountEntity = JSON.parseObject(result, ViewCountEntity.class);
					mViewCount.setText(Integer.toString(viewCountEntity.viewcount));
					mCommendCount.setText(Integer.toString(viewCountEntity.commendcount));
					mCommentCount.setText(Integer.toString(viewCountEntity.commentcount));
				} catch (Exception e) {
					Log.i(TAG, e.getMessage() + result);
				}
			}
		};
		// Long.toString and Integer.toString give the same digits for this int id.
		task.execute(Long.toString(mSubstId));
	}

	/**
	 * 重载返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through exitPage so the caller gets a result; false is returned after finish
		// has already been requested.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPage();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Returns the list position and latest counts with RESULT_OK and finishes; viewCountEntity is
	 * null if no count query succeeded.
	 */
	private void exitPage() {
		try {
			Intent intent = new Intent();
			intent.putExtra("position", substPosition);
			intent.putExtra("viewCountEntity", viewCountEntity);
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
	}

	private void praiseFunc() {
		// Example: user 7 on station 42 gives "<yyyyMMdd>_7_42", and only a stored value equal to
		// this blocks the commend. After a login started here, onActivityResult calls this again,
		// so the marker is rebuilt with the new user id.
		mNowDate = new SimpleDateFormat("yyyyMMdd").format(new Date()); // 格式化日期
		mNowDate = mNowDate + "_" + FenriVelApp.getAuthor().getUserId() + "_" + Integer.toString(mSubstId);
		if (FenriVelApp.getIsLogin()) {
			if (PreferencesUtils.getString(this, Integer.toString(mSubstId), "").equals(mNowDate)) {
				FenriVelCommon.showAlert(ActivitySubstDetails.this, getResources().getString(R.string.common_praised));// 每天只能点赞一次
			} else {
				// 电站点赞的异步任务
				findViewById(R.id.activity_subst_details_commend).setClickable(false);
				SubstCommendCountAsyncTask mSubstCommendCountAsyncTask = new SubstCommendCountAsyncTask();
				mSubstCommendCountAsyncTask.execute(Integer.toString(mSubstId));
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(ActivitySubstDetails.this, ActivityLogin.class);
			startActivityForResult(intent, 4003);
		}
	}

	/**
	 * Shows "+1" with the commend animation and hides it again 1000 ms later.
	 */
	private void praiseAddOne() {
		mTextAdd1.setVisibility(View.VISIBLE);
		mTextAdd1.startAnimation(mSignInAnim);
		// new Handler() binds to the current thread's looper; called from onPostExecute, that is
		// the main thread, where view changes must happen.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mTextAdd1.setVisibility(View.GONE);
			}
		}, 1000);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			deleteImage();
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Records which thumbnail was long-pressed; returning false leaves the long press unconsumed,
	 * so Android then shows that view's context menu.
	 */
	private class LongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.activity_subst_details_image1:
				mLongClickPos = 0;
				break;
			case R.id.activity_subst_details_image2:
				mLongClickPos = 1;
				break;
			case R.id.activity_subst_details_image3:
				mLongClickPos = 2;
				break;
			case R.id.activity_subst_details_image4:
				mLongClickPos = 3;
				break;
			case R.id.activity_subst_details_image5:
				mLongClickPos = 4;
				break;
			case R.id.activity_subst_details_image6:
				mLongClickPos = 5;
				break;
			}
			return false;
		}
	}

	private void deleteImage() {
		if (!FenriVelCommon.netWorkStatusCheck(this))
			return;
		// A pressed thumbnail with no photo behind it gets an alert instead of a request.
		if (mImageurllist == null || mLongClickPos > mImageurllist.size() - 1) {
			FenriVelCommon.showAlert(ActivitySubstDetails.this, getResources().getString(R.string.substdetails_cannot_delete));
			return;
		}
		String filename = mImageurllist.get(mLongClickPos).photoname;
		// The server gets the path from "images/" on, e.g. "upload/images/a.jpg" becomes
		// "images/a.jpg".
		filename = filename.substring(filename.indexOf("images/"));
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String strJson = "null";
				try {
					strJson = HttpClientHelper.deleteImageByUrl(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return strJson;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null && !TextUtils.isEmpty(result) && result.equals("\"success\"")) {
					// 删除图片成功
					if (mLongClickPos < 0)
						return;
					// On success the photo at the long-pressed index is dropped locally and the
					// thumbnails are redrawn without a new fetch.
					mImageurllist.remove(mLongClickPos);
					loadImages();// 删除图片过后重新加载图片
					FenriVelCommon.showToast(ActivitySubstDetails.this, getResources().getString(R.string.substdetails_delete_success),
							Toast.LENGTH_SHORT);
				} else {
					FenriVelCommon.showToast(ActivitySubstDetails.this, getResources().getString(R.string.substdetails_delete_failed),
							Toast.LENGTH_SHORT);
				}
			}
		};
		task.execute(filename);
	}

	/**
	 * With no photos, shows the "no images" label and hides every thumbnail. With 1–6, shows one
	 * thumbnail per photo and hides the second row for 3 or fewer. With 7 or more, shows all six
	 * plus the "more images" link. Whenever there is at least one photo, the first one also goes
	 * to the top image.
	 */
	private void loadImages() {
		if (mImageurllist.size() == 0) {
			mImageLine2.setVisibility(View.VISIBLE);
			mNoImages.setVisibility(View.VISIBLE);
			for (int i = 0; i < mImages.size(); i++) {
				mImages.get(i).setVisibility(View.GONE);
			}
		} else {
			mNoImages.setVisibility(View.GONE);
			mTopImage.setTag(mImageurllist.get(0).photoname);// 可视区域置顶的图片地址为从服务器请求的第1张图片
			mImgLoaderNormal.addTask(mImageurllist.get(0).photoname, mTopImage);
			for (int i = 0; i < mImages.size(); i++) {
				if (i > mImageurllist.size() - 1) {
					mImages.get(i).setVisibility(View.GONE);
				} else {
					mImages.get(i).setVisibility(View.VISIBLE);
				}
			}
			// Example: 4 photos fill thumbnails 0–3 and keep the second row, while 7 photos take
			// the else branch.
			if (mImageurllist.size() < mImages.size() + 1) { // 电站图片数量小于6+1=7时
				for (int j = 0; j < mImageurllist.size(); j++) {
					mImages.get(j).setVisibility(View.VISIBLE);
					mImages.get(j).setTag(mImageurllist.get(j).photoname);
					mImgLoaderNormal.addTask(mImageurllist.get(j).photoname, mImages.get(j));
				}
				if (mImageurllist.size() <= 3) {
					mImageLine2.setVisibility(View.GONE);
				}
				mMoreImages.setVisibility(View.GONE);
			} else { // 图片数量不小于6+1=7时
				for (int j = 0; j < mImages.size(); j++) {
					mImages.get(j).setVisibility(View.VISIBLE);
					mImages.get(j).setTag(mImageurllist.get(j).photoname);
					mImgLoaderNormal.addTask(mImageurllist.get(j).photoname, mImages.get(j));
				}
				mMoreImages.setVisibility(View.VISIBLE);
			}
			// All queued loads, top image and thumbnails, start with this one doTask call.
			mImgLoaderNormal.doTask();

		}
	}
}
