/*
 * Shows a lesson page bundled in the app's assets in a WebView with JavaScript and DOM storage
 * enabled. Links in the page open in the same WebView. The back key steps through the WebView's
 * history while there is any, and after that it acts as usual. The header back button always
 * closes the screen at once.
 */
package com.fenrivel.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;

public class ActivityLesson extends KEBaseActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);
        initView();
    }

    private void initView() {
        ((RelativeLayout) findViewById(R.id.activity_lesson_back)).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.activity_lesson_content_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Loading the URL here and returning true keeps every link inside this WebView instead of
        // passing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl("file:///android_asset/lesson/lesson.html");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key only while the WebView has history; otherwise the default handling
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_lesson_back:
                this.finish();
                break;
            default:
                break;
        }
    }

}
