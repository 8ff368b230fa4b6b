/*
 * Gets an image from the system camera or the gallery, decodes a QR code from it with ZXing, and
 * finishes with the text in the QRCODE extra. Using the camera goes through a runtime-permission
 * check first. Both pickers come back through onActivityResult, which picks the bitmap by request
 * code and hands it to decode. A failed decode shows a toast and leaves the screen open for
 * another try, while the back view finishes with RESULT_CANCELED.
 */
package com.fenrivel.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.util.FenriVelCommon;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描：用系统相机拍照或从相册选图，识别出的内容以 "QRCODE" 返回（RESULT_OK）。
 */
public class CaptureActivity extends KEBaseActivity implements View.OnClickListener {

	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery pick.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initView();
	}

	private void initView() {
		findViewById(R.id.activity_capture_back).setOnClickListener(this);
		findViewById(R.id.activity_capture_camera_btn).setOnClickListener(this);
		findViewById(R.id.activity_capture_album_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_capture_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.activity_capture_camera_btn:
			cameraChoice();
			break;
		case R.id.activity_capture_album_btn:
			album();
			break;
		default:
			break;
		}
	}

	private void cameraChoice() {
		// Permission handling runs only above API 22; otherwise, or when obtainCameraPermission
		// returns false, the camera opens directly.
		if (Build.VERSION.SDK_INT > 22 && FenriVelCommon.obtainCameraPermission(this)) {
			// Once a previous permission result has set the camera flag, no new dialog is shown,
			// only the toast.
			if (FenriVelCommon.getShowPermission(this, "camera")) {
				FenriVelCommon.showToast(this, "您未授权相机权限，无法使用该功能", Toast.LENGTH_SHORT);
			} else {
				String[] permission = { Manifest.permission.CAMERA };
				requestPermissions(permission, 101);
			}
		} else {
			camera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 101) {
			// The flag is set whatever the answer, so the next tap goes to the toast branch
			// instead of asking again.
			FenriVelCommon.setShowPermission(this, "camera", true);
			// An empty grantResults array counts as a refusal.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				camera();
			} else {
				FenriVelCommon.showToast(this, "您未授权相机权限，无法使用该功能", Toast.LENGTH_SHORT);
			}
		}
	}

	private void camera() {
		// 系统相机拍照，返回的 "data" 为缩略图
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void album() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, REQUEST_ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == REQUEST_CAMERA) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				bitmap = (Bitmap) extras.get("data");
			}
		} else if (requestCode == REQUEST_ALBUM) {
			bitmap = FenriVelCommon.loadBitmap(this, data.getData());
		}

		String code = bitmap == null ? null : decode(bitmap);
		if (code == null) {
			// 未识别到，留在本页可再试
			FenriVelCommon.showToast(this, getString(R.string.capture_not_found), Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("QRCODE", code);
		setResult(RESULT_OK, intent);
		finish();
	}

	/** 识别图片中的二维码，没有则返回 null */
	private String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Holds one int per pixel, so a 3000 x 4000 gallery image needs 12,000,000 ints, which is
		// 48 MB.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(binaryBitmap, hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

}
