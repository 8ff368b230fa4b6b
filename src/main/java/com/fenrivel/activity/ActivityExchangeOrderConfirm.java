/*
 * Runs the confirmation screen for exchanging a gift for points. The gift and its starting count
 * come from the launching Intent; the screen then keeps the count and the totals in step with the
 * add/subtract widget. On creation it fetches the user's first address in the background, and
 * picking another address through the selector (request code 1101) replaces it together with
 * mAddressId. Submitting sends the user id, gift id, count and address id; a success reply opens
 * the gift order list, refreshes user info, broadcasts "action.notifyUI" and calls
 * GiftActivitiesManager.finishAll(). The activity pushes itself onto GiftActivitiesManager on
 * creation, and the back button pops it there.
 */
package com.fenrivel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.entity.GiftDetailsEntity;
import com.fenrivel.entity.GiftUserAddressEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.util.GiftActivitiesManager;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.widget.AddAndSubView;

public class ActivityExchangeOrderConfirm extends KEBaseActivity implements
		View.OnClickListener {
	public static String TAG = ActivityExchangeOrderConfirm.class
			.getSimpleName();

	private TextView mTotalPrice = null;
	private TextView mTotalPoint = null;
	private AddAndSubView mAddAndSubView = null;
	private TextView mCountText = null;
	private TextView mConsignee = null;
	private TextView mMobile = null;
	private TextView mAddress = null;
	private GiftDetailsEntity mGiftDetailsEntity = null;
	private ImageLoader mImgLoader = null;
	/**
	 * Count sent on submit. It starts at 1, is replaced by the "GiftCount" extra, and is then
	 * replaced again on every change of the widget.
	 */
	private int mGiftCount = 1;
	/**
	 * Stays empty until the default address loads or the selector returns one, and it is submitted
	 * as it stands.
	 */
	private String mAddressId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_order_confirm);
		// Registering here lets the back button's pop and the finishAll call after a successful
		// exchange reach this activity.
		GiftActivitiesManager.push(this);
		mGiftDetailsEntity = new GiftDetailsEntity();
		// The Intent must carry the entity under the class's simple name, because initView reads
		// its fields directly.
		mGiftDetailsEntity = (GiftDetailsEntity) getIntent()
				.getSerializableExtra(GiftDetailsEntity.class.getSimpleName());
		mGiftCount = getIntent().getIntExtra("GiftCount", 1);

		mImgLoader = new ImageLoader();
		mImgLoader.setContext(this);
		mImgLoader.setRecycleWhenRemove(true);
		initView();
	}

	protected void initView() {
		findViewById(R.id.activity_exchange_order_confirm_back)
				.setOnClickListener(this);
		findViewById(R.id.activity_exchange_order_confirm_address_selector)
				.setOnClickListener(this);
		findViewById(R.id.activity_exchange_order_confirm_submit_btn)
				.setOnClickListener(this);
		ImageView imageView = (ImageView) findViewById(R.id.activity_exchange_order_confirm_image);
		imageView.setTag(mGiftDetailsEntity.gift_image);
		mImgLoader.addTask(mGiftDetailsEntity.gift_image, imageView);
		mImgLoader.doTask();
		TextView name = (TextView) findViewById(R.id.activity_exchange_gift_details_order_confirm_name);
		name.setText(mGiftDetailsEntity.gift_name);
		TextView exchangePrice = (TextView) findViewById(R.id.activity_exchange_order_confirm_price);
		// gift_points is an int, so it is boxed as a Double for formatNumber, and "积分" is appended
		// as the unit.
		exchangePrice.setText(FenriVelCommon.formatNumber(Double.valueOf(mGiftDetailsEntity.gift_points))
				+ "积分");
		mConsignee = (TextView) findViewById(R.id.activity_exchange_order_confirm_consignee);
		mMobile = (TextView) findViewById(R.id.activity_exchange_order_confirm_mobile);
		mAddress = (TextView) findViewById(R.id.activity_exchange_order_confirm_address);
		// The address request is started before the count and total views are looked up. Its
		// result arrives later on the UI thread and touches only the three address views found
		// just above, so this order works.
		loadDefaultAddress();
		mCountText = (TextView) findViewById(R.id.activity_exchange_order_confirm_count);
		mTotalPrice = (TextView) findViewById(R.id.activity_exchange_order_confirm_price_total);
		mTotalPoint = (TextView) findViewById(R.id.activity_exchange_order_confirm_points_total);
		// Must run after mCountText, mTotalPrice and mTotalPoint are found, because it writes to
		// all three.
		this.showTotalPrice();

		mAddAndSubView = (AddAndSubView) findViewById(R.id.activity_exchange_order_confirm_count_addandsub);
		mAddAndSubView.setButtonBackgroundById(R.drawable.add_and_sub_btn);
		mAddAndSubView.setCount(mGiftCount);
		mAddAndSubView
				.setOnCountChangeListener(new AddAndSubView.OnCountChangeListener() {
					@Override
					public void OnCountChange(int count) {
						// Keeping the field current means a later submit sends the count the user
						// last chose.
						mGiftCount = count;
						showTotalPrice();
					}
				});
	}

	/**
	 * 加载用户默认地址
	 */
	private void loadDefaultAddress() {
		// With no network no request is made, so the address views keep their layout text and
		// mAddressId stays empty.
		if (!FenriVelCommon.netWorkStatusCheck(this)) {
			return;
		}

		AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {
			// 预执行方法
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			// 执行中-在这个方法中发起请求，参数为请求需要的参数
			@Override
			protected String doInBackground(String... params) {
				// The "null" string is the failure sentinel: if the request throws, it reaches
				// onPostExecute unchanged and is ignored there.
				String responseStr = "null";
				try {
					responseStr = HttpClientHelper
							.loadGiftFirstAddress(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return responseStr;
			}

			// 执行后-使用请求结果
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A reply that is empty or the "null" sentinel leaves the address views untouched.
				if (ActivityExchangeOrderConfirm.this == null
						|| result.equals("null") || result.equals("")
						|| result == null || TextUtils.isEmpty(result)
						|| result.equals("null")) {
					return;
				} else {
					try {
						// fastjson maps the reply onto GiftUserAddressEntity; a parse error is
						// caught and printed, and the views stay as they were.
						GiftUserAddressEntity giftAddressEntity = JSON
								.parseObject(result,
										GiftUserAddressEntity.class);
						if (giftAddressEntity != null) {
							// The id is kept so that a submit without opening the selector still
							// sends this address.
							mAddressId = giftAddressEntity.addressid;
							showAddressInfo(giftAddressEntity.username,
									giftAddressEntity.mobile,
									giftAddressEntity.getAddress());
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
				}
			}
		};

		// The logged-in user's numeric id is passed as a string and arrives as params[0].
		mTask.execute(Integer.toString(FenriVelApp.getAuthor().userId));
	}

	protected void showAddressInfo(String username, String mobile,
			String address) {
		mConsignee.setText(username);
		mMobile.setText(mobile);
		mAddress.setText(address);
	}

	private void showTotalPrice() {
		mCountText.setText(Integer.toString(mGiftCount));
		// Plain int multiplication: 150 points times a count of 3 gives 450, shown as "450积分" in
		// both total views.
		int total = mGiftDetailsEntity.gift_points * mGiftCount;
		mTotalPrice.setText(FenriVelCommon.formatNumber(Double.valueOf(total)) + "积分");
		mTotalPoint.setText(FenriVelCommon.formatNumber(Double.valueOf(total)) + "积分");
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// A logged-in user opens the selector for a result with code 1101, which onActivityResult
		// matches; otherwise the login screen opens and no result is expected.
		case R.id.activity_exchange_order_confirm_address_selector:
			if (FenriVelApp.getIsLogin()) {
				intent.setClass(this, ActivityExchangeAddressSelector.class);
				startActivityForResult(intent, 1101);
			} else {
				intent.setClass(this, ActivityLogin.class);
				startActivity(intent);
			}
			break;
		case R.id.activity_exchange_order_confirm_submit_btn:
			if (FenriVelApp.getIsLogin()) {
				// The count is read from the widget itself; a zero count only shows an alert and
				// sends nothing.
				if (mAddAndSubView.getCount() == 0) {
					FenriVelCommon.showAlert(ActivityExchangeOrderConfirm.this, "请选择礼品数量");
					return;
				}
				exchangeGiftAsyncTask();
			} else {
				intent.setClass(this, ActivityLogin.class);
				startActivity(intent);
			}
			break;
		case R.id.activity_exchange_order_confirm_back:
			// Back goes through GiftActivitiesManager.pop instead of finish(), so the manager's
			// list stays in step.
			GiftActivitiesManager.pop(this);
			break;
		}
	}

	/**
	 * 礼品提交
	 */
	private void exchangeGiftAsyncTask() {
		if (!FenriVelCommon.netWorkStatusCheck(this)) {
			return;
		}

		AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {
			// 预执行方法
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			// 执行中-在这个方法中发起请求，参数为请求需要的参数
			@Override
			protected String doInBackground(String... params) {
				String responseStr = "null";
				try {
					responseStr = HttpClientHelper.exchangeGift(params[0],
							params[1], params[2], params[3]);
				} catch (Exception e) {
					// the "null" result makes onPostExecute tell the failure on the UI thread
					e.printStackTrace();
				}
				return responseStr;
			}

			// 执行后-使用请求结果
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (ActivityExchangeOrderConfirm.this != null) {
					// The "null" sentinel or an empty reply gives the generic retry alert.
					if (result.equals("null") || result.equals("")) {
						FenriVelCommon.showAlert(
								ActivityExchangeOrderConfirm.this, "兑换失败，请稍后重试");
					} else {
						if (result == null || TextUtils.isEmpty(result)
								|| result.equals("null")) {

						} else {
							Intent intent = null;
							try {
								// Replies are compared with JSON-quoted strings: "success" and
								// "fail" (with quotes) are the only two recognised. Any other
								// non-empty reply is reported as out of stock.
								if (result.equals("\"success\"")) {
									FenriVelCommon.showToast(
											ActivityExchangeOrderConfirm.this,
											"兑换成功", Toast.LENGTH_SHORT);
									intent = new Intent();
									intent.setClass(
											ActivityExchangeOrderConfirm.this,
											ActivityMyGiftOrderList.class);
									startActivity(intent);
									// The user info is refreshed after the order list is started.
									// The local broadcast below carries loginFlag true to
									// receivers of "action.notifyUI" in this process.
									FenriVelCommon
											.obtainUserInfo(ActivityExchangeOrderConfirm.this);
									Intent timeLineIntent = new Intent(
											"action.notifyUI");
									timeLineIntent.putExtra(
											"loginFlag", true);
									LocalBroadcastManager
											.getInstance(
													ActivityExchangeOrderConfirm.this)
											.sendBroadcast(timeLineIntent);
									// activity销毁
									GiftActivitiesManager.finishAll();
								} else if (result.equals("\"fail\"")) {
									FenriVelCommon
											.showAlert(
													ActivityExchangeOrderConfirm.this,
													"兑换失败，积分不足");
								} else {
									FenriVelCommon
											.showAlert(
													ActivityExchangeOrderConfirm.this,
													"兑换失败，库存不足");
								}
							} catch (Exception e) {
								System.out.println(e.getMessage());
							}
						}
					}

				}
			}
		};

		// The order user id, gift id, count, address id matches params[0] to params[3] in
		// doInBackground.
		mTask.execute(Integer.toString(FenriVelApp.getAuthor().userId),
				mGiftDetailsEntity.giftid,
				Integer.toString(mGiftCount), mAddressId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request 1101 is used, so cancelling the selector keeps the
		// previous address. The extra keys must match those the selector puts in its result.
		if(resultCode==RESULT_OK&&requestCode==1101){
			if(data!=null){
				mAddressId = data.getStringExtra("AddressID");
				String username = data.getStringExtra("Username");
				String address = data.getStringExtra("Address");
				String mobile = data.getStringExtra("Mobile");
				showAddressInfo(username, mobile, address);
			}
		}
	}

	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	public void onDestroy() {
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}
}
