/*
 * Runs the SMS check that comes before account cancellation. The screen shows the user name masked
 * as a phone number. Tapping the code label starts a 60-second countdown and requests a code with
 * GetMsgAsyncTask. When the input reaches six characters, CheckMsgAsyncTask verifies the code, and
 * only a reply of "0" enables the next button, which opens CancellationActivity. The countdown,
 * the label, the input and the next button are fields shared by the click handler, the timer and
 * both tasks, and each can change their state.
 */
package com.fenrivel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

/**
 * The activity is its own click listener for the back area, the code label and the next button,
 * and onClick tells them apart by view id.
 */
public class CancellationCheckActivity extends KEBaseActivity implements View.OnClickListener {
    TextView getCodeTV;

    Button nextBtn;

    EditText codeET;

    /**
     * A single timer is started by sendDeleteMsg and cancelled by a failed send, a successful
     * check or onDestroy. With 60000 ms and a 1000 ms interval, the label counts down from about
     * 60s before onFinish restores it.
     */
    TimeCount timeCount = new TimeCount(60000, 1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancellation_check);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_cancellation_check_back:
                this.finish();
                break;
            case R.id.cancellation_check_get_code_tv:
                sendDeleteMsg();
                break;
            // The activity finishes after starting CancellationActivity, so pressing back there
            // does not return to this check. CheckMsgAsyncTask enables this button only on a reply
            // of "0".
            case R.id.cancellation_check_next_btn:
                Intent i = new Intent();
                i.setClass(this, CancellationActivity.class);
                startActivity(i);
                this.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any further onTick or onFinish calls from touching the label once the
        // activity is destroyed.
        timeCount.cancel();
        super.onDestroy();
    }

    private void initView() {
        // 返回
        RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_cancellation_check_back);
        mRelativeLayout.setOnClickListener(this);

        final TextView userNameTV = (TextView) findViewById(R.id.cancellation_check_tv);
        // Shows chars 0-2 and 7-10 of the user name around a mask, so "13812345678" becomes "+86
        // 138****5678". A name shorter than 11 characters throws here.
        userNameTV.setText("+86 " + FenriVelApp.getAuthor().getUserName().substring(0, 3) + "****"
                + FenriVelApp.getAuthor().getUserName().substring(7, 11));

        codeET = (EditText) findViewById(R.id.cancellation_check_et);
        codeET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check runs on every edit that leaves exactly six characters, so deleting and
                // retyping one digit sends a new request. Shorter or longer text sends nothing.
                if (!TextUtils.isEmpty(s.toString())) {
                    if (s.length() == 6) {
                        checkDeleteMsg();
                    }
                }
            }
        });

        getCodeTV = (TextView) findViewById(R.id.cancellation_check_get_code_tv);
        getCodeTV.setOnClickListener(this);

        nextBtn = (Button) findViewById(R.id.cancellation_check_next_btn);
        nextBtn.setOnClickListener(this);
    }

    private void checkDeleteMsg() {
        // When netWorkStatusCheck returns false, no request is made.
        if (!FenriVelCommon.netWorkStatusCheck(this)) {
            return;
        }

        // The task receives the user name as params[0] and the typed code as params[1].
        new CheckMsgAsyncTask().execute(FenriVelApp.getAuthor().getUserName(), String.valueOf(codeET.getText()));
    }

    private void sendDeleteMsg() {
        if (!FenriVelCommon.netWorkStatusCheck(this)) {
            return;
        }

        // The countdown starts before the reply arrives, so the label is locked at once.
        // GetMsgAsyncTask unlocks it only if the send fails.
        codeET.setEnabled(true);
        timeCount.start();
        new GetMsgAsyncTask().execute(FenriVelApp.getAuthor().getUserName());
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The label is disabled again on every tick, so a failed send cancels the countdown
            // before re-enabling it.
            getCodeTV.setClickable(false);
            getCodeTV.setEnabled(false);
            getCodeTV.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            getCodeTV.setText("重新发送");
            getCodeTV.setEnabled(true);
            getCodeTV.setClickable(true);
        }
    }

    class GetMsgAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // An exception is turned into the string "null", so onPostExecute treats it the
                // same as an empty reply.
                result = HttpClientHelper.registerGetSMS(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                result = "null";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Context context = CancellationCheckActivity.this;
            // Only failure is handled here. On any other reply the countdown keeps running until
            // it finishes.
            if (result.equals("null") || result.equals("")) {
                FenriVelCommon.showToast(context, "发送失败", Toast.LENGTH_SHORT);
                timeCount.cancel();
                getCodeTV.setText("重新发送");
                getCodeTV.setEnabled(true);
                getCodeTV.setClickable(true);
            }
        }
    }

    class CheckMsgAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button is disabled while each check runs, so an earlier success cannot be used
            // while a new code is being verified.
            nextBtn.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = HttpClientHelper.registerCheck(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                result = "null";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Context context = CancellationCheckActivity.this;
            // An empty or "null" result leaves the button disabled, as onPreExecute set it.
            if (result.equals("null") || result.equals("")) {
                FenriVelCommon.showToast(context, "验证失败", Toast.LENGTH_SHORT);
                nextBtn.setEnabled(false);

            } else {
                // Cancelling the timer means onFinish never runs, so the label keeps this text and
                // stays disabled from the last tick. Replies other than "0", "1" and "2" change
                // nothing, and the button stays disabled.
                if (TextUtils.equals(result, "0")) {
                    getCodeTV.setText("验证成功");
                    nextBtn.setEnabled(true);
                    timeCount.cancel();
                } else if (TextUtils.equals(result, "1")) {
                    nextBtn.setEnabled(false);
                    FenriVelCommon.showAlert(context, getResources().getString(R.string.activity_register_register_expire));
                } else if (TextUtils.equals(result, "2")) {
                    nextBtn.setEnabled(false);
                    FenriVelCommon.showAlert(context, getResources().getString(R.string.activity_register_register_error));
                }
            }
        }
    }
}
