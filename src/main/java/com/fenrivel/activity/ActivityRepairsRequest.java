/*
 * Collects a repair request: the user picks a fault type from a popup and types a description,
 * then the form is posted to the server in the background. mFaultId and mType are shared between
 * the popup's dismiss callback and commit(), and -1 means no fault type has been picked yet, which
 * commit() rejects. Submission checks the network, then the fault type, then the description, and
 * only then starts the request. A reply equal to the quoted string "success" sets RESULT_OK and
 * closes the screen; any other reply shows a failure toast and keeps the form open.
 */
package com.fenrivel.activity;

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
import android.widget.Toast;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.popupwindows.PopupWindowFaultSelect;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

/**
 * 申请报修
 */
public class ActivityRepairsRequest extends KEBaseActivity implements View.OnClickListener {

    public static String TAG = ActivityRepairsRequest.class.getSimpleName();

    //故障类型代号
    private int mFaultId = -1;
    //具体故障
    private TextView mType;
    //具体故障描述
    private EditText mFaultContent;
    //当前用户id
    private int mUserId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repairs_request);

        initView();

    }

    protected void initView() {

        // The user id is read once here and reused for every submission, while the bound user id
        // is read fresh at each commit.
        mUserId = FenriVelApp.getAuthor().getUserId();
        RelativeLayout back = (RelativeLayout) findViewById(R.id.activity_repairs_request_back);
        back.setOnClickListener(this);

        RelativeLayout typeSelect = (RelativeLayout) findViewById(R.id.activity_repairs_request_selector_rl);
        typeSelect.setOnClickListener(this);

        Button commit = (Button) findViewById(R.id.activity_repairs_request_commit);
        commit.setOnClickListener(this);

        //具体故障
        mType = (TextView) findViewById(R.id.activity_repairs_request_type_select);
        //具体故障描述
        mFaultContent = (EditText) findViewById(R.id.activity_repairs_request_edittext);


    }

    @Override
    public void onClick(View v) {
        // Back closes without setting a result, so the launching screen only receives RESULT_OK
        // after a successful commit.
        switch (v.getId()) {
            case R.id.activity_repairs_request_back:
                finish();
                break;
            case R.id.activity_repairs_request_selector_rl:
                typeSelect();
                break;
            case R.id.activity_repairs_request_commit:
                commit();
                break;
            default:
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //提交
    private void commit() {

        //判断网络是否可用
        if (!FenriVelCommon.netWorkStatusCheck(ActivityRepairsRequest.this)) {
            return;
        }

        // The value stays -1 until the popup hands back a non-negative id, so this blocks
        // submission before any type has been chosen.
        if (mFaultId < 0) {
            FenriVelCommon.showAlert(ActivityRepairsRequest.this, getResources().getString(R.string.activity_repairs_request_commit_tip_type));
            return;
        } else if (TextUtils.isEmpty(mFaultContent.getText().toString())) {
            FenriVelCommon.showAlert(ActivityRepairsRequest.this, getResources().getString(R.string.activity_repairs_request_commit_tip_content));
            return;
        } else {


            new AsyncTask<String, Void, String>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params) {
                    String result = "";
                    try {

                        // Arguments arrive in execute() order: user id, fault id, description,
                        // bound user id, all as strings.
                        result = HttpClientHelper.addRepairApplication(params[0], params[1], params[2], params[3]);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // On any exception the literal text "null" is returned, which never
                        // matches the success reply and so ends in the failure toast.
                        result = "null";
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (ActivityRepairsRequest.this != null) {

                        // The reply must equal success wrapped in double quotes, as a JSON-encoded
                        // string would be; an unquoted success counts as failure.
                        if (result != null && !TextUtils.isEmpty(result) && result.equals("\"success\"")) {
                            FenriVelCommon.showToast(ActivityRepairsRequest.this, ActivityRepairsRequest.this.getString(R.string.activity_request_commit_success), Toast.LENGTH_SHORT);
                            // RESULT_OK is set before finish() so the launching screen receives
                            // it.
                            ActivityRepairsRequest.this.setResult(RESULT_OK);
                            ActivityRepairsRequest.this.finish();
                        } else {
                            FenriVelCommon.showToast(ActivityRepairsRequest.this, ActivityRepairsRequest.this.getString(R.string.activity_request_commit_failed), Toast.LENGTH_SHORT);
                        }
                    }
                }


            }.execute(Integer.toString(mUserId), Integer.toString(mFaultId), mFaultContent.getText().toString(), Integer
                    .toString(FenriVelApp.getAuthor().getBindUserId()));
        }

    }

    //选择故障类型
    private void typeSelect() {
        //判断网络是否可用
        if (!FenriVelCommon.netWorkStatusCheck(ActivityRepairsRequest.this)) {
            return;
        }
        // The popup receives the current label and id, so reopening it passes the earlier choice
        // back in.
        PopupWindowFaultSelect mPopupWindowFaultSelect = new PopupWindowFaultSelect(this, mType.getText().toString(), mFaultId);
        mPopupWindowFaultSelect.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        mPopupWindowFaultSelect.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Label and id are copied on every dismiss, however the popup was closed, so both
                // follow the popup's last field values.
                mType.setText(mPopupWindowFaultSelect.mFaultResult);
                mFaultId = mPopupWindowFaultSelect.mFaultId;

            }
        });
    }
}
