package com.fenrivel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.activity.ActivitySettings;
import com.fenrivel.popupwindows.PopupAPPUpdate;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.weather.activity.ScenePreviewActivity;

import cn.jpush.android.api.JPushInterface;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;
import testutil.Wait;

/** My → 设置: the switches, the weather preview and the check for a new version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private App app;

	@Before
	public void setUp() throws Exception {
		app = new App();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/**
	 * Only navigates and needs no login; the caller's App owns the lifecycle.
	 */
	static ActivitySettings openSettings() {
		ActivityHome home = App.start(ActivityHome.class, new Intent());
		App.click(home.getWindow().getDecorView(), R.id.activity_homebottomtab_my_rl);
		App.click(home.getWindow().getDecorView(), R.id.mypage_settings_rl);
		return (ActivitySettings) App.follow(home);
	}

	private static PopupWindow checkForUpdate(ActivitySettings settings) {
		App.click(settings.getWindow().getDecorView(), R.id.activity_setting_updateversion_rl);
		// The version request is asynchronous, so App.popup() is checked for null before isShowing
		// is polled.
		Wait.until(() -> App.popup() != null && App.popup().isShowing());
		return App.popup();
	}

	@Test
	public void aNewerVersionIsOfferedAndIgnoredWhileTheSwitchesKeepTheirSetting() {
		ActivitySettings settings = openSettings();
		assertEquals("(当前版本:1.0)", ((TextView) settings.findViewById(R.id.activity_setting_curversion)).getText().toString());

		((ToggleButton) settings.findViewById(R.id.activity_setting_pushmsg_switch)).setChecked(false);
		// Turning push off stops the push service and clears the message-pull flag; turning it
		// back on restarts it.
		assertTrue(JPushInterface.isPushStopped(settings));
		assertFalse(FenriVelApp.isMessagePull());
		((ToggleButton) settings.findViewById(R.id.activity_setting_pushmsg_switch)).setChecked(true);
		assertFalse(JPushInterface.isPushStopped(settings));
		ToggleButton animation = settings.findViewById(R.id.appsetting_cartoonbg_switch);
		// The animation switch writes a setting that FenriVelApp.isAnimation reads back.
		animation.setChecked(false);
		assertFalse(FenriVelApp.isAnimation(settings));
		animation.setChecked(true);
		assertTrue(FenriVelApp.isAnimation(settings));

		App.click(settings.getWindow().getDecorView(), R.id.activity_setting_weatherbg_preview);
		// The preview only starts the scene preview activity, which is checked by class name.
		assertEquals(ScenePreviewActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		PopupWindow update = checkForUpdate(settings);
		assertTrue(update instanceof PopupAPPUpdate);
		assertEquals("1. 新增每日签到积分\n2. 优化电站地图显示\n3. 修复已知问题",
				((TextView) update.getContentView().findViewById(R.id.update_message_tv)).getText().toString());
		App.click(update.getContentView(), R.id.ignore_btn);
		assertFalse(update.isShowing());
		// Ignoring closes the popup and stores the offered version code, 2.
		assertEquals(2, FenriVelApp.getIgnoreUpdateVersion());
	}

	@Test
	public void theSameVersionOnTheServerIsUpToDate() {
		// Removing every row with vercode above 1 leaves nothing newer than the current 1.0, so
		// the check reports that the app is up to date.
		app.server.table("appVersions").removeIf(v -> ((JSONObject) v).getIntValue("vercode") > 1);
		ActivitySettings settings = openSettings();
		checkForUpdate(settings);
		assertEquals("当前已是最新版本", App.alert());
	}

	/**
	 * The server's APK is fetched; under Robolectric no downloaded file passes the package and
	 * signer check (the archive's certificates can't be collected here and the app itself has
	 * none), so the file is deleted and nothing is handed to the installer.
	 */
	@Test
	public void aDownloadThatIsNotThisAppsSignedPackageIsDeletedAndNotInstalled() {
		ActivitySettings settings = openSettings();
		PopupWindow update = checkForUpdate(settings);
		App.click(update.getContentView(), R.id.update_btn);
		// The progress area shows as soon as the download starts.
		assertEquals(View.VISIBLE, update.getContentView().findViewById(R.id.update_progress_ll).getVisibility());
		// The popup closes once the download ends, after which the percent text reads 100.
		Wait.until(() -> !update.isShowing());
		assertEquals("已下载：100 % ",
				((TextView) update.getContentView().findViewById(R.id.update_downloadpercent)).getText().toString());
		// The downloaded file is gone and no activity is started for installing.
		assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "FenriVel/FenriVel_Android.apk").exists());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}
}
