/*
 * Location tool screen that shows a stored longitude, latitude and address, and can share them as
 * text. The commit button copies the three values from preferences, which are written elsewhere,
 * into the TextViews. Sharing reads the TextViews, not the preferences, so it shows an alert until
 * a commit has filled them. The update button starts hidden and appears after a successful commit
 * only for a logged-in user who is not "demo" and whose bindUserType is 30. That button opens a
 * popup with the displayed values.
 */
package com.fenrivel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.entity.ShareEntity;
import com.fenrivel.popupwindows.PopupUpdateSubstLocation;
import com.fenrivel.util.PreferencesUtils;
import com.fenrivel.util.ShareManager;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

public class ActivityLocationTool extends KEBaseActivity implements View.OnClickListener {

    public static String TAG = ActivityLocationTool.class.getSimpleName();

    private TextView mLongitude, mLatitude, mAddress, mShareTip;
    private Button mUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_tool);
        initView();
    }

    protected void initView() {
        findViewById(R.id.activity_location_tool_back).setOnClickListener(this);
        findViewById(R.id.activity_location_tool_share).setOnClickListener(this);
        findViewById(R.id.activity_location_tool_commit).setOnClickListener(this);
        mLongitude = (TextView) findViewById(R.id.activity_location_tool_longitude);
        mLatitude = (TextView) findViewById(R.id.activity_location_tool_latitude);
        mAddress = (TextView) findViewById(R.id.activity_location_tool_address);
        mShareTip = (TextView) findViewById(R.id.activity_location_tool_share_tip);
        mUpdate = (Button) findViewById(R.id.activity_location_tool_update);
        mUpdate.setOnClickListener(this);
        // Hidden until getInfo decides the current user may update; once shown, nothing here hides
        // it again.
        mUpdate.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_location_tool_back:
                this.finish();
                break;
            case R.id.activity_location_tool_commit:
                getInfo();
                break;
            case R.id.activity_location_tool_share:
                shareInfo();
                break;
            case R.id.activity_location_tool_update:
                updateLocation();
                break;
            default:
                break;
        }
    }

    private void shareInfo() {
        // Checks the displayed text, so a share before any successful getInfo always lands in the
        // alert branch.
        if (TextUtils.isEmpty(mLongitude.getText().toString()) || TextUtils.isEmpty(mLatitude.getText().toString()) || TextUtils
                .isEmpty(mAddress.getText().toString())) {
            FenriVelCommon.showAlert(this,
                    getResources().getString(R.string.activity_location_tool_current_location_error));
        } else {
            StringBuilder sb = new StringBuilder();
            // With longitude "1", latitude "2" and address "A", this builds four lines: the
            // heading, then "经度:1", "纬度:2" and "地址:A".
            sb.append("我当前的位置信息").append("\n");
            sb.append("经度:").append(mLongitude.getText().toString()).append("\n");
            sb.append("纬度:").append(mLatitude.getText().toString()).append("\n");
            sb.append("地址:").append(mAddress.getText().toString());
            String content = sb.toString();

            ShareEntity shareEntity = new ShareEntity();
            shareEntity.title = getString(R.string.app_name);
            shareEntity.content = content;
            // The ShareEntity only groups title and content, which are sent as one string: "<app
            // name> | " followed by the four lines.
            ShareManager.shareText(this, shareEntity.title + " | " + shareEntity.content,
                    getString(R.string.app_name));
        }
    }

    private void getInfo() {
        // The keys must match exactly the ones under which the location was saved; a missing key
        // gives "", which the check below rejects.
        String longitude = PreferencesUtils.getString(this, "Lontitude", "");
        String latitude = PreferencesUtils.getString(this, "Lantitude", "");
        String address = PreferencesUtils.getString(this, "Address", "");

        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude) || TextUtils.isEmpty(address)) {
            FenriVelCommon.showAlert(this, getResources().getString(R.string.activity_location_tool_current_location_error));
        } else {
            if (TextUtils.equals("", longitude) || TextUtils.equals("", latitude) || TextUtils.equals("", address)) {
                FenriVelCommon.showAlert(this,
                        getResources().getString(R.string.activity_location_tool_current_location_error));
            } else {
                mLongitude.setText(longitude);
                mLatitude.setText(latitude);
                mAddress.setText(address);
                // The share tip appears together with the values, once sharing can succeed.
                mShareTip.setVisibility(View.VISIBLE);

                // A user who is not logged in sees the values but never gets the update button.
                if (FenriVelApp.getIsLogin()) {
                    // The "demo" bind account never sees the update button, whatever its type.
                    if (TextUtils.equals(FenriVelApp.getAuthor().getBindUserName(), "demo")) {
                        return;
                    }
                    // Only bindUserType 30 gets through to show the button.
                    if (FenriVelApp.getAuthor().bindUserType != 30) {
                        return;
                    }
                    mUpdate.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void updateLocation() {
        // The popup receives the values as currently displayed, which getInfo set from
        // preferences.
        PopupUpdateSubstLocation p = new PopupUpdateSubstLocation(this,
                mLongitude.getText().toString(),
                mLatitude.getText().toString(),
                mAddress.getText().toString());
        p.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        p.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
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
