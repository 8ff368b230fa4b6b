/*
 * Shows the discovery page and turns taps on its seven entry tiles into activity launches through
 * one shared click handler. Most tiles open their screen directly. The repairs tile first checks
 * the login state, the bound user name and the bound user type. On Android above 5.1 the map tile
 * goes through a runtime location permission step, which pairs requestPermissions with
 * onRequestPermissionsResult by request code 101. That step also stores a "map" flag, so later
 * taps without permission only show a toast. Map and location services are started before the map
 * opens if FenriVelApp holds no location yet.
 */
package com.fenrivel.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityIncomeCalculator;
import com.fenrivel.activity.ActivityInsatllRequest;
import com.fenrivel.activity.ActivityLocationTool;
import com.fenrivel.activity.ActivityLogin;
import com.fenrivel.activity.ActivitySubsidy;
import com.fenrivel.activity.ActivitySubstList;
import com.fenrivel.activity.ActivitySubstMap;
import com.fenrivel.activity.RepairRequsetListActivity;
import com.fenrivel.base.KEBaseFragment;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

public class FragmentDiscoveryPage extends KEBaseFragment implements View.OnClickListener {
	public static String TAG = FragmentDiscoveryPage.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_discoverypage, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Listener wiring waits for onViewCreated because getView() returns the inflated layout
		// only after onCreateView has returned.
		initView();
	}

	/**
	 * 设置各入口的点击监听
	 */
	private void initView() {
		this.getView().findViewById(R.id.discoverypage_substlist_rl).setOnClickListener(this);
		this.getView().findViewById(R.id.discoverypage_install_rl).setOnClickListener(this);
		this.getView().findViewById(R.id.discoverypage_repairs_rl).setOnClickListener(this);
		this.getView().findViewById(R.id.discoverypage_location_tool_rl).setOnClickListener(this);
		this.getView().findViewById(R.id.discoverypage_subst_map_rl).setOnClickListener(this);
		this.getView().findViewById(R.id.discoverypage_subsidy_rl).setOnClickListener(this);
		this.getView().findViewById(R.id.discoverypage_calculator_rl).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per tap and only given a target class inside the chosen branch; a
		// view id that matches no case starts nothing.
		final Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.discoverypage_substlist_rl:
				intent.setClass(this.getActivity(), ActivitySubstList.class);
				this.getActivity().startActivity(intent);
				break;
			case R.id.discoverypage_install_rl:// 查询安装需求
				intent.setClass(this.getActivity(), ActivityInsatllRequest.class);
				this.getActivity().startActivity(intent);
				break;
			case R.id.discoverypage_repairs_rl:
				if (FenriVelApp.getIsLogin()) {
					// A bound user name of "demo" is treated as having no bound user, so the
					// nouser_bind alert is shown instead of opening repairs.
					if (TextUtils.equals(FenriVelApp.getAuthor().getBindUserName(), "demo")) {
						FenriVelCommon.showAlert(this.getActivity(), this.getResources().getString(R.string.nouser_bind));
					} else {
						// Only bind type 30 reaches the repair list; any other type gets the
						// usertype_notowner alert.
						if (FenriVelApp.getAuthor().bindUserType != 30) {
							FenriVelCommon.showAlert(this.getActivity(), this.getResources().getString(R.string.usertype_notowner));
						} else {
							intent.setClass(this.getActivity(), RepairRequsetListActivity.class);
							this.getActivity().startActivity(intent);
						}
					}
				} else {
					intent.setClass(this.getActivity(), ActivityLogin.class);
					this.getActivity().startActivity(intent);
				}
				break;
			case R.id.discoverypage_location_tool_rl:
				intent.setClass(this.getActivity(), ActivityLocationTool.class);
				this.getActivity().startActivity(intent);
				break;
			case R.id.discoverypage_subst_map_rl:
				//　安卓6.0及以上需要动态申请位置权限
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					// A true result here is handled as the permission still being needed: the map
					// is not opened, and either a toast or a permission request follows.
					if (FenriVelCommon.obtainMapPermission(this.requireContext())) {
						//　已申请过权限，就显示提示信息
						if (FenriVelCommon.getShowPermission(this.requireContext(), "map")) {
							FenriVelCommon.showToast(this.requireContext(), "您未授权位置权限，无法使用该功能", Toast.LENGTH_SHORT);
						} else {
							//　请求位置权限
							this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 101);
						}
					} else {//　地图初始化
						// Setup runs only while no location is held, so repeated taps do not
						// reinitialise it; the location call is passed 1000*60*5 = 300000.
						if (FenriVelApp.getSolarLocation() == null) {
							FenriVelApp.initBDMap();
							FenriVelApp.initmYunWeiLocation(1000 * 60 * 5);
						}
						intent.setClass(this.getActivity(), ActivitySubstMap.class);
						this.getActivity().startActivity(intent);
					}
				} else {//　地图初始化
					// This is the same setup as the permission path, used on versions where
					// location permission is granted at install time.
					if (FenriVelApp.getSolarLocation() == null) {
						FenriVelApp.initBDMap();
						FenriVelApp.initmYunWeiLocation(1000 * 60 * 5);
					}
					intent.setClass(this.getActivity(), ActivitySubstMap.class);
					this.getActivity().startActivity(intent);
				}
				break;
			case R.id.discoverypage_subsidy_rl:
				intent.setClass(this.getActivity(), ActivitySubsidy.class);
				this.getActivity().startActivity(intent);
				break;
			case R.id.discoverypage_calculator_rl:
				intent.setClass(this.getActivity(), ActivityIncomeCalculator.class);
				this.getActivity().startActivity(intent);
			default:
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The flag is written before the grant is checked, so both a grant and a denial mark the
		// request as already made.
		if (requestCode == 101) {
			FenriVelCommon.setShowPermission(this.requireContext(), "map", true);
			// Only the first result, for ACCESS_COARSE_LOCATION, decides the outcome; an empty
			// array, as from a cancelled dialog, counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (FenriVelApp.getSolarLocation() == null) {//　地图初始化
					FenriVelApp.initBDMap();
					FenriVelApp.initmYunWeiLocation(1000 * 60 * 5);
				}
				Intent intent = new Intent();
				intent.setClass(this.getActivity(), ActivitySubstMap.class);
				this.getActivity().startActivity(intent);
			} else {
				FenriVelCommon.showToast(this.requireContext(), "您未授权位置权限，无法使用该功能", Toast.LENGTH_SHORT);
			}
		}
	}
}
