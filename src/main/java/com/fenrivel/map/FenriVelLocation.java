/*
 * Wraps a Baidu LocationClient. initLocation sets it up for bd09ll coordinates with address
 * details, registers a listener and starts it, and each fix the listener accepts overwrites six
 * string preferences. initLocation must run before onStart, onStop or onDestroy, which otherwise
 * find mLocationClient null. onDestroy unregisters the listener as well as stopping the client, so
 * no further fixes are saved after it.
 */
package com.fenrivel.map;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenrivel.util.PreferencesUtils;

/**
 * 全局定位
 * 封装百度定位, 每次定位成功后将经纬度、地址和省市区保存到SharedPreferences中
 */
public class FenriVelLocation {
	private Context mContext;
	private LocationClient mLocationClient = null;
	private MyLocationListener mMyLocationListener = null;

	/**
	 * 初始化定位并开始定位
	 * 
	 * @param context
	 *            ApplicationContext
	 * @param scanSpan
	 *            定位间隔, 单位ms
	 */
	public void initLocation(Context context, int scanSpan) {
		// Held for the listener, which writes preferences through it on every fix.
		mContext = context;
		//隐私合规检查
		LocationClient.setAgreePrivacy(true);
		mLocationClient = new LocationClient(context);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);

		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);//需要省市区信息
		option.setOpenGps(true);
		option.setCoorType("bd09ll");//百度经纬度坐标
		option.setScanSpan(scanSpan);
		option.setAddrType("all");
		mLocationClient.setLocOption(option);

		// The client starts right away here, so callers need not call onStart after initLocation.
		mLocationClient.start();
	}

	public void onStart() {
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	public void onStop() {
		mLocationClient.stop();
	}

	public void onDestroy() {
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
		mLocationClient.stop();
	}

	/**
	 * 定位回调, 定位失败时保留上次保存的位置
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Double.MIN_VALUE in either coordinate is treated as having no usable fix.
			if (location == null
					|| location.getLatitude() == Double.MIN_VALUE
					|| location.getLongitude() == Double.MIN_VALUE) {
				return;
			}
			// 读取方按字符串读取, 键名沿用原有拼写
			PreferencesUtils.putString(mContext, "Lontitude", Double.toString(location.getLongitude()));
			PreferencesUtils.putString(mContext, "Lantitude", Double.toString(location.getLatitude()));
			PreferencesUtils.putString(mContext, "Address", location.getAddrStr());
			// 省市区保存全称(如"河北省"), 读取方自行去掉"省""市""区"
			PreferencesUtils.putString(mContext, "CurrentProvince", location.getProvince());
			PreferencesUtils.putString(mContext, "CurrentCity", location.getCity());
			PreferencesUtils.putString(mContext, "CurrentCounty", location.getDistrict());
		}
	}
}
