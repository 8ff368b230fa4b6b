/*
 * Settings screen: shows the installed version name, runs update checks, toggles push messages and
 * animated backgrounds, and opens logout confirmation and the weather background preview. The push
 * and animation switches read their starting state from FenriVelApp and write changes back there,
 * and push is also resumed or stopped through JPushInterface. An update check runs
 * checkVersionTask, which fetches version info, parses it with fastjson into mAppVersionInfo and
 * calls checkNewVersion() to compare version codes. A static settingsInstance exposes the live
 * screen, and isCheckingVersion allows only one check in flight at a time.
 */
package com.fenrivel.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.entity.AppVersionEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.weather.activity.ScenePreviewActivity;

/**
 * 设置页面
 */
public class ActivitySettings extends KEBaseActivity implements View.OnClickListener {
    public static String TAG = ActivitySettings.class.getSimpleName();
    // 页面的实列
    public static ActivitySettings settingsInstance = null;
    private boolean isCheckingVersion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Set on every create and cleared in onDestroy.
        settingsInstance = ActivitySettings.this;
        isCheckingVersion = false;
        initView();

    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points at this instance, so destroying an older screen does not
        // wipe the reference to a newer one.
        if (settingsInstance == this) {
            settingsInstance = null;
        }
        super.onDestroy();
    }

    protected void initView() {
        // 返回
        RelativeLayout activitySettingBackButton = (RelativeLayout) findViewById(R.id.activity_settings_back);
        activitySettingBackButton.setOnClickListener(this);
        // 注销
        Button logout = (Button) findViewById(R.id.setting_cancellation_btn);
        logout.setOnClickListener(this);
        // Logout is offered only when logged in; visibility is set once here and is not refreshed
        // on resume.
        if (FenriVelApp.getIsLogin()) {
            logout.setVisibility(View.VISIBLE);
        } else {
            logout.setVisibility(View.GONE);
        }

        fillVersion(getNowLocalVersion());
        // 检查更新
        findViewById(R.id.activity_setting_updateversion_rl).setOnClickListener(this);

        // 推送开关
        ToggleButton pushBtn = (ToggleButton) findViewById(R.id.activity_setting_pushmsg_switch);
        // State is set before the listener is attached, so this initial setChecked triggers no
        // push calls.
        pushBtn.setChecked(FenriVelApp.isMessagePull());
        pushBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores changes that already match the stored setting, so the push service is
                // only toggled on a real change.
                if (isChecked == FenriVelApp.isMessagePull()) {
                    return;
                }
                if (isChecked) {
                    JPushInterface.resumePush(ActivitySettings.this);
                } else {
                    JPushInterface.stopPush(ActivitySettings.this);
                }
                // Stored after the push call so the saved flag follows the new state.
                FenriVelApp.setMessagePull(isChecked);
            }
        });

        // 动画开关
        ToggleButton cartoonBtn = (ToggleButton) findViewById(R.id.appsetting_cartoonbg_switch);
        cartoonBtn.setChecked(FenriVelApp.isAnimation(ActivitySettings.this));
        cartoonBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
                FenriVelApp.setAnimation(ActivitySettings.this, isCheck);
            }
        });

        // 天气背景预览
        findViewById(R.id.activity_setting_weatherbg_preview).setOnClickListener(this);

    }

    public void fillVersion(String version) {
        // 填充当前版本
        TextView curVersionView = (TextView) findViewById(R.id.activity_setting_curversion);
        // An empty name from getNowLocalVersion() shows as "(当前版本:)".
        curVersionView.setText("(当前版本:" + version + ")");
    }

    // 得到当前版本
    public String getNowLocalVersion() {
        // Stays empty if the package lookup fails.
        String version = "";
        try {
            PackageInfo pInfo = this.getApplicationContext().getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public int getNowLocalVersionCode() {
        // Stays 0 on lookup failure, so any positive server code would then lead to the update
        // prompt.
        int version = 0;
        try {
            PackageInfo pInfo = this.getApplicationContext().getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 检查新版本异步访问
     */
    class checkVersionTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Set on the UI thread before the fetch; onClick skips new checks while it is true.
            isCheckingVersion = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {

                result = HttpClientHelper.getNewVersion();

            } catch (Exception e) {
                e.printStackTrace();
                // On error the text "failed" goes on to the parser; if parsing throws, the catch
                // below shows the failure alert.
                result = "failed";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleared before parsing so a parse failure still allows another check.
            isCheckingVersion = false;
            // An empty reply ends the check silently, with no alert.
            if (result != null && !result.equals("") && ActivitySettings.this != null) {
                try {
                    // 把后台返回的json(result)字符串解析成AppVersionEntity对象
                    mAppVersionInfo = JSON.parseObject(result, AppVersionEntity.class);
                    checkNewVersion();

                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.print(e.getStackTrace());
                    FenriVelCommon.showAlert(ActivitySettings.this, "检查更新失败");
                }
            }
        }
    }

    // 存放最新版本的对象
    public AppVersionEntity mAppVersionInfo = null;

    // 检查更新
    public void checkNewVersion() {
        if (mAppVersionInfo == null) {
            return;
        }
        int verCode = getNowLocalVersionCode();
        int newCode;
        try {
            // If reading vercode throws, the check stops without any message.
            newCode = mAppVersionInfo.getVercode();
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        // 自己的版本号小于后台
        if (verCode < newCode) {
            // 弹出提示框
            FenriVelCommon.showAppUpdate(this, mAppVersionInfo, verCode);

        } else {
            FenriVelCommon.showAlert(this, getResources().getString(R.string.appversion_isnew));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // 返回
            case R.id.activity_settings_back:
                finish();
                break;
            // 注销
            case R.id.setting_cancellation_btn: {
                intent = new Intent();
                intent.setClass(this, CancellationCheckActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.activity_setting_updateversion_rl:
                // Taps during a running check are ignored.
                if (!isCheckingVersion) {
                    new checkVersionTask().execute();
                }
                break;
            case R.id.activity_setting_weatherbg_preview:
                intent = new Intent();
                intent.setClass(this, ScenePreviewActivity.class);
                startActivity(intent);
            default:
                break;
        }
    }

}
