/*
 * Shows one of two fixed texts, a title and a body from string resources, chosen by the intent's
 * activityType extra; the back view finishes the screen.
 */
package com.fenrivel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;

/**
 * 协议页。"activityType" 为 1 时显示账号注销协议，否则（默认）显示用户协议。
 */
public class ActivityProtocol extends KEBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		initView();
	}

	private void initView() {
		findViewById(R.id.activity_protocol_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.activity_protocol_title);
		TextView content = (TextView) findViewById(R.id.activity_protocol_content);
		// A missing extra reads as 0, so any launch without activityType, or with any value other
		// than 1, gets the user agreement.
		if (getIntent().getIntExtra("activityType", 0) == 1) {
			title.setText(R.string.protocol_cancellation_title);
			content.setText(R.string.protocol_cancellation_content);
		} else {
			title.setText(R.string.protocol_user_title);
			content.setText(R.string.protocol_user_content);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_protocol_back:
			finish();
			break;
		default:
			break;
		}
	}

}
