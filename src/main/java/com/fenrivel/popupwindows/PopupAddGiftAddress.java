/*
 * Full-screen popup form for a gift delivery address with consignee, area, street, postcode and
 * mobile fields. The area is not typed: tapping it starts ActivityAreaSelect for a result, and the
 * hosting Activity has to hand the chosen name back through setArea. Submitting checks the
 * network, requires all five fields to be non-empty and the mobile to be 11 characters, then posts
 * them with the current user id through HttpClientHelper on an AsyncTask. The popup closes only on
 * a success reply.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityAreaSelect;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

/**
 * 弹出框
 * 
 */
public class PopupAddGiftAddress extends PopupWindow implements
		View.OnClickListener {

	private View mView;
	private Activity mContext;

	private EditText consignee;
	private TextView area;
	private EditText street;
	private EditText postcode;
	private EditText mobile;

	public PopupAddGiftAddress(Activity context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popup_gift_address_add, null);
		int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(mView);
		setWidth(w);
		setHeight(h);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		initView();
	}

	private void initView() {

		mView.findViewById(R.id.popup_add_address_calcel_button).setOnClickListener(
				this);
		mView.findViewById(R.id.popup_add_address_submit_button).setOnClickListener(
				this);
		consignee = (EditText) mView.findViewById(R.id.exchange_gift_order_pop_add_address_consignee);
		area = (TextView) mView.findViewById(R.id.exchange_gift_order_pop_add_address_area);
		area.setOnClickListener(this);
		street = (EditText) mView.findViewById(R.id.exchange_gift_order_pop_add_address_address);
		postcode = (EditText) mView.findViewById(R.id.exchange_gift_order_pop_add_address_postcode);
		mobile = (EditText) mView.findViewById(R.id.exchange_gift_order_pop_add_address_mobile);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_add_address_calcel_button:
			dismiss();
			break;
		case R.id.popup_add_address_submit_button:
			addNewAddress();
			break;
		// The result returns to the hosting Activity's onActivityResult, not to this popup, so
		// that Activity must call setArea with the selection.
		case R.id.exchange_gift_order_pop_add_address_area:
			Intent intent = new Intent();
			intent.putExtra("requestCode",1102);
			intent.setClass(mContext, ActivityAreaSelect.class);
			mContext.startActivityForResult(intent,
					1102);
			break;
		default:
			break;
		}
	}

	public void setArea(String name) {
		area.setText(name);
	}

	private void addNewAddress() {
		if (!FenriVelCommon.netWorkStatusCheck(mContext))
		{
			return;
		}
		// One alert covers any blank field, and nothing is sent until all five are filled.
		if (TextUtils.isEmpty(consignee.getText().toString())
				|| TextUtils.isEmpty(area.getText().toString())
				|| TextUtils.isEmpty(street.getText().toString())
				|| TextUtils.isEmpty(postcode.getText().toString())
				|| TextUtils.isEmpty(mobile.getText().toString())) {
			FenriVelCommon.showAlert(mContext, "请完善收货信息!");
			return;
		}
		// Only the length is checked, so any 11 characters pass: 13800000000 is accepted and a
		// 10-digit number is rejected.
		if (mobile.getText().toString().length()!=11)
		{
			FenriVelCommon.showAlert(mContext, "请填写正确的电话号码!");
			return;
		}

		AsyncTask<String, Void, String> updateTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				// The starting value is always overwritten, either by the call's result or by ""
				// when the call throws.
				String response = "\"success\"";
				try {
					response = HttpClientHelper.addGiftAddressByUserId(
							params[0], params[1], params[2], params[3],
							params[4], params[5]);
				} catch (Exception e) {
					e.printStackTrace();
					response = "";
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (mContext != null) {
					// An empty reply or the text "null" counts as failure. Only the exact reply
					// "success", quotes included, closes the popup, and any other text reports
					// failure and keeps the form open.
					if (result.equals("null") || result.equals("")) {
						FenriVelCommon.showAlert(mContext, "添加失败");
					} else if (result != null && !TextUtils.isEmpty(result)
							&& !result.equals("null")) {
						try {
							if (result.equals("\"success\"")) {
								FenriVelCommon.showAlert(mContext, "添加成功");
								dismiss();
							} else {
								FenriVelCommon.showAlert(mContext, "添加失败");
							}
						} catch (Exception e) {
							System.out.println(e.getMessage());
						}
					}
				}
			}
		};
		// The argument order must match the params indexes in doInBackground: user id, consignee,
		// area, street, postcode, mobile.
		updateTask.execute(Integer.toString(FenriVelApp
				.getAuthor().getUserId()), consignee.getText().toString(), area
				.getText().toString(), street.getText().toString(), postcode
				.getText().toString(), mobile.getText().toString());
	}
}
