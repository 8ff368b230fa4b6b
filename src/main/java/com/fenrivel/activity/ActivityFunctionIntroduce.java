/*
 * Shows the feature introduction page. It reuses the about-screen layout with a different title
 * and loads "/android/introduction.html" from HttpClientHelper.Basic_PortalUrl into a WebView with
 * JavaScript, DOM storage and file access enabled.
 */
package com.fenrivel.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.http.HttpClientHelper;

public class ActivityFunctionIntroduce extends KEBaseActivity implements
		View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutke);
		initView();
	}

	private void initView() {
		findViewById(R.id.activity_aboutke_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.activity_aboutke_title);
		title.setText(getString(R.string.activity_fubction_introduce));
		WebView webView = (WebView) findViewById(R.id.activity_aboutke_content_webview);
			// Narrow-column layout, together with wide viewport and overview mode below, fits the
			// page's width to the screen.
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	        WebSettings webSettings = webView.getSettings();
	        webSettings.setJavaScriptEnabled(true); 
	        webSettings.setDomStorageEnabled(true);
	        webSettings.setAllowFileAccess(true);
	        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	        webSettings.setUseWideViewPort(true);
	        webSettings.setLoadWithOverviewMode(true);
	        webView.loadUrl(HttpClientHelper.Basic_PortalUrl + "/android/introduction.html");		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_aboutke_back:
			finish();
			break;
		}
	}

}
