/*
 * Lets a user set a new password, where the two entries must match before a request is sent.
 * TextWatchers on both fields keep the confirm button enabled only while both are non-empty, and
 * the keyboard action on the second field presses that button. setPwdFunc() compares the entries,
 * then registerFunc() checks the network and hands the userName extra and the MD5 helper's output
 * for the password to MyAsyncTask. The task disables the button while the request runs and maps
 * the reply codes "0", "1" and "99" to alerts. On "0" it closes both this screen and the
 * forget-password screen.
 */
package com.fenrivel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.MD5;
import com.fenrivel.util.FenriVelCommon;

/**
 * 重置密码界面
 */
public class ActivityResetPassword extends KEBaseActivity implements View.OnClickListener {

    /**
     * Enabled state is driven by checkEditEmpty() and by MyAsyncTask, which turns it off during a
     * request.
     */
    private Button mRegisterSuccessButton = null; // 确认按钮
    private EditText mPWDEditText1 = null; // 第一次输入密码的输入框
    private EditText mPWDEditText2 = null;// 第二次输入密码的输入框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initView();
    }

    // 控件初始化
    private void initView() {
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.activity_reset_password_back);
        rl_back.setOnClickListener(this);

        mPWDEditText1 = (EditText) findViewById(R.id.activity_reset_password_1);
        mPWDEditText2 = (EditText) findViewById(R.id.activity_reset_password_2);
        mRegisterSuccessButton = (Button) findViewById(R.id.activity_reset_success);
        mRegisterSuccessButton.setOnClickListener(this);
        mPWDEditText1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // IME_ACTION_NONE or a hardware Enter key moves focus to the second field; other
                // actions return false so the keyboard handles them normally.
                if (actionId == EditorInfo.IME_ACTION_NONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    mPWDEditText2.requestFocus();
                    // Places the cursor at the end of any text already in the second field.
                    mPWDEditText2.setSelection(getInputPassWord2().length());
                    return true;
                } else {
                    return false;
                }
            }
        });
        mPWDEditText2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Reusing onClick keeps the keyboard path identical to tapping the button, and
                    // the enabled check means empty fields never submit.
                    if (mRegisterSuccessButton.isEnabled()) {
                        onClick(mRegisterSuccessButton);
                    }
                    // The event is consumed even when the button is disabled, so Enter does
                    // nothing else here.
                    return true;
                } else {
                    return false;
                }
            }
        });
        mPWDEditText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit in either field; for example, clearing the first
                // field disables the button even if the second still has text.
                ActivityResetPassword.this.checkEditEmpty();
            }

        });
        mPWDEditText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ActivityResetPassword.this.checkEditEmpty();
            }

        });

    }

    // 检查编辑框是否为空
    private void checkEditEmpty() {
        // Emptiness is checked without trimming, so a field holding only spaces counts as filled.
        if ((!TextUtils.isEmpty(getInputPassWord2())) && (!TextUtils.isEmpty(getInputPassword1()))) {
            mRegisterSuccessButton.setEnabled(true);
        } else {
            mRegisterSuccessButton.setEnabled(false);
        }
    }

    // 点击事件监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_reset_password_back:
                this.finish();
                break;
            case R.id.activity_reset_success:
                setPwdFunc();
                break;
            default:
                break;
        }
    }

    // 获取用户输入的密码
    public String getInputPassword1() {
        return mPWDEditText1.getText().toString();
    }

    // 获取第二次用户输入的密码
    public String getInputPassWord2() {
        return mPWDEditText2.getText().toString();
    }

    // 判断两次输入的密码是否一致
    private void setPwdFunc() {
        // Exact, case-sensitive comparison; "abc" and "abc " differ and show the mismatch alert.
        if (getInputPassword1().equals(getInputPassWord2())) { //判断两次密码是否一致
            registerFunc();
        } else {
            FenriVelCommon.showAlert(this,
                    getResources().getString(
                            R.string.activity_register_password_different));
        }
    }

    // 修改密码请求
    private void registerFunc() {
        // Without a network the method returns before hashing or starting the task.
        if (!FenriVelCommon.netWorkStatusCheck(this)) {
            return;
        }

        // Only the MD5 helper's result for the first entry is sent; at this point it equals the
        // second entry.
        String pwd = MD5.encryptStrByMD5(getInputPassword1());
        MyAsyncTask ayAsyncTask = new MyAsyncTask();
        // Requires that this screen was started with a "userName" extra; getExtras() must not be
        // null here.
        ayAsyncTask.execute(getIntent().getExtras().getString("userName"),
                pwd);
    }

    /**
     * Despite its name it only toggles the confirm button.
     */
    public void enableLogin(boolean bEnable) {
        mRegisterSuccessButton.setEnabled(bEnable);
    }

    /**
     * 重置密码异步访问
     */
    class MyAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling before the request stops a second tap from starting a parallel reset.
            enableLogin(false);
        }

        @Override
        protected String doInBackground(String... params) {
            // 将传进来的参数取出，再做为参数传递给重置密码的接口
            String result = "";
            try {

                result = HttpClientHelper.resetPassword(params[0], params[1]);

            } catch (Exception e) {
                e.printStackTrace();
                // An exception yields the text "null", which matches no known code and falls
                // through to the generic failure alert.
                result = "null";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (ActivityResetPassword.this != null) {
                // Null or empty replies skip the code checks and show the generic failure alert.
                if (result != null && !TextUtils.isEmpty(result)) {
                    // "0" means success: the alert is shown, then the forget-password screen,
                    // reached through its static instance, is finished along with this one.
                    if (TextUtils.equals(result, "0")) {
                        FenriVelCommon
                                .showAlert(
                                        ActivityResetPassword.this,
                                        getResources().getString(
                                                R.string.activity_reset_psw_success));
                        // 成功后关闭上一个界面
                        if (ActivityForgetPsw.forgetPswInstance != null) {
                            ActivityForgetPsw.forgetPswInstance.finish();
                        }
                        ActivityResetPassword.this.finish();
                    } else if (TextUtils.equals(result, "1")) {
                        // 用户不存在
                        FenriVelCommon
                                .showAlert(
                                        ActivityResetPassword.this,
                                        getResources().getString(
                                                R.string.activity_reset_psw_nouser));
                    } else if (TextUtils.equals(result, "99")) {
                        // 其他错误
                        FenriVelCommon
                                .showAlert(
                                        ActivityResetPassword.this,
                                        getResources().getString(
                                                R.string.activity_reset_psw_other));

                    } else {
                        FenriVelCommon.showAlert(ActivityResetPassword.this,
                                getResources().getString(R.string.activity_reset_psw_failed));
                    }

                } else {
                    FenriVelCommon.showAlert(ActivityResetPassword.this,
                            getResources().getString(R.string.activity_reset_psw_failed));

                }
                // Runs after every outcome, including success where the activity is already
                // finishing, so a failed attempt can be retried.
                enableLogin(true);

            }
        }

    }
}
