/*
 * A waiting dialog whose message can be set before it is created. setContent keeps the text in
 * contentString because the TextView is found only in onCreate.
 */
package com.fenrivel.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.fenrivel.R;

public class WaitDialog extends Dialog {

	private TextView content;
	private Context mContext;

	private String contentString = "";

	public WaitDialog(Context context) {
		super(context, R.style.normal_dialog);
		this.mContext = context;
	}

	private void initWidget() {
		content = (TextView) findViewById(R.id.dialog_wait_content);
	}

	public void setContent(String str) {
		contentString = str;
		if (content != null) {
			content.setText(contentString);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wait);
		initWidget();
	}

	@Override
	public void show() {
		super.show();
		// super.show() runs onCreate on the first show, so content is bound before this line uses
		// it.
		content.setText(contentString);
	}

}
