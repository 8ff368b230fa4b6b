/*
 * Full-screen popup that copies a fixed account name to the clipboard as soon as it is
 * constructed. It then offers cancel, or a button that launches the com.tencent.mm launcher
 * activity. If that launch throws, a toast says WeChat is not installed.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.fenrivel.R;

/**
 * 弹出框
 * 
 */
public class PopupOfficialAccounts extends PopupWindow implements
		View.OnClickListener {

	private View mView;
	private Activity mContext;

	
	public PopupOfficialAccounts(Activity context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popup_official_accounts, null);
		int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(mView);
		setWidth(w);
		setHeight(h);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);

		// The copy happens at construction, before the popup is shown, so the clipboard changes
		// even if the user cancels.
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText("example_official_account");

		initView();
	}

	private void initView() {


		mView.findViewById(R.id.cancel).setOnClickListener(this);
		mView.findViewById(R.id.gowechat).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				dismiss();
				break;
			case R.id.gowechat:
				gotoWeChat();
				break;
			default:
				break;
		}
	}

	private void gotoWeChat(){
		try{
			Intent intent = new Intent();

			// An explicit component targets that app's launcher, and when the app is absent the
			// start call throws ActivityNotFoundException, which the catch below turns into the
			// toast.
			ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(comp);
			mContext.startActivityForResult(intent, 0);

		}catch (Exception e){
			Toast.makeText(mContext , "您还没有安装微信",
					Toast.LENGTH_SHORT).show();
		}
	}
}
