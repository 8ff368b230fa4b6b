/*
 * Shows the About screen. initView looks up the installed package's version name and builds a
 * small centred HTML page from the app name, that version and a description string. It loads the
 * page into the WebView, and the back view finishes the activity.
 */
package com.fenrivel.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;

/**
 * 关于：在 activity_aboutke 的 WebView 里显示应用名称、版本和简介。
 */
public class ActivityAbout extends KEBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutke);
		initView();
	}

	private void initView() {
		findViewById(R.id.activity_aboutke_back).setOnClickListener(this);

		// Starts empty so that, if the package lookup throws, the version line is still formatted,
		// just with an empty name.
		String versionName = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		StringBuilder html = new StringBuilder();
		html.append("<html><body style=\"text-align:center;color:#333333;padding-top:40px;\">");
		html.append("<h2>").append(getString(R.string.app_name)).append("</h2>");
		html.append("<p>").append(getString(R.string.activity_about_version, versionName)).append("</p>");
		html.append("<p style=\"color:#666666;\">").append(getString(R.string.activity_about_description)).append("</p>");
		html.append("</body></html>");

		WebView webView = (WebView) findViewById(R.id.activity_aboutke_content_webview);
		// With a null base URL and UTF-8 declared as the encoding, the WebView decodes the built
		// string as UTF-8 text/html, so any non-ASCII text from the string resources shows
		// correctly.
		webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_aboutke_back:
			finish();
			break;
		default:
			break;
		}
	}

}
