/*
 * Shows a full-screen update popup with the server's version notes and lets the user ignore the
 * update or download a new APK. Pressing update starts a DownloadThread, which picks a target
 * path, deletes any old file there and downloads through HttpClientHelper with a callback.
 * Progress percentages travel through mProgressHandler to setProgress. A finished file is
 * installed only when isSignedAsThisApp finds the same package name and signature set as the
 * running app. Ignoring either records the server version code as ignored or, for a forced update,
 * kills the process.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivel.R;
import com.fenrivel.entity.AppVersionEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelAnimationUtil;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 程序版本升级
 */
public class PopupAPPUpdate extends PopupWindow implements
		View.OnClickListener {

	private Activity mContext;
	private View mView;
	private ProgressBar mProgress;
	private TextView mPercent;
	private LinearLayout mInfoLL;
	private LinearLayout mProgressLL;
	private AppVersionEntity mAppVersionEntity;
	/**
	 * Version code of the installed app, compared with the server's code when the ignore button
	 * decides whether the process must end.
	 */
	private int mLocalVersionCode;

	public PopupAPPUpdate(Activity context,AppVersionEntity appVersionEntity,int localVersionCode) {
		super(context);
		this.mContext = context;
		this.mAppVersionEntity = appVersionEntity;
		this.mLocalVersionCode = localVersionCode;
		LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popup_app_update, null);
		int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(mView);
		setWidth(w);
		setHeight(h);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(null);
		initView();
	}

	public void initView() {
		mView.setFocusable(true);
		mView.setFocusableInTouchMode(true);
		Button btnConfirm = (Button) mView.findViewById(R.id.update_btn);
		btnConfirm.setOnClickListener(this);
		Button btnIgnore = (Button) mView.findViewById(R.id.ignore_btn);
		btnIgnore.setOnClickListener(this);
		mProgress = (ProgressBar) mView.findViewById(R.id.update_progress);
		mPercent = (TextView) mView.findViewById(R.id.update_downloadpercent);
		
		mProgressLL = (LinearLayout)mView.findViewById(R.id.update_progress_ll);
		mInfoLL = (LinearLayout)mView.findViewById(R.id.update_info_ll);
		
		String versionMsg = mAppVersionEntity.getVerinfo();
		// Server text carries line breaks as the two characters backslash and n, and they become
		// real newlines here, so "a\nb" as sent shows on two lines.
		versionMsg = versionMsg.replace("\\n", "\n");
		TextView versionMsgTV =(TextView)mView.findViewById(R.id.update_message_tv);
		versionMsgTV.setText(versionMsg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ignore_btn:

			// A forced update (force flag 1) whose server code is at least the local one cannot be
			// skipped, so location services are stopped and the own process is killed.
			if (mAppVersionEntity.getForce_flag()==1&&mAppVersionEntity.getVercode()>=mLocalVersionCode){
				FenriVelApp.onLocationDestory();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			// For an optional update the server version code is stored as ignored before the popup
			// closes.
			FenriVelApp.setIgnoreUpdateVersion(mAppVersionEntity.getVercode());
			dismiss();
			break;

		case R.id.update_btn:
			// The download runs on its own thread while the info panel slides out and the progress
			// panel slides in, and visibility is switched at once with the animations only
			// decorating it.
			new Thread(new DownloadThread()).start();
			mInfoLL.setAnimation(FenriVelAnimationUtil.moveToViewRight(300));
			mProgressLL.setAnimation(FenriVelAnimationUtil.moveToViewLocation(500));
			mProgressLL.setVisibility(View.VISIBLE);
			mInfoLL.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * 下载APK文件用
	 */
	private class DownloadThread implements Runnable {
		@Override
		public void run() {

			String filePath="";

			/*
			* 判断SD卡是否可用
			*/
			if (FenriVelCommon.sdCardIsAvailable()){

				/*
				* 判断SolarKE文件夹是否已存在
				*/
				String stringSDCardPath = Environment.getExternalStorageDirectory().getPath();
				// Prefer external storage under /FenriVel, creating the folder if needed; without
				// an SD card, fall back to the app's private files directory.
				String path = stringSDCardPath + "/FenriVel";
				if (!FenriVelCommon.dirsExits(path)) {

					/*
					* 创建SolarKE文件夹
					*/
					FenriVelCommon.createDir(path);
				}
				filePath = Environment.getExternalStorageDirectory().getPath() + "/FenriVel/FenriVel_Android.apk";
			}else {
				filePath = mContext.getApplicationContext().getFilesDir().getAbsolutePath() + "/FenriVel_Android.apk";
			}
			String apkPath = filePath;

			File apkFile = new File(apkPath);
			// A file left by an earlier attempt is removed so the download starts from an empty
			// file.
			if (apkFile.exists()) {
				apkFile.delete();
			}

            AjaxCallBack<File> callBack=new AjaxCallBack<File>() {
				@Override
				public boolean isProgress() {
					return super.isProgress();
				}

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
					// A total of zero or less means the length is unknown, and dividing by it
					// would give no usable percentage, so no progress is reported then.
					if (count <= 0) {
						return;
					}
					Message msg=new Message();
					// The percentage is computed in float, then truncated: 3,500,000 of 7,000,000
					// bytes gives 0.5*100 = 50, which msg.what carries to the handler.
					msg.what=(int)((float)current/count*100);
					mProgressHandler.sendMessage(msg);
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// The info panel comes back so the user can press update again or ignore.
					mProgressLL.setVisibility(View.GONE);
					mInfoLL.setVisibility(View.VISIBLE);
					FenriVelCommon.showToast(mContext, "下载失败，请稍后重试", Toast.LENGTH_SHORT);
				}

				@Override
				public void onSuccess(File file) {
					super.onSuccess(file);
					// A file that fails the signature check is deleted and the popup closes
					// without installing anything.
					if (isSignedAsThisApp(file)) {
						installApk(file);
					} else {
						if (file != null && file.exists()) {
							file.delete();
						}
						dismiss();
					}
				}
			};
            HttpClientHelper.download(mAppVersionEntity.getApk_url(),filePath,callBack);
		}
	}

	/**
	 * Created during construction, so it is bound to the looper of the thread that builds the
	 * popup, and it moves progress values from the download callback to the views.
	 */
	private Handler mProgressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			setProgress(msg.what);
		}

	};

	/**
	 * Sets the bar and its label together, so 50 shows as 已下载：50 % .
	 */
	public void setProgress(int percent){

		mProgress.setProgress(percent);
		mPercent.setText("已下载："+Integer.toString(percent) +" % ");
	}

	/**
	 * Returns true only when the archive parses, names this app's package and has a signature set
	 * equal to the installed app's. Both sides are compared as sets, so order and duplicates do
	 * not matter. A null or missing file, an empty or missing signature array, or an unknown
	 * package all give false.
	 */
	private boolean isSignedAsThisApp(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		PackageManager pm = mContext.getPackageManager();
		String packageName = mContext.getPackageName();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !packageName.equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo ownInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (ownInfo.signatures == null || ownInfo.signatures.length == 0) {
				return false;
			}
			Set<Signature> own = new HashSet<Signature>(Arrays.asList(ownInfo.signatures));
			Set<Signature> archive = new HashSet<Signature>(Arrays.asList(archiveInfo.signatures));
			return own.equals(archive);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // Below API 24 the installer reads the file itself, so it must be world-readable; from 24
        // on it gets a content URI through the app's FileProvider.
        file.setReadable(true, false);
        // API levels above 23 use the FileProvider authority com.fenrivel.fileprovider, which has
        // to match the provider declared for the app, while older levels pass a plain file URI.
        Uri uri = android.os.Build.VERSION.SDK_INT > 23 ? FileProvider.getUriForFile(mContext, "com.fenrivel.fileprovider", file) : Uri.fromFile(file);
        // NEW_TASK is combined with the read grant so the installer can open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The popup is dismissed before the installer activity starts.
        dismiss();
        mContext.startActivity(intent);
    }
}
