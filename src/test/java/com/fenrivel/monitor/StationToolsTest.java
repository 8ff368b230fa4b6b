/*
 * Robolectric tests that start the health check and air-unit timer screens directly. The health
 * check test waits for the pro account's station to become current and runs a check with pause and
 * resume around it. It then checks the summary line, each item's state level, one inverter detail
 * and the score stored on the server. The timer tests set a start and an end time and tap done.
 * With a station they expect a success message, a server record and a saved preference; with none,
 * a failure message and nothing saved.
 */
package com.fenrivel.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testutil.MonitorSteps.text;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.fenrivel.R;
import com.fenrivel.activity.ActivityAirTime;
import com.fenrivel.activity.ActivityHealthyCheck;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.PreferencesUtils;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import testutil.App;
import testutil.MonitorSteps;
import testutil.Wait;

/** Screens of the current station that nothing in the app starts: the health check and the air-unit timers. */
@RunWith(RobolectricTestRunner.class)
public class StationToolsTest {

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
	 * State icons are compared by drawable level, so this returns the level of the ImageView's
	 * current drawable.
	 */
	private static int level(View row, int id) {
		return ((ImageView) row.findViewById(id)).getDrawable().getLevel();
	}

	@Test
	public void theHealthCheckRunsTheKeyTasksOfTheStation() {
		App.login(App.PRO_USER, "123456");
		Wait.until(() -> FenriVelApp.getCurSubstId() == 5); // agent01's first station, with a faulty inverter
		// setup drives the activity through create, start and resume. The controller is kept so
		// the test can pause and resume it and destroy it in the finally block.
		ActivityController<ActivityHealthyCheck> controller = Robolectric.buildActivity(ActivityHealthyCheck.class, new Intent()).setup();
		View root = controller.get().getWindow().getDecorView();
		ViewGroup items = root.findViewById(R.id.activity_healthy_check_layout);
		// The finally block tears the activity down even when an assertion fails, so it does not
		// outlive the test.
		try {
			// Five items and the not-yet-checked prompt show the screen is ready before the check
			// starts.
			Wait.until(() -> items.getChildCount() == 5
					&& text(root, R.id.activity_healthy_check_checkTime).equals("电站还没有体检过，点击开始体检"));
			// The screen paused and resumed before the check and again during it.
			controller.pause().resume();
			App.click(root, R.id.activity_healthy_check_checkBtn);
			App.idle(1000);
			controller.pause().resume();
			// The summary line changing to the station-condition prefix marks the check as
			// finished.
			MonitorSteps.until(() -> text(root, R.id.activity_healthy_check_checkTime).startsWith("电站运行状况"));
			assertEquals("电站运行状况一般，发现3项问题", text(root, R.id.activity_healthy_check_checkTime));
			int[] levels = new int[5];
			for (int i = 0; i < 5; i++) {
				levels[i] = level(items.getChildAt(i), R.id.item_healthy_check_itemstate);
			}
			assertTrue(Arrays.toString(levels), Arrays.equals(new int[] {2, 3, 3, 3, 2}, levels)); // 2 passed, 3 failed
			// Item 1 holds the inverter results, and its detail child 5 is the sixth inverter.
			ViewGroup inverters = items.getChildAt(1).findViewById(R.id.item_healthy_check_itemdetails_layout);
			assertEquals(3, level(inverters.getChildAt(5), R.id.item_check_result_itemstate)); // 6#逆变器故障
			MonitorSteps.until(() -> app.server.find("checkRecords", "substId", 5) != null);
			// The score is read as a double and rounded, so any value from 66.5 up to below 67.5
			// passes.
			assertEquals(67, Math.round(app.server.find("checkRecords", "substId", 5).getDoubleValue("score")));
		} finally {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Starts the timer screen with verify id 2 given as a byte, collector 301 and air unit 1. The
	 * server's verifyId and the preference keys checked later follow from these values.
	 */
	private static Activity airTime() {
		Intent intent = new Intent();
		intent.putExtra("mMyAirListEntity.verifyid", (byte) 2);
		intent.putExtra("mMyAirListEntity.collectorid", 301);
		intent.putExtra("mMyAirListEntity.airid", 1);
		return App.start(ActivityAirTime.class, intent);
	}

	/**
	 * Opens the time picker behind the given field, sets the time and confirms with the positive
	 * button. Idling once lets the chosen time reach the field before the caller reads it.
	 */
	private static void pickTime(View root, int id, int hour, int minute) {
		App.click(root, id);
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(0);
	}

	@Test
	public void theAirTimersAreSentToTheCollectorAndKept() {
		App.login(App.OWNER_USER, "123456");
		Wait.until(() -> FenriVelApp.getCurSubstId() == 3);
		Activity air = airTime();
		View root = air.getWindow().getDecorView();
		// Only slot 1 is set. The server lists keep zeros in the other two slots, and the
		// preference array pads the other four times with 00:00.
		pickTime(root, R.id.dcn_time_selector_time_1_begin, 8, 30);
		pickTime(root, R.id.dcn_time_selector_time_1_end, 18, 0);
		assertEquals("08:30", text(root, R.id.dcn_time_selector_time_1_begin));
		App.click(root, R.id.activity_air_time_done);
		MonitorSteps.until(() -> "定时时间设置成功".equals(waiting()));
		MonitorSteps.until(air::isFinishing);

		// The collector id is stored as the string "301". Hours, minutes and end hours are each a
		// list of three slots.
		JSONObject timer = app.server.find("airTimers", "collectorId", "301");
		assertEquals(Arrays.asList(8, 0, 0), timer.get("hours"));
		assertEquals(Arrays.asList(30, 0, 0), timer.get("minutes"));
		assertEquals(Arrays.asList(18, 0, 0), timer.get("endHours"));
		assertEquals("2", timer.getString("verifyId"));
		assertEquals("[\"08:30\",\"18:00\",\"00:00\",\"00:00\",\"00:00\",\"00:00\"]",
				PreferencesUtils.getString(air, "3_301_1_Time", ""));
		assertEquals("08:30", text(airTime().getWindow().getDecorView(), R.id.dcn_time_selector_time_1_begin));
	}

	@Test
	public void theAirTimersOfNoStationAreRefused() {
		Activity air = airTime();
		App.click(air.getWindow().getDecorView(), R.id.activity_air_time_done);
		MonitorSteps.until(() -> "定时时间设置失败".equals(waiting()));
		MonitorSteps.until(air::isFinishing);
		// With no station the key begins with -1, the unchosen station id, and stays unset, so the
		// empty default comes back.
		assertEquals("", PreferencesUtils.getString(air, "-1_301_1_Time", ""));
	}

	/**
	 * Returns null while no popup is showing, so the until conditions keep polling until the
	 * waiting popup and its message appear.
	 */
	private static String waiting() {
		return App.popup() == null || !App.popup().isShowing() ? null
				: text(App.popup().getContentView(), R.id.popup_waiting_msg);
	}
}
