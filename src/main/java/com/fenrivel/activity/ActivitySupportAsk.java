/*
 * Lets the signed-in user submit a new support question made of a title, a detail text and a type
 * chosen from a popup. typeSelect opens PopupWindowSupportType and, when it closes, copies the
 * chosen label and id into mType and mTypeId. commit checks the network and the three inputs, then
 * sends user id, type id, title and content through HttpClientHelper.addSupport on a background
 * thread. On a success reply it sets RESULT_OK and finishes, which hands the result back to the
 * caller that started it for a result.
 */
package com.fenrivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.popupwindows.PopupWindowSupportType;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

public class ActivitySupportAsk extends KEBaseActivity implements
        View.OnClickListener {

    private RelativeLayout mTypeRL = null;
    private TextView mType = null;
    private EditText mTitle = null;
    private EditText mContent = null;
    /**
     * Chosen type id; it stays -1 until the type popup is dismissed, and commit only proceeds once
     * the type label no longer equals the hint text.
     */
    private int mTypeId = -1;
    /**
     * Read once in onCreate from the logged-in author and sent as the first request parameter.
     */
    private int mUserId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_ask);

        mUserId = FenriVelApp.getAuthor().getUserId();
        initView();
    }

    private void initView() {
        RelativeLayout rl = (RelativeLayout) this
                .findViewById(R.id.activity_support_new_question_back);
        rl.setOnClickListener(this);
        mTitle = (EditText) this
                .findViewById(R.id.activity_support_new_question_question_title);
        mTypeRL = (RelativeLayout) this
                .findViewById(R.id.activity_support_new_question_selector_rl);
        mTypeRL.setOnClickListener(this);
        mContent = (EditText)this.findViewById(R.id.activity_support_new_question_edittext);
        mType = (TextView) this
                .findViewById(R.id.activity_support_new_question_type);
        Button b = (Button) this
                .findViewById(R.id.activity_support_new_question_commit);
        b.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_support_new_question_back:
            this.finish();
            break;
        case R.id.activity_support_new_question_commit:
            commit();
            break;
        case R.id.activity_support_new_question_selector_rl:
            typeSelect();
            break;

        default:
            break;
        }
    }

    private void commit() {
        // Stops before any validation when the network check fails.
        if (!FenriVelCommon.netWorkStatusCheck(this))
            return;
        // Checks run in the order title, content, type, and only the first missing one is
        // reported; whitespace-only text passes, because isEmpty only tests for null or zero
        // length.
        if (TextUtils.isEmpty(mTitle.getText().toString())) {
            FenriVelCommon
                    .showAlert(
                            this,
                            getResources().getString(
                                    R.string.activity_support_new_question_question_title_tip));
            return;
        } else if (TextUtils.isEmpty(mContent.getText().toString())) {
            FenriVelCommon
                    .showAlert(
                            this,
                            getResources().getString(
                                    R.string.activity_support_new_question_question_detail_tip));
            return;
        } else if (TextUtils.equals(mType.getText().toString(),
                getString(R.string.activity_repairs_request_type_hint))) {
            // A type label still equal to the hint string means no type was picked in the popup.
            FenriVelCommon
                    .showAlert(
                            this,
                            getResources().getString(
                                    R.string.activity_support_new_question_question_type_tip));

            return;
        }

        // Parameters are passed as strings in the order addSupport takes them: user id, type id,
        // title, content.
        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                // The literal "null" is returned when the request throws; it fails the success
                // check below, so the user sees the failure toast.
                String result = "null";
                try {
                    result = HttpClientHelper.addSupport(params[0], params[1],
                            params[2], params[3]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (ActivitySupportAsk.this == null) {
                    return;
                }
                // Only the exact reply "success" including its surrounding double quotes counts as
                // success; any other text, including an empty reply, is treated as a failure.
                if (result == null || TextUtils.isEmpty(result)
                        || !result.equals("\"success\"")) {
                    FenriVelCommon.showToast(ActivitySupportAsk.this,
                            getString(R.string.activity_request_commit_failed),
                            0);
                } else {
                    FenriVelCommon.showToast(ActivitySupportAsk.this,
                            getString(R.string.activity_request_commit_success),
                            0);
                    Intent intent = new Intent();
                    // RESULT_OK with an empty intent tells the caller a question was added; the
                    // failure path leaves the activity open so the form can be sent again.
                    setResult(Activity.RESULT_OK, intent);
                    ActivitySupportAsk.this.finish();
                }
            }

        }.execute(new String[] { Integer.toString(mUserId),
                Integer.toString(mTypeId), mTitle.getText().toString(),
                mContent.getText().toString() });
    }

    private void typeSelect() {
        // Opening the type list also requires the network check to pass.
        if (!FenriVelCommon.netWorkStatusCheck(this))
            return;
        // Passes the current label and id into the popup; the choice is read back only in
        // onDismiss, so whatever the popup holds when it closes overwrites both fields, even if
        // unchanged.
        final PopupWindowSupportType mPopupWindowSupportType = new PopupWindowSupportType(
                ActivitySupportAsk.this, mType.getText().toString(), mTypeId);
        mPopupWindowSupportType.showAtLocation(this.getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
        mPopupWindowSupportType
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                        mType.setText(mPopupWindowSupportType.mSupportResult);
                        mTypeId = mPopupWindowSupportType.mSupportTypeId;
                    }
                });
    }
}
