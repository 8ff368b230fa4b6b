/*
 * Shows the current station's name, address and photo, all read from FenriVelApp's static
 * current-station getters. onViewCreated binds the views and fills them. refreshSubstName and
 * refreshSubstAddress can be called again when the station changes, and they do nothing before the
 * views exist. Tapping the photo checks the camera permission, then opens PopupWindowSubstImage
 * for the parent fragment. The camera (4005) or gallery (4004) result is handled in
 * onActivityResult, where the bitmap is shown and saved as <substId>.png for showSubstImage to
 * load later.
 */
package com.fenrivel.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseFragment;
import com.fenrivel.popupwindows.PopupWindowSubstImage;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

import java.io.File;

/**
 * 监控页的概况页：当前电站的名称、所在地和照片。点击照片可拍照或从相册更换，
 * 照片按电站保存在 FenriVel/Subst/<substId>.png，下次进入仍显示。
 */
public class FragmentSubstGeneral extends KEBaseFragment implements View.OnClickListener {

	public static String TAG = FragmentSubstGeneral.class.getSimpleName();

	/**
	 * The three views stay null until initView runs from onViewCreated, which is what the null
	 * checks in the refresh methods guard against.
	 */
	private TextView mSubstNameTv;

	private TextView mSubstAddressTv;

	private ImageView mSubstImageIv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_subst_general, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		refreshSubstName();
		refreshSubstAddress();
	}

	protected void initView(View view) {
		mSubstNameTv = (TextView) view.findViewById(R.id.fragment_subst_general_name);
		mSubstAddressTv = (TextView) view.findViewById(R.id.fragment_subst_general_address);
		mSubstImageIv = (ImageView) view.findViewById(R.id.fragment_subst_general_image);
		mSubstImageIv.setOnClickListener(this);
	}

	/**
	 * 电站切换：名称和照片随之更新
	 */
	public void refreshSubstName() {
		if (mSubstNameTv == null) {
			return;
		}
		mSubstNameTv.setText(FenriVelApp.getCurSubstName());
		showSubstImage();
	}

	/**
	 * 电站所在地（省、市、区县）更新
	 */
	public void refreshSubstAddress() {
		if (mSubstAddressTv == null) {
			return;
		}
		String province = FenriVelApp.getmCurSubstProvince();
		String city = FenriVelApp.getmCurSubstCity();
		// For example, province A, city B and district C give ABC, while A, A, C give AC.
		StringBuilder address = new StringBuilder(province);
		// 直辖市的省、市同名，只显示一次
		if (!city.equals(province)) {
			address.append(city);
		}
		address.append(FenriVelApp.getmCurSubstDistrict());
		mSubstAddressTv.setText(address.toString());
	}

	private String getSubstImagePath() {
		// With getSDPath() as root and station 12, this is <root>/FenriVel/Subst/12.png.
		// onActivityResult saves under the name <id>.png in Subst/, and the two must name the same
		// file.
		return FenriVelCommon.getSDPath() + "/FenriVel/Subst/" + FenriVelApp.getCurSubstId() + ".png";
	}

	private void showSubstImage() {
		File file = new File(getSubstImagePath());
		Bitmap bitmap = null;
		// A negative id means there is no current station, and decodeFile returns null for an
		// unreadable file; both cases show the default image.
		if (FenriVelApp.getCurSubstId() >= 0 && file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		if (bitmap != null) {
			mSubstImageIv.setImageBitmap(bitmap);
		} else {
			mSubstImageIv.setImageResource(R.drawable.defaultimage);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_subst_general_image:
			// 没有当前电站时照片无处保存
			if (FenriVelApp.getCurSubstId() >= 0) {
				imageChoice();
			}
			break;
		default:
			break;
		}
	}

	private void imageChoice() {
		if (Build.VERSION.SDK_INT > 22 && FenriVelCommon.obtainCameraPermission(getActivity())) {
			if (FenriVelCommon.getShowPermission(getActivity(), "camera")) {
				FenriVelCommon.showToast(getActivity(), "您未授权相机权限，无法使用该功能", Toast.LENGTH_SHORT);
			} else {
				String[] permission = { Manifest.permission.CAMERA };
				// The fragment's own requestPermissions, with code 101, sends the answer to this
				// fragment's onRequestPermissionsResult.
				requestPermissions(permission, 101);
			}
		} else {
			showImagePopup();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 101) {
			// Set on every answer, so later taps show the toast instead of asking again.
			FenriVelCommon.setShowPermission(getActivity(), "camera", true);
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showImagePopup();
			} else {
				FenriVelCommon.showToast(getActivity(), "您未授权相机权限，无法使用该功能", Toast.LENGTH_SHORT);
			}
		}
	}

	private void showImagePopup() {
		// 拍照(4005)、相册(4004)由父页面 FragmentMonitorPage 发起，结果再转回本页
		PopupWindowSubstImage popup = new PopupWindowSubstImage(getActivity(), getParentFragment());
		popup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without data, leaves the current photo unchanged.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == 4005) {
			// 相机返回的缩略图
			Bundle extras = data.getExtras();
			if (extras != null) {
				bitmap = (Bitmap) extras.get("data");
			}
		} else if (requestCode == 4004) {
			bitmap = FenriVelCommon.loadBitmap(getActivity(), data.getData());
		}
		if (bitmap != null) {
			mSubstImageIv.setImageBitmap(bitmap);
			// The id is read at save time, so the photo is filed under whichever station is
			// current when the result arrives.
			FenriVelCommon.savePic(bitmap, FenriVelApp.getCurSubstId() + ".png", "Subst/");
		}
	}
}
