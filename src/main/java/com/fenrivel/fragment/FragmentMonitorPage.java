/*
 * Shows three substation pages in a ViewPager with clickable title tabs, draws a weather scene on
 * a background surface view, and pushes substation, city and weather changes down to the child
 * pages. Changes arrive as local broadcasts, each dispatched to one notify method, or as the
 * result of the substation picker, which rewrites the FenriVelApp globals before notifying. A
 * background thread fetches weather, parses it into WeatherData and posts message 1 to the
 * handler, which redraws the scene on the handler's thread. mLiveFlag is the state shared by that
 * thread, the handler and onDestroy.
 */
package com.fenrivel.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivitySubstSelection;
import com.fenrivel.base.KEBaseFragment;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.task.AsyncTaskCityName;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.weather.SceneSurfaceView;
import com.fenrivel.weather.base.CityWeatherInfo;
import com.fenrivel.weather.util.UiUtil;
import com.fenrivel.weather.util.WeatherData;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class FragmentMonitorPage extends KEBaseFragment implements View.OnClickListener {
	public static String TAG = FragmentMonitorPage.class.getSimpleName();
	private SceneSurfaceView mSceneSurfaceView;
	/**
	 * With no Looper argument, this Handler binds to the Looper of the thread that constructs the
	 * fragment, so messages sent from the weather thread are handled there.
	 */
	public Handler mHandler = new SceneProcHandler(this);

	public int mSceneId = 0; // 自然场景id
	private ViewPager mViewPager;
	private MyFragmentPagerAdapter mFragmentPagerAdapter;

	private FragmentSubstEnergy mFragmentSubstEnegy;
	private FragmentSubstGeneral mFragmentSubstGeneral;
	private FragmentSubstDevList mFragmentSubstDevList;

	private TextView mTabTv_Energy;
	private TextView mTabTv_General;
	private TextView mTabTv_DevList;
	/**
	 * Set true before the weather thread starts, because its loop exits at once if false;
	 * onDestroy clears it to end the loop and make the handler skip scene updates.
	 */
	private boolean mLiveFlag;
	private ImageView mImageViewSubstSel;

	/**
	 * Kept so onDestroy can interrupt the thread's long sleep.
	 */
	private Thread mThreadCityWeather = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_monitorpage, container, false);
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();

		mLiveFlag = true;
		mThreadCityWeather = new Thread(new cityWeatherThread());
		mThreadCityWeather.start();
	}

	protected void initView() {
		mSceneSurfaceView = (SceneSurfaceView) getActivity().findViewById(R.id.weather_bkg_surfaceview);

		mViewPager = (ViewPager) getActivity().findViewById(R.id.fragment_monitor_viewpager);
		// With three pages, a limit of 2 keeps the other two pages alive from any selected page,
		// so no child fragment is torn down while swiping.
		mViewPager.setOffscreenPageLimit(2);
		mFragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mFragmentPagerAdapter);
		mFragmentSubstEnegy = new FragmentSubstEnergy();
		mFragmentSubstGeneral = new FragmentSubstGeneral();
		mFragmentSubstDevList = new FragmentSubstDevList();

		// The order of these calls fixes the page indices 0, 1 and 2 that onClick and
		// titleTabBackgroundChange rely on.
		mFragmentPagerAdapter.addTab(FragmentSubstEnergy.TAG, mFragmentSubstEnegy);
		mFragmentPagerAdapter.addTab(FragmentSubstGeneral.TAG, mFragmentSubstGeneral);
		mFragmentPagerAdapter.addTab(FragmentSubstDevList.TAG, mFragmentSubstDevList);
		mFragmentPagerAdapter.notifyDataSetChanged();

		// 设置ViewPager初始位置
		mViewPager.setCurrentItem(1);
		// 设置ViewPager页面变化监听
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// The tab views are found through the host activity's view hierarchy, so their IDs must be
		// unique there.
		mTabTv_Energy = (TextView) getActivity().findViewById(R.id.fragment_monitorpage_energy_title);
		mTabTv_Energy.setOnClickListener(this);
		mTabTv_General = (TextView) getActivity().findViewById(R.id.fragment_monitorpage_general_title);
		mTabTv_General.setOnClickListener(this);
		mTabTv_DevList = (TextView) getActivity().findViewById(R.id.fragment_monitorpage_devlist_title);
		mTabTv_DevList.setOnClickListener(this);

		mImageViewSubstSel = (ImageView) getActivity().findViewById(R.id.fragment_monitorpage_substsel);
		mImageViewSubstSel.setOnClickListener(this);
	}

	public SceneSurfaceView getSceneSurfaceView() {
		return mSceneSurfaceView;
	}

	/*
	 * 定义FragmentPagerAdapter, 集成viewpager为Fragment赋值
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		/**
		 * mFragments and tabs are parallel lists kept in step by addTab, so index i gives both a
		 * page and its title.
		 */
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
		public List<String> tabs = new ArrayList<String>();

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addTab(String title, Fragment fragment) {
			this.mFragments.add(fragment);
			this.tabs.add(title);
			this.notifyDataSetChanged();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A position outside the added tabs throws from the list lookup.
			return tabs.get(position);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}

	/*
	 * Page Change Listener
	 * 
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int index) {
			// Also fires when a tab click calls setCurrentItem, so the highlight follows both
			// swipes and clicks.
			titleTabBackgroundChange(index);
		}

		@Override
		public void onPageScrollStateChanged(int index) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_monitorpage_substsel: // 切换厂站
			popupSubstSelActivity();
			break;
		case R.id.fragment_monitorpage_energy_title:
			// Passing false jumps straight to the page without the smooth scroll animation.
			mViewPager.setCurrentItem(0, false);
			break;
		case R.id.fragment_monitorpage_general_title:
			mViewPager.setCurrentItem(1, false);
			break;
		case R.id.fragment_monitorpage_devlist_title:
			mViewPager.setCurrentItem(2, false);
			break;
		default:
			break;
		}
	}

	public void popupSubstSelActivity() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ActivitySubstSelection.class);
		// Request code 1 is the case onActivityResult handles by switching the current substation.
		startActivityForResult(intent, 1);
	}

	@SuppressWarnings("deprecation")
	public void titleTabBackgroundChange(int position) {
		// The selected tab gets the translucent white background and white text; the other two
		// have their background cleared with resource 0 and take the #9ACEFA text color. A
		// position other than 0, 1 or 2 leaves all three unchanged.
		if (position == 0) {
			mTabTv_Energy.setBackgroundColor(Color.parseColor("#55ffffff"));
			mTabTv_Energy.setTextColor(Color.WHITE);

			mTabTv_General.setBackgroundResource(0);
			mTabTv_General.setTextColor(Color.parseColor("#9ACEFA"));

			mTabTv_DevList.setBackgroundResource(0);
			mTabTv_DevList.setTextColor(Color.parseColor("#9ACEFA"));
		} else if (position == 1) {
			mTabTv_Energy.setBackgroundResource(0);
			mTabTv_Energy.setTextColor(Color.parseColor("#9ACEFA"));

			mTabTv_General.setBackgroundColor(Color.parseColor("#55ffffff"));
			mTabTv_General.setTextColor(Color.WHITE);

			mTabTv_DevList.setBackgroundResource(0);
			mTabTv_DevList.setTextColor(Color.parseColor("#9ACEFA"));
		} else if (position == 2) {
			mTabTv_Energy.setBackgroundResource(0);
			mTabTv_Energy.setTextColor(Color.parseColor("#9ACEFA"));

			mTabTv_General.setBackgroundResource(0);
			mTabTv_General.setTextColor(Color.parseColor("#9ACEFA"));

			mTabTv_DevList.setBackgroundColor(Color.parseColor("#55ffffff"));
			mTabTv_DevList.setTextColor(Color.WHITE);
		}
	}

	/**
	 * 子类被通知地点改变
	 */
	public void notifyCity() {
		if (mFragmentSubstGeneral != null) {
			mFragmentSubstGeneral.refreshSubstAddress();
		}
	}

	/**
	 * 子类被通知厂站改变
	 */
	public void notifySubst() {
		// Each child is notified only if it has been created; the general page refreshes its name,
		// while the other two get their own notifySubst.
		if (mFragmentSubstEnegy != null) {
			mFragmentSubstEnegy.notifySubst();
		}

		if (mFragmentSubstGeneral != null) {
			mFragmentSubstGeneral.refreshSubstName();
		}

		if (mFragmentSubstDevList != null) {
			mFragmentSubstDevList.notifySubst();
		}
	}

	/**
	 * 自然场景图形 更新
	 */
	public void notifyCityWeather() {
		// Reads the shared snapshot that the weather thread fills through WeatherData.parse.
		CityWeatherInfo weatherInfo = WeatherData.getCityWeatherInfo();

		// 根据日落日出，天气情况，匹配当前自然场景
		boolean isDay = UiUtil.isDay(weatherInfo.getSunRise(), weatherInfo.getSunSet());
		// The day flag comes from comparing against sunrise and sunset, and the value passed on as
		// the scene is the result of mapping the weather id with that flag.
		int weatherId = UiUtil.getSceneIdByWeatherId(weatherInfo.getWeatherId(), isDay);

		mSceneSurfaceView.setWeatherScene(FenriVelApp.isAnimation(getActivity()), weatherId, true);
	}

	private WeatherBroadcastReceiver broadcastReceiver;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		// Each of these three actions is dispatched to one notify method by
		// WeatherBroadcastReceiver.
		intentFilter.addAction("action.notifyWeather");
		intentFilter.addAction("action.notifyCity");
		intentFilter.addAction("action.notifySubst");
		broadcastReceiver = new WeatherBroadcastReceiver();
		// LocalBroadcastManager delivers on the main thread, so the notify methods can touch views
		// directly.
		localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter); // 注册本地广播监听器
	}

	private class WeatherBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Logged for every action the filter admits, not only weather.
			Log.d("FragmentMonitorPage", "收到天气变化广播");
			String action = intent.getAction();
			if (action.equals("action.notifyWeather")) {
				notifyCityWeather();
			} else if (action.equals("action.notifyCity")) {
				notifyCity();
			} else if (action.equals("action.notifySubst")) {
				notifySubst();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// The flag is cleared and the weather thread interrupted so it stops without finishing its sleep.
		mLiveFlag = false;
		if (mThreadCityWeather != null) {
			mThreadCityWeather.interrupt();
		}
		// Drops any pending message 1 so a delayed scene update cannot run after destruction.
		mHandler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);

		try {
			// Wrapped so a failure while recycling does not skip the unregister and
			// super.onDestroy below.
			mSceneSurfaceView.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver); // 注销本地广播监听器
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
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
		// Redraws the scene from whatever WeatherData currently holds each time the fragment
		// starts, before any new fetch completes.
		notifyCityWeather();
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for request codes 4005, 9006, 4004 and 1201 are forwarded unchanged to the
		// general page.
		if (requestCode == 4005 && resultCode == getActivity().RESULT_OK) {
			mFragmentSubstGeneral.onActivityResult(requestCode, resultCode, data);
		}

		if (requestCode == 1 && resultCode == getActivity().RESULT_OK) {
			// 显示厂站信息
			int substid = data.getIntExtra("substid", -1);
			String substname = data.getStringExtra("substname");
			float capacity = data.getFloatExtra("capacity", 0.f);
			double dJin = data.getDoubleExtra("longitude", FenriVelApp.getmCurSubstLng());
			double dWei = data.getDoubleExtra("dimension", FenriVelApp.getmCurSubstLat());

			// The globals must be updated before notifySubst and the view-count task, because both
			// read the current substation from FenriVelApp.
			FenriVelApp.setCurSubstId(substid);
			FenriVelApp.setCurSubstName(substname);
			FenriVelApp.setCurSubstCapcity(capacity);
			FenriVelApp.setmCurSubstLng(dJin);
			FenriVelApp.setmCurSubstLat(dWei);

			// Persists the new selection as the last viewed substation.
			FenriVelApp.setLastViewSubstInfo(getActivity(), substid, substname, capacity, dJin, dWei);

			// Runs after the globals are set, so the child pages read the new substation.
			notifySubst();

			// 加载地名
			new AsyncTaskCityName().loadCityName();

			// 提交访问次数
			new SubstViewCountAsyncTask().execute(Integer.toString(FenriVelApp.getCurSubstId()));
			// Example: if the picker returned no substid, the view-count task above still receives
			// "-1", but nothing is posted on the EventBus.
			if (substid >= 0) {
				EventBus.getDefault().post(substid);
			}
		}

		if (requestCode == 9006 && resultCode == getActivity().RESULT_OK) {
			mFragmentSubstGeneral.onActivityResult(requestCode, resultCode, data);
		}
		if (requestCode == 4004 && resultCode == getActivity().RESULT_OK) {
			mFragmentSubstGeneral.onActivityResult(requestCode, resultCode, data);
		}

		if (requestCode == 1201 && resultCode == getActivity().RESULT_OK) {
			mFragmentSubstGeneral.onActivityResult(requestCode, resultCode, data);
		}
	}

	public class SubstViewCountAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result;
			try {
				// Runs on the AsyncTask worker thread, so the network call stays off the main
				// thread.
				result = HttpClientHelper.addSubstViewCount(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception is turned into the "failed" marker instead of propagating.
				result = "failed";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || TextUtils.isEmpty(result)) {
				return;
			}

			if (result.equals("failed")) {
			} else {

			}
		}
	}

	static class SceneProcHandler extends Handler {
		private FragmentMonitorPage mFragmentMonitor;

		SceneProcHandler(FragmentMonitorPage monitor) {
			mFragmentMonitor = monitor;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 1 is posted by the weather thread after a successful parse.
			case 1:
				// 更新自然场景
				if (mFragmentMonitor.mLiveFlag) {
					mFragmentMonitor.notifyCityWeather();
				}
				break;
			}
		}
	}

	private class cityWeatherThread implements Runnable {

		@Override
		public void run() {
			// Runs until onDestroy clears mLiveFlag and interrupts the thread, which ends any
			// pending sleep.
			while (mLiveFlag) {
				try {
					// Fetches nothing once FenriVelApp.cityWeatherInited is set or while the
					// district is null or empty, but still sleeps the full interval before
					// checking again.
					if (FenriVelApp.cityWeatherInited || FenriVelApp.getmCurSubstDistrict() == null || "".equals(FenriVelApp.getmCurSubstDistrict())) {

					} else {
						// Example: a district ending in 市 has every 市 removed; one containing 县
						// loses every 县 only when it is longer than two characters, so a
						// two-character name keeps it.
						String curCityName = FenriVelApp.getmCurSubstDistrict();

						// 去掉城市地名后缀（如 市，县等）
						if (curCityName.contains("市")) {
							curCityName = curCityName.replace("市", "");
						} else if (curCityName.contains("县") && curCityName.length() > 2) {
							curCityName = curCityName.replace("县", "");
						}

						String result = HttpClientHelper.loadCityWeather(curCityName);
						// An empty response skips parsing, and the loop goes on to sleep.
						if (!result.equals("")) {
							// 解析json
							if (WeatherData.parse(result)) {
								// The 500 ms delay means the scene redraw follows the parse on the
								// handler's thread rather than on this one.
								mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 500);
							}
						}
					}
					// 2 * 60 * 60 * 1000 is 7,200,000 ms; an interrupt from onDestroy ends the
					// sleep with an exception.
					Thread.sleep(2 * 60 * 60 * 1000); // 每2小时更新一次
				} catch (Exception e) {
					// Any failure in the fetch or parse also waits a full interval before the next
					// try, unless the fragment has been destroyed.
					if (mLiveFlag) {
						try {
							Thread.sleep(2 * 60 * 60 * 1000); // 每2小时更新一次
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
	}
}
