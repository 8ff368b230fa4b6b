/*
 * Shows a full-screen, transparent share panel over an activity and reacts to taps on its options.
 * The constructor inflates the layout and sizes the window to the display. It then calls initView,
 * which wires each option to onClick, so it must run after mView exists. onClick maps the four
 * platform options to a type label and passes any non-empty label to showShare, which only
 * dismisses the window. The copy option puts the entity's content on the clipboard, while cancel
 * and the outer container just dismiss.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.entity.ShareEntity;
import com.fenrivel.util.FenriVelCommon;

public class PopupWindowShareText extends PopupWindow implements View.OnClickListener{

	private Activity mContext;
	private View mView;
	
	private ShareEntity mShareEntity;
	
	public PopupWindowShareText(Activity context,ShareEntity shareEntity) {
		super(context);
		this.mContext = context;
		this.mShareEntity = shareEntity;
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		mView = inflater.inflate(R.layout.popup_share_text, null);
		
		// Width and height come from the default display, so the popup covers the whole screen and
		// taps around the panel land on the container registered in initView.
		int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(mView);
		// 设置弹出窗体的宽
		this.setWidth(w);
		// 设置弹出窗体的高
		this.setHeight(h);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		initView();
		
	}

	private void initView(){
		// 取消分享
		RelativeLayout cancelRl = (RelativeLayout) mView.findViewById(R.id.popup_share);
		// The outer container also listens, so a tap on the area around the options closes the
		// window just as the cancel button does.
		cancelRl.setOnClickListener(this);
		
		// 微信分享
		LinearLayout wechatShareLl =  (LinearLayout) mView.findViewById(R.id.popup_share_wechat_share);
		wechatShareLl.setOnClickListener(this);
        
        // QQ好友
        LinearLayout QQFriendsLl =  (LinearLayout) mView.findViewById(R.id.popup_share_qq_share);
        QQFriendsLl.setOnClickListener(this);
        
        // 短信
        LinearLayout shortmessageLl =  (LinearLayout) mView.findViewById(R.id.popup_share_shortmessage);
        shortmessageLl.setOnClickListener(this);
        
        // E-Mail
        LinearLayout emailLl =  (LinearLayout) mView.findViewById(R.id.popup_share_email);
        emailLl.setOnClickListener(this);
        
        // 复制
        LinearLayout copyLl =  (LinearLayout) mView.findViewById(R.id.popup_share_copy);
        copyLl.setOnClickListener(this);
		
		// 取消
		TextView canncel = (TextView) mView.findViewById(R.id.popup_share_cancel);
		canncel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		// Starts empty, so copy, cancel, the container and unknown ids all skip showShare; only
		// the four platform cases set a non-empty label.
		String type = "";
		
		switch (v.getId()) {
		case R.id.popup_share_wechat_share:{
			type = "Wechat";
			break;
		}
		case R.id.popup_share_qq_share:{
			type = "QQ";
			break;
		}
		case R.id.popup_share_shortmessage:{
			type = "ShortMessage";
			break;
		}
		case R.id.popup_share_email:{
			type = "E-Mail";
			break;
		}
		case R.id.popup_share_copy:{
			type = "";
			copy();
			break;
		}
		case R.id.popup_share_cancel:{
			type = "";
			this.dismiss();
			break;
		}
		case R.id.popup_share:{
			type = "";
			this.dismiss();
			break;
		}
		default:
			type = "";
			break;
		}
		
		if(!android.text.TextUtils.equals("", type) &&
				!TextUtils.isEmpty(type))
			showShare(type);
	}
	
	/** 复制分享内容到剪贴板 */
    private void copy() {
    	// With no entity nothing is copied, no alert shows and the window stays open.
    	if(null == mShareEntity)
    		return;
    	ClipboardManager c = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);    
    	// The entity's content field is the copied text; after the alert the window closes.
    	c.setText(mShareEntity.content);
    	FenriVelCommon.showAlert(mContext, "位置信息已复制到剪贴板");
    	this.dismiss();
    }
    
	/**
	 * 分享操作
	 * 
	 * @param platform
	 *            要分享到的平台名称
	 */
	private void showShare(String platform) {
		try {
			// Any exception thrown while dismissing is caught and dropped, so a share tap never
			// propagates an error out of onClick.
			this.dismiss();
		} catch (Exception e) {
			e.getMessage();
		}
	}
}
