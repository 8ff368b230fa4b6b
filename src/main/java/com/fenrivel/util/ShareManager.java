/*
 * Builds send Intents that hand text or a picture Uri to other apps. The target is the system
 * chooser, fixed screens of the WEIXIN package, the QQ package, or any mail or SMS app. The
 * targeted methods pass their Intent to start, which turns a missing receiver into a toast.
 */
package com.fenrivel.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 分享：通过系统的分享 Intent 把文字或图片交给微信、朋友圈、QQ、短信、邮件等应用。
 */
public class ShareManager {

	private static final String WEIXIN = "com.tencent.mm";
	private static final String QQ = "com.tencent.mobileqq";

	/** 系统分享面板：文字 */
	public static void shareText(Context context, String text, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, title);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK; without it Android throws.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	/** 系统分享面板：图片 */
	public static void shareImage(Activity activity, Uri uri, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// Lets the receiving app read the content Uri even though it doesn't own it.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Empty chooser title; this path does not go through start.
		activity.startActivity(Intent.createChooser(intent, ""));
	}

	public static void shareTextByWeiXin(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// An explicit component names one screen; if that app is missing, startActivity throws
		// ActivityNotFoundException, which start catches.
		intent.setComponent(new ComponentName(WEIXIN, "com.tencent.mm.ui.tools.ShareImgUI"));
		start(activity, intent, "您还没有安装微信");
	}

	/** 朋友圈：图片加说明文字 */
	public static void shareTextAndImgByWM(Activity activity, String text, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// The text goes under the extra key Kdescription rather than EXTRA_TEXT.
		intent.putExtra("Kdescription", text);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setComponent(new ComponentName(WEIXIN, "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
		start(activity, intent, "您还没有安装微信");
	}

	public static void shareTextByQQ(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// setPackage narrows the match to that one app without naming a screen.
		intent.setPackage(QQ);
		start(activity, intent, "您还没有安装QQ");
	}

	public static void shareTextByMail(Activity activity, String text, String subject) {
		// SENDTO with a bare mailto: Uri matches only mail apps and leaves the recipient empty.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		start(activity, intent, "没有可以发送邮件的应用");
	}

	public static void shareTextByMsg(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		// The text goes in the sms_body extra; smsto: with no number leaves the recipient empty.
		intent.putExtra("sms_body", text);
		start(activity, intent, "没有可以发送短信的应用");
	}

	/**
	 * Toasts the missing message instead of letting ActivityNotFoundException end the caller.
	 */
	private static void start(Activity activity, Intent intent, String missing) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, missing, Toast.LENGTH_SHORT).show();
		}
	}
}
