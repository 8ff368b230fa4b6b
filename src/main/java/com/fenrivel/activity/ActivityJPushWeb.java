/*
 * Opens the URL passed in the intent extra Fenrivel_PushMessage in a WebView with JavaScript and
 * DOM storage turned on. Links keep loading in the same view, and the hardware back key walks back
 * through that history before leaving the screen. The on-screen back view closes the screen at
 * once.
 */
package com.fenrivel.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;

/**
 * 推送消息页：在 WebView 中打开通知带来的链接（"Fenrivel_PushMessage"）。
 */
public class ActivityJPushWeb extends KEBaseActivity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jpush_web);
		initView();
	}

	private void initView() {
		findViewById(R.id.activity_jpush_web_back).setOnClickListener(this);

		webView = (WebView) findViewById(R.id.activity_jpush_web_webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Wide viewport together with overview mode fits the page width to the screen instead of
		// showing it at desktop width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		// 页面内的链接仍在本页打开，返回键可逐页后退
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("Fenrivel_PushMessage"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only when the WebView has no earlier page does the key fall through to the activity's
		// normal back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_jpush_web_back:
			finish();
			break;
		default:
			break;
		}
	}

}
