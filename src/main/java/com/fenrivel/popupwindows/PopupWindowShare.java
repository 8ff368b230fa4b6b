/*
 * Reuses the parent's share panel but handles its buttons here. The four share buttons pass one
 * text built from the entity to ShareManager, and copy puts that text on the clipboard with a
 * toast. Each of these then dismisses the panel, and other clicks go to the parent.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.fenrivel.R;
import com.fenrivel.entity.ShareEntity;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.util.ShareManager;

/**
 * 文章、活动的分享面板：与 PopupWindowShareText 同一个面板，各按钮把标题、内容和链接交给 ShareManager。
 */
public class PopupWindowShare extends PopupWindowShareText {

	private Activity mContext;

	private ShareEntity mShareEntity;

	/**
	 * 分享方式：调用处都传 2，即以文字加链接分享。
	 */
	private int mShareMode;

	public PopupWindowShare(Activity context, ShareEntity shareEntity, int shareMode) {
		super(context, shareEntity);
		this.mContext = context;
		this.mShareEntity = shareEntity;
		this.mShareMode = shareMode;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_share_wechat_share:
			ShareManager.shareTextByWeiXin(mContext, getShareText());
			this.dismiss();
			break;
		case R.id.popup_share_qq_share:
			ShareManager.shareTextByQQ(mContext, getShareText());
			this.dismiss();
			break;
		case R.id.popup_share_shortmessage:
			ShareManager.shareTextByMsg(mContext, getShareText());
			this.dismiss();
			break;
		case R.id.popup_share_email:
			// Mail is the only channel that also gets the title as its own argument.
			ShareManager.shareTextByMail(mContext, getShareText(), mShareEntity.title);
			this.dismiss();
			break;
		case R.id.popup_share_copy:
			ClipboardManager c = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			// The title is the clip's label, and the clip text is the same share text.
			c.setPrimaryClip(ClipData.newPlainText(mShareEntity.title, getShareText()));
			FenriVelCommon.showToast(mContext, mContext.getString(R.string.share_copy_success), Toast.LENGTH_SHORT);
			this.dismiss();
			break;
		default:
			// 取消、点击空白处
			super.onClick(v);
			break;
		}
	}

	/** 标题，内容，链接 */
	private String getShareText() {
		// With title "T", content "C" and url "U" the text is "T，CU"; with a null or empty url it
		// is "T，C". No separator goes before the url.
		StringBuilder text = new StringBuilder();
		text.append(mShareEntity.title).append("，").append(mShareEntity.content);
		if (!TextUtils.isEmpty(mShareEntity.url)) {
			text.append(mShareEntity.url);
		}
		return text.toString();
	}
}
