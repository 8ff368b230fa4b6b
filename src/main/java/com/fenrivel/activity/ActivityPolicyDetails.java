/*
 * Shows a policy article in a WebView and reports its view count back to the screen that opened
 * it. initView loads the entity's linkurl and, when an entity was passed, starts two AsyncTasks:
 * one asks the server to raise the article's view count and the other fetches the current count
 * into viewCountEntity. Leaving through the back button or the back key goes through exitPage,
 * which returns the received list position and that count with RESULT_OK. The share button builds
 * a ShareEntity from the same entity and shows it in PopupWindowShare.
 */
package com.fenrivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseFragmentActivity;
import com.fenrivel.entity.PolicyEntity;
import com.fenrivel.entity.ShareEntity;
import com.fenrivel.entity.ViewCountEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.popupwindows.PopupWindowShare;
import com.fenrivel.util.FenriVelCommon;

public class ActivityPolicyDetails extends KEBaseFragmentActivity implements View.OnClickListener {
    public static String TAG = ActivityPolicyDetails.class.getSimpleName();

    /**
     * Set once in initView from the Intent; the share and count methods read its articleid, title,
     * linkurl and imageurl.
     */
    private PolicyEntity policyEntity;
    //保存该Activity点击的传递过来的position
    private int policyPosition=-1;
    /**
     * Stays null until queryCount parses a reply; exitPage sends it as it stands, so the opener
     * receives null when the query failed, was skipped, or has not finished.
     */
    private ViewCountEntity viewCountEntity=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_details);
        initView();
    }

    protected void initView() {
        //顶部布局
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.policy_detail_back);
        backLayout.setOnClickListener(this);

        RelativeLayout shareLayout = (RelativeLayout) findViewById(R.id.policy_detail_share);
        shareLayout.setOnClickListener(this);


        WebView mWebView = (WebView) findViewById(R.id.fragment_policy_webview);

        WebSettings settings = mWebView.getSettings();
        //Enable JavaScript
        settings.setJavaScriptEnabled(true);
        //allow the use of browser-like storage interfaces (the localStorage and sessionStorage objects).
        settings.setDomStorageEnabled(true);
        //This enables support for the file: scheme. With this enabled, the standard assets and resources directories can be accessed.
        settings.setAllowFileAccess(true);
        //Let JavaScript open windows automatically.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

//  This setting controls whether the layout width follows the size specified in the viewport tag of the page, or is fixed to the webview's width.
        settings.setUseWideViewPort(true);
        //This setting controls whether the WebView loads pages in overview mode (meaning it is zoomed out to fit the screen).
        settings.setLoadWithOverviewMode(true);

        //从上一个页面获取数据
        Bundle mBundle = getIntent().getExtras();
        policyEntity = (PolicyEntity) mBundle.getSerializable(PolicyEntity.class.getSimpleName());
        // Bundle.getInt returns 0 when there is no position extra, so in that case the -1 default
        // is replaced by 0.
        policyPosition = mBundle.getInt("position");

        // Without an entity the page stays blank and neither count request is sent, so
        // viewCountEntity stays null. Otherwise the increment task is started before the query;
        // under AsyncTask's default serial executor they run one after another, so the count query
        // is sent only after the increment request has returned.
        if (policyEntity == null) {
            return;
        }

        if (!TextUtils.isEmpty(policyEntity.linkurl)) {
            mWebView.loadUrl(policyEntity.linkurl);
        } else {
            mWebView.loadUrl("");
        }

        //文章浏览量自增1
        updateArticleViewCount();

        //查询文章浏览量
        queryCount();

    }


    /**
     * The back button and the back key both go through exitPage, so the result intent is set on
     * either exit.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.policy_detail_back:
                exitPage();
                break;
            case R.id.policy_detail_share:
                sharePop();
                break;
            default:
                break;
        }

    }


    /**
     * 分享
     */
    private void sharePop() {
        // The share title is the app name, a full-width bar and the article title; the content
        // wraps the title in a fixed invitation sentence; url and image come straight from the
        // entity.
        if (policyEntity == null) {
            return;
        }
        //弹出分享菜单
        ShareEntity shareEntity = new ShareEntity();

        StringBuilder mSB = new StringBuilder();
        //标题栏
        mSB.append(getString(R.string.app_name));
        mSB.append("｜");
        mSB.append(policyEntity.title);
        shareEntity.title = mSB.toString();
        // setLength(0) empties the builder so it can be reused for the content string.
        mSB.setLength(0);

        //分享内容
        mSB.append("我正在看【");
        mSB.append(policyEntity.title);
        mSB.append("】，");
        mSB.append("分享给你，一起看吧！~_~");
        shareEntity.content = mSB.toString();
        mSB.setLength(0);

        //分享url
        shareEntity.url = policyEntity.linkurl;

        shareEntity.sharetype = 4;
        //列表小图片url,为准备分享进行设置，
        shareEntity.imageurl = policyEntity.imageurl;

        // The popup is anchored to the window's decor view and centred with zero offsets.
        PopupWindowShare menuWindow = new PopupWindowShare(this, shareEntity, 2);
        //显示窗口
        menuWindow.showAtLocation(this.getWindow().getDecorView(),
                Gravity.CENTER, 0, 0); //设置layout在PopupWindow中显示的位置
    }

    private void queryCount() {


        // With no network the count is not queried and viewCountEntity keeps its current value.
        if (!FenriVelCommon.netWorkStatusCheck(this)) {
            //网络未响应
            return;
        }
        new AsyncTask<String, Void, String>() {
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... args) {
                String result = "";
                try {
                    // args[0] is the article id, turned into text by Long.toString at execute.
                    result = HttpClientHelper.queryNewsCountById(args[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "null";
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Failures and empty replies are ignored without any message, and the previous
                // viewCountEntity is kept.
                if (result.equals("null") || result.equals("")) {
                    return;
                }
                if (result != null && !TextUtils.isEmpty(result) && !result.equals("null")) {
                    try {
                        // fastjson maps the reply onto ViewCountEntity; a malformed reply is only
                        // printed, leaving viewCountEntity unchanged.
                        viewCountEntity = JSON.parseObject(result, ViewCountEntity.class);
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }
            }
        }.execute(Long.toString(policyEntity.articleid));
    }

    /**
     * 增加阅读量
     */
    public void updateArticleViewCount() {

        // No reply data is used: only the exact text success wrapped in double quotes, a JSON
        // string, counts as success. Anything else, including the "null" failure marker, is logged
        // at debug level and otherwise ignored.
        if (!FenriVelCommon.netWorkStatusCheck(this)) {
            return;
        }
        new AsyncTask<String, Void, String>() {
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... args) {
                String result = "";
                try {
                    // Reads policyEntity.articleid directly rather than args[0]; both hold the
                    // same id.
                    result = HttpClientHelper.updateArticleViewCount(Long.toString(policyEntity.articleid));
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "null";
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (!result.equals("\"success\"")) {
                    Log.d(TAG, "ActivityImageNewsDetails.updateArticleViewCount.result=" + result);
                }
            }
        }.execute(Long.toString(policyEntity.articleid));
    }

    /**
     * 监听返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key super is not called, so the default back handling is skipped; exitPage
        // has already set the result and finished the activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitPage();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends back the position received at start and the latest viewCountEntity, possibly null,
     * with RESULT_OK; setResult has to come before finish for the result to reach the opener.
     */
    private void exitPage() {
        Intent intent = new Intent();
        intent.putExtra("position", policyPosition);
        intent.putExtra("viewCountEntity", viewCountEntity);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }



}
