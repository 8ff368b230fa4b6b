package com.fenrivel.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrivel.entity.AppVersionEntity;
import com.fenrivel.popupwindows.PopupAPPUpdate;
import com.fenrivel.popupwindows.PopupAlert;
import com.fenrivel.popupwindows.PopupWaiting;
import com.fenrivel.task.GlobalHandler;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;

import cn.jpush.android.api.JPushInterface;

/**
 * 公共方法：提示、网络检查、数字与日期格式、存储路径、图片与权限
 */
public class FenriVelCommon {

	/** Picture that goes with shared texts: the app's own icon. */
	public static final String SHAREIMAGEURL = "android.resource://com.fenrivel/drawable/ic_launcher";

	/** The link that the app's share texts give, drawn into the share QR picture. */
	private static final String APP_DOWNLOAD_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.fenrivel";

	private static PopupWaiting mWaiting;

	public static void showToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	/** A modal message with one OK button; a context that is no activity gets a toast. */
	public static void showAlert(Context context, String msg) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			new PopupAlert(activity, msg).showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		} else {
			showToast(context, msg, Toast.LENGTH_SHORT);
		}
	}

	/** False, after telling the user, when there is no connected network. */
	public static boolean netWorkStatusCheck(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		showToast(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT);
		return false;
	}

	public static void showAppUpdate(Activity activity, AppVersionEntity appVersionEntity, int localVersionCode) {
		new PopupAPPUpdate(activity, appVersionEntity, localVersionCode)
				.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	public static void showWaiting(Activity activity, String msg) {
		dissmissWaiting();
		mWaiting = new PopupWaiting(activity, msg);
		mWaiting.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	public static void setWaiting(String msg) {
		if (mWaiting != null) {
			mWaiting.initView(msg);
		}
	}

	public static void dissmissWaiting() {
		if (mWaiting != null && mWaiting.isShowing()) {
			mWaiting.dismiss();
		}
		mWaiting = null;
	}

	/** 刷新用户信息: GlobalHandler's message 2 reloads the user center data. */
	public static void obtainUserInfo(Activity activity) {
		new GlobalHandler(activity).sendEmptyMessage(2);
	}

	/** The push alias, also kept in the preferences so that log out can clear it. */
	public static void setAlias(Context context, String alias) {
		JPushInterface.setAlias(context, 1, alias);
		PreferencesUtils.putString(context, "FenriVel_PushAlias", alias);
	}

	public static int GetAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** The thumbnail of an image: "_small" before the extension, e.g. a/b.png gives a/b_small.png. */
	public static String obtainSmallImage(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		int dot = url.lastIndexOf('.');
		if (dot <= url.lastIndexOf('/')) {
			return url + "_small";
		}
		return url.substring(0, dot) + "_small" + url.substring(dot);
	}

	/** Masks the middle of a user name (a phone number): 13812345678 shows as 138****5678. */
	public static String usernameCheck(String userName) {
		if (userName == null) {
			return "";
		}
		if (userName.length() < 8) {
			return userName;
		}
		return userName.substring(0, 3) + "****" + userName.substring(userName.length() - 4);
	}

	/** Two decimals with thousands grouping, e.g. 12345.678 gives 12,345.68. */
	public static String formatNumber(double value) {
		return new DecimalFormat("#,##0.00").format(round(value, 2));
	}

	public static String formatNumber(Double value) {
		return formatNumber(value == null ? 0 : value.doubleValue());
	}

	/** Two decimals, e.g. 3.14159 gives 3.14. */
	public static String formatFloatNumber(double value) {
		return round(value, 2).toPlainString();
	}

	private static BigDecimal round(double value, int scale) {
		return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP);
	}

	public static String getDF0Dot(double value) {
		return round(value, 0).toPlainString();
	}

	public static double getDF1Dot(double value) {
		return round(value, 1).doubleValue();
	}

	public static double getDF2Dot(double value) {
		return round(value, 2).doubleValue();
	}

	public static String getDF2DotString(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return Double.toString(value);
		}
		return round(value, 2).toPlainString();
	}

	/** A chart reply may come as a JSON string that holds the JSON object: unwrap it. */
	public static String serialJSONString(String json) {
		if (json == null) {
			return "";
		}
		String trimmed = json.trim();
		if (trimmed.length() > 1 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
			return (String) JSON.parse(trimmed);
		}
		return trimmed;
	}

	/** Reads province, city and district from a renderReverse&&renderReverse({...}) reply. */
	public static void getCityNameFormJson(String json, String[] province, String[] city, String[] district) {
		String body = json.substring(json.indexOf('(') + 1, json.lastIndexOf(')'));
		JSONObject address = JSON.parseObject(body).getJSONObject("result").getJSONObject("addressComponent");
		province[0] = address.getString("province");
		city[0] = address.getString("city");
		district[0] = address.getString("district");
	}

	/** Days of a month, month counted 1 to 12. */
	public static int getDaysofMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Height of the screen below the anchor, for a popup that opens under it. */
	public static int getScreenHeight(DisplayMetrics dm, LinearLayout anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		return dm.heightPixels - location[1] - anchor.getHeight();
	}

	public static int getStatusBarHeight(Activity activity) {
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			return activity.getResources().getDimensionPixelSize(resId);
		}
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	public static boolean sdCardIsAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The storage root: the SD card, or the app's files folder when there is none. */
	public static String getSDPath() {
		if (sdCardIsAvailable()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return FenriVelApp.getAppContext().getFilesDir().getAbsolutePath();
	}

	public static boolean dirsExits(String path) {
		return new File(path).exists();
	}

	public static void createDir(String path) {
		new File(path).mkdirs();
	}

	/** Writes the bitmap as PNG to getSDPath()/FenriVel/subDir/fileName. */
	public static boolean savePic(Bitmap bitmap, String fileName, String subDir) {
		if (bitmap == null) {
			return false;
		}
		File dir = new File(getSDPath() + "/FenriVel/" + subDir);
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return ok;
		} catch (Exception e) {
			return false;
		}
	}

	/** The picture behind a content Uri (an album pick), scaled down by halves to at most 1024 pixels a side; null when it can't be read. */
	public static Bitmap loadBitmap(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			options.inSampleSize = 1;
			while (options.outWidth / options.inSampleSize > 1024 || options.outHeight / options.inSampleSize > 1024) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Draws the app's download link as a QR code into getSDPath()/FenriVel/Image/share_qr.png. */
	public static void initShareQr() {
		try {
			int size = 400;
			BitMatrix matrix = new QRCodeWriter().encode(APP_DOWNLOAD_URL, BarcodeFormat.QR_CODE, size, size);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
			savePic(bitmap, "share_qr.png", "Image/");
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/** True when the storage permission is not granted yet. */
	public static boolean obtainReadAndWritePermission(Activity activity) {
		return activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
	}

	/** True when the camera permission is not granted yet. */
	public static boolean obtainCameraPermission(Activity activity) {
		return activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
	}

	/** True when the location permission is not granted yet. */
	public static boolean obtainMapPermission(Context context) {
		return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
	}

	/** Whether the permission request of this key ("readAndWrite", "camera", "map") was answered. */
	public static boolean getShowPermission(Context context, String key) {
		return PreferencesUtils.getBoolean(context, "ShowPermission_" + key, false);
	}

	public static void setShowPermission(Context context, String key, boolean shown) {
		PreferencesUtils.putBoolean(context, "ShowPermission_" + key, shown);
	}
}
