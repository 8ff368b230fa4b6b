/*
 * Shows one knowledge article in a WebView and reports back to the screen that opened it. The
 * KnowledgeEntity comes from the intent extras under its class's simple name, together with a list
 * "position". When the network check passes, opening the article starts two AsyncTasks keyed by
 * knowledgeid: one sends a view to the server, and the other fetches the article's count into
 * viewCountEntity. Leaving through either the back button or the back key goes through exitPage,
 * which returns the position and whatever count has arrived by then. The share button builds a
 * ShareEntity from the same article and shows the share popup.
 */
package com.fenrivel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseFragmentActivity;
import com.fenrivel.entity.KnowledgeEntity;
import com.fenrivel.entity.ShareEntity;
import com.fenrivel.entity.ViewCountEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.popupwindows.PopupWindowShare;
import com.fenrivel.util.FenriVelCommon;

public class ActivityKnowledgeDetails extends KEBaseFragmentActivity implements View.OnClickListener {
	public static String TAG = ActivityKnowledgeDetails.class.getSimpleName();

	private KnowledgeEntity knowledgeEntity;
	/**
	 * Read from the "position" extra and handed back unchanged in exitPage; getInt yields 0, not
	 * -1, when the extra is absent.
	 */
	private int knowledgePosition = -1;
	/**
	 * Stays null unless queryCount gets a non-empty response that parses, so the caller can
	 * receive a null count if it leaves early or has no network.
	 */
	private ViewCountEntity viewCountEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_details);
		initView();
	}

	protected void initView() {
		((RelativeLayout) this.findViewById(R.id.knowledge_detail_back)).setOnClickListener(this);
		((RelativeLayout) this.findViewById(R.id.knowledge_detail_share)).setOnClickListener(this);

		WebView webview = (WebView) this.findViewById(R.id.fragment_knowledge_webview);

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		Bundle args = getIntent().getExtras();
		knowledgeEntity = (KnowledgeEntity) args.getSerializable(KnowledgeEntity.class.getSimpleName());
		knowledgePosition = args.getInt("position");
		// Returning here skips both network tasks, which both read knowledgeEntity.knowledgeid.
		if (knowledgeEntity == null) {
			return;
		}
		if (!TextUtils.isEmpty(knowledgeEntity.linkurl)) {
			webview.loadUrl(knowledgeEntity.linkurl);
		} else {
			webview.loadUrl("");
		}
		updateArticleViewCount();
		queryCount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.knowledge_detail_back:
			exitPage();
			break;
		case R.id.knowledge_detail_share:
			sharePop();
			break;
		default:
			break;
		}
	}

	private void queryCount() {
		// Without a network the query is skipped silently and viewCountEntity keeps its current
		// value.
		boolean isNetOpen = FenriVelCommon.netWorkStatusCheck(this);
		if (!isNetOpen) {
			return;
		}
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String responseStr = "";
				try {
					// params[0] is the knowledgeid as a decimal string, supplied by the execute
					// call at the end of this method.
					responseStr = HttpClientHelper.queryKnowledgeCountById(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure becomes the literal "null", which onPostExecute then treats the
					// same as an empty response.
					responseStr = "null";
				}
				return responseStr;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// onPostExecute runs on the UI thread, so assigning the field here does not race
				// with exitPage; empty or "null" results leave the field unchanged.
				if (result.equals("null") || result.equals("") || result == null
						|| TextUtils.isEmpty(result) || result.equals("null")) {
					return;
				}
				try {
					viewCountEntity = JSON.parseObject(result, ViewCountEntity.class);
				} catch (Exception ex) {
					// A parse failure is only printed, and the field keeps its previous value.
					System.out.println(ex.getMessage());
					return;
				}
			}
		};
		task.execute(Long.toString(knowledgeEntity.knowledgeid));
	}

	public void updateArticleViewCount() {
		// 检查网络状况
		boolean isNetOpen = FenriVelCommon.netWorkStatusCheck(this);
		if (!isNetOpen) {
			return;
		}
		// 异步更新浏览次数
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String responseStr = "";
				try {
					// Reads the id from the outer activity's field rather than from params, though
					// both hold the same value.
					responseStr = HttpClientHelper.updateKnowledgeViewCount(Long
							.toString(ActivityKnowledgeDetails.this.knowledgeEntity.knowledgeid));
				} catch (Exception e) {
					e.printStackTrace();
					responseStr = "null";
				}
				return responseStr;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result.equals("\"success\"")) {
				}

			}
		};
		task.execute(Long.toString(knowledgeEntity.knowledgeid));
	}

	private void sharePop() {
		// With no article there is nothing to build the title, text or link from.
		if (knowledgeEntity == null) {
			return;
		}
		ShareEntity shareEntity = new ShareEntity();
		StringBuilder builder = new StringBuilder();
		// 标题
		builder.append(getString(R.string.app_name));
		builder.append("｜");
		builder.append(knowledgeEntity.title);
		// For example, an article titled "T" gives a title of the app name, then "｜", then "T".
		shareEntity.title = builder.toString();
		// 内容
		builder.setLength(0);
		builder.append("我正在看【").append(knowledgeEntity.title).append("】，").append("分享给你，一起看吧！~_~");
		shareEntity.content = builder.toString();
		// 链接 url
		shareEntity.url = knowledgeEntity.linkurl;
		shareEntity.sharetype = 4;
		// 分享图片 url
		shareEntity.imageurl = knowledgeEntity.imageurl;
		PopupWindowShare pws = new PopupWindowShare(this, shareEntity, 2);
		pws.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through exitPage so the result is set before the activity
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPage();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitPage() {
		Intent intent = new Intent();
		intent.putExtra("position", knowledgePosition);
		intent.putExtra("viewCountEntity", viewCountEntity);
		// setResult must come before finish for the caller to receive this intent.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The lifecycle overrides below only delegate to the superclass.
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
