/*
 * Shows the protocol message through PopupTip and copies its result flag into mResult as it
 * dismisses, for the dismiss listener to read.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;

import com.fenrivel.R;

/**
 * 首次启动时的用户协议提示：确定为同意，取消或返回键为不同意。
 */
public class ProtocolAlertPopup extends PopupTip {

	/**
	 * true 表示用户已同意协议，关闭监听里读取。
	 */
	public boolean mResult = false;

	public ProtocolAlertPopup(Activity context) {
		super(context, context.getString(R.string.protocol_alert_msg));
	}

	@Override
	public void dismiss() {
		// PopupWindow.dismiss() 最后才调用关闭监听，所以先取结果
		mResult = getResultFlag();
		super.dismiss();
	}
}
