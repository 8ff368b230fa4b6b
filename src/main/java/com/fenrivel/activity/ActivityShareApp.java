/*
 * Share screen for the app: each share target sends the same text through ShareManager, built once
 * in initView() from two string resources and a download link. The moments target also attaches a
 * QR image prepared by FenriVelCommon.initShareQr() under the external storage path. On API 23 and
 * later it first passes a storage permission check, with request code 101, before
 * shareWechatMoments() runs. The back button just finishes.
 */
package com.fenrivel.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.util.ShareManager;
import com.fenrivel.util.FenriVelCommon;

import java.io.File;

public class ActivityShareApp extends KEBaseActivity implements View.OnClickListener {

    /**
     * Filled in initView(), so every share target sends identical text.
     */
    String shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);

        initView();
    }

    private void initView() {
        RelativeLayout back = (RelativeLayout) findViewById(R.id.activity_share_app_back);
        back.setOnClickListener(this);

        LinearLayout weixin = (LinearLayout) findViewById(R.id.activity_share_wechat_share);
        weixin.setOnClickListener(this);

        LinearLayout weixinmoments = (LinearLayout) findViewById(R.id.activity_share_wechatmoments_share);
        weixinmoments.setOnClickListener(this);

        LinearLayout qqShare = (LinearLayout) findViewById(R.id.activity_share_qq_share);
        qqShare.setOnClickListener(this);

        LinearLayout shortMessageShare = (LinearLayout) findViewById(R.id.activity_share_shortmessage);
        shortMessageShare.setOnClickListener(this);

        LinearLayout qzone = (LinearLayout) findViewById(R.id.activity_share_qzone);
        qzone.setOnClickListener(this);

        LinearLayout email = (LinearLayout) findViewById(R.id.activity_share_email);
        email.setOnClickListener(this);

        shareText = getString(R.string.share_app_title) + "\n" + getString(R.string.share_app_content)
                + "http://a.app.qq.com/o/simple.jsp?pkgname=com.fenrivel";

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_share_app_back:
                finish();
                break;
            case R.id.activity_share_wechat_share:
                ShareManager.shareTextByWeiXin(ActivityShareApp.this, shareText);
                break;
            case R.id.activity_share_wechatmoments_share:
                // Runtime permissions apply only above LOLLIPOP_MR1, meaning API 23 and later;
                // older devices share straight away.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (FenriVelCommon.obtainReadAndWritePermission(ActivityShareApp.this)) {
                        // The "readAndWrite" flag is stored as true after the first permission
                        // result, so once a request has been made, later taps show the toast
                        // instead of asking again.
                        if (FenriVelCommon.getShowPermission(ActivityShareApp.this, "readAndWrite")) {
                            //显示没权限  无法做的提示
                            FenriVelCommon.showToast(ActivityShareApp.this, "您未授予存储权限，无法将读取分享内容并保存，若使用请先授权", Toast.LENGTH_SHORT);
                        } else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
                        }
                    } else {
                        shareWechatMoments();
                    }
                } else {
                    shareWechatMoments();
                }

                break;
            case R.id.activity_share_qq_share:
                ShareManager.shareTextByQQ(ActivityShareApp.this, shareText);
                break;
            case R.id.activity_share_qzone:

                break;
            case R.id.activity_share_email:
                ShareManager.shareTextByMail(ActivityShareApp.this, shareText, getString(R.string.app_name));
                break;
            case R.id.activity_share_shortmessage:
                ShareManager.shareTextByMsg(ActivityShareApp.this, shareText);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 must match the request code passed to requestPermissions in onClick.
        if (requestCode == 101) {
            // Recorded whatever the answer, which is what routes later taps to the toast.
            FenriVelCommon.setShowPermission(ActivityShareApp.this, "readAndWrite", true);
            boolean ret;
            // 请求被中断时结果数组可能为空
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ret = true;
            } else {
                ret = false;
            }
            if (ret) {
                shareWechatMoments();
            } else {
                FenriVelCommon.showToast(ActivityShareApp.this, "您未授权存储权限，无法使用该功能", Toast.LENGTH_SHORT);
            }
        }
    }

    private void shareWechatMoments() {
        // Runs before the file under getSDPath() at FenriVel/Image/share_qr.png is referenced, and
        // the share then attaches that file.
        FenriVelCommon.initShareQr();
        File file = new File(FenriVelCommon.getSDPath() + "/FenriVel/Image/share_qr.png");
        Uri imgUri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            imgUri = FileProvider.getUriForFile(ActivityShareApp.this, "com.fenrivel.fileprovider", file);
        } else {
            imgUri = Uri.fromFile(file);
        }
        ShareManager.shareTextAndImgByWM(ActivityShareApp.this, shareText, imgUri);
    }
}
