/*
 * Builds a driving route request from two coordinate pairs and hands it to the Baidu Map client
 * through the Baidu map SDK's route-plan utility. If that call throws, an AlertDialog offers to
 * fetch the latest Baidu Map app instead. Blank or null place names are replaced with the defaults
 * 当前位置 (current location) and 目的地 (destination) before the request is sent.
 */
package com.fenrivel.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;

/**
 * 打开百度地图
 */
public class OpenBaiduMap {
	/**
	 * 调起百度地图客户端并进行路线规划
	 * 
	 * @param startLatitude
	 *            起点的纬度
	 * @param startLongitude
	 *            起点的经度
	 * @param endLatitude
	 *            终点的纬度
	 * @param endLongitude
	 *            终点的经度
	 * @param startName
	 *            起点名称，若无，使用方为null
	 * @param endName
	 *            终点名称，若无，使用方为null
	 * @param context
	 *            调用的Acitivity出入上下文
	 */
	public void startRoutePlanDriving(double startLatitude,double startLongitude,double endLatitude,double endLongitude,String startName,String endName,final Context context){
		LatLng startPoint = new LatLng(startLatitude, startLongitude);
		LatLng endPoint = new LatLng(endLatitude, endLongitude);
		RouteParaOption para = new RouteParaOption()
				.startPoint(startPoint)
				.endPoint(endPoint);
		String mStartPointName ="";
		String mEndPointName ="";
		// Null and empty are both treated as missing, so a caller passing "" gets the same default
		// label as one passing null.
		if (startName==null||startName.length()==0) {
			mStartPointName="当前位置";
		}else {
			mStartPointName = startName;
		}
		if (endName==null||endName.length()==0) {
			mEndPointName="目的地";
		}else {
			mEndPointName = endName;
		}
		para.startName(mStartPointName).endName(mEndPointName);
		// Any exception from launching the client, not only a missing app, leads to the install
		// prompt, and the route request is not retried afterwards.
		try {
			BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, context);
		} catch (Exception e) {
			e.printStackTrace();
			showDialog(context);
		}
	}

	/**
	 * 自定义Dialog
	 * 
	 * @param mContext
	 */
	public void showDialog(final Context mContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The dialog closes first, then OpenClientUtil fetches the latest Baidu Map app
				// using the context captured by the final parameter.
				OpenClientUtil.getLatestBaiduMapApp(mContext);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
