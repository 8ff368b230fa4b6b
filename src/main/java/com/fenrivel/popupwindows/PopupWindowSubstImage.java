/*
 * Full-screen, transparent picker that lets the user take a photo or pick one from the gallery on
 * behalf of a fragment. The constructor sizes the window to the display and passes a panel height
 * to initView, which splits it among the four rows and registers the clickable ones. onClick
 * routes camera and album taps to methods that launch a system intent through the parent fragment,
 * so the result reaches that fragment under the request code used. Every path then closes the
 * window.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.util.FenriVelCommon;

/**
 * 更换图片弹出窗体
 */
public class PopupWindowSubstImage extends PopupWindow implements View.OnClickListener{
	
	private Activity mContext;
	private View mView;
	private Fragment mParentFragment;
	
	public PopupWindowSubstImage(Activity context,Fragment parentFragment) {
		super(context);
		this.mContext = context;
		this.mParentFragment = parentFragment;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		mView = inflater.inflate(R.layout.popup_mypage_head_selector, null);
		
		int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(mView);
		// 设置弹出窗体的宽
		this.setWidth(w);
		// 设置弹出窗体的高
		this.setHeight(h);
		
		// Panel height scales with screen height at 350 per 1280 pixels, using integer division: h
		// = 1280 gives 350, h = 1920 gives 525, h = 800 gives 218.
		initView(h * 350 / 1280);

		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	private void initView(int viewHeight){
		// 打开相机
		TextView cameraText = (TextView) mView.findViewById(R.id.popup_headselector_camera);
		// Camera, album and cancel each take 2/7 of the panel and the spacer takes 1/7. With 350
		// that is 100 and 50 pixels. Rounding down can leave a pixel or two unused: 218 gives 62,
		// 62, 31 and 62.
		cameraText.setHeight(viewHeight * 2 / 7);
		cameraText.setGravity(Gravity.CENTER);
		cameraText.setOnClickListener(this);
		
		// 打开相册
		TextView albumText = (TextView) mView.findViewById(R.id.popup_headselector_album);
		albumText.setHeight(viewHeight * 2 / 7);
		albumText.setGravity(Gravity.CENTER);
		albumText.setOnClickListener(this);
		
		// 间隔空间
		TextView spaceText = (TextView) mView.findViewById(R.id.popup_headselector_space);
		spaceText.setHeight(viewHeight * 1 / 7);
		
		// 取消
		TextView canncel = (TextView) mView.findViewById(R.id.popup_headselector_cancel);
		canncel.setHeight(viewHeight * 2 / 7);
		canncel.setGravity(Gravity.CENTER);
		canncel.setOnClickListener(this);
		
		RelativeLayout rl = (RelativeLayout) mView.findViewById(R.id.popup_mypage_head_selector);
		// Taps on the surrounding container dismiss the window, like the cancel button.
		rl.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
        case R.id.popup_headselector_camera:
            camera();
            break;
        case R.id.popup_headselector_album:
            album();
            break;
        case R.id.popup_headselector_cancel:
            dismiss();
            break;
        case R.id.popup_mypage_head_selector:
        	dismiss();
            break;
        default:
            break;
		}
	}
	
	public void album() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Started from the fragment rather than the activity, so the picked image comes back to
		// that fragment's result callback under request code 4004.
		mParentFragment.startActivityForResult(intent, 4004);
		this.dismiss();
	}

	public void camera() {
		// The capture intent (request code 4005) is sent only when FenriVelCommon reports the SD
		// card available; otherwise an alert shows the memory_null text. The window closes in both
		// cases.
		if (FenriVelCommon.sdCardIsAvailable()) {
			// 利用系统自带的相机应用:拍照
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			mParentFragment.startActivityForResult(intent, 4005);
		} else {
			FenriVelCommon.showAlert(mContext, mContext.getString(R.string.memory_null));
		}
		this.dismiss();
	
	}
}
