/*
 * Tests the location tool reached from the discovery tab. The device position is set as system
 * properties named location.<key>, and then the app's locator is run. tearDown stops the locator
 * and clears the same properties so the next test starts with no position. With a position stored,
 * the tool shows it and shares it as text, and for the owner it can overwrite a station's stored
 * place. With no position, both actions give the same alert.
 */
package com.fenrivel.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.fenrivel.R;
import com.fenrivel.activity.ActivityLocationTool;
import com.fenrivel.util.FenriVelApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import testutil.App;
import testutil.DiscoverySteps;
import testutil.Wait;

/** The stored position shown and shared, and an owner's station moved there. */
@RunWith(RobolectricTestRunner.class)
public class LocationToolTest {

	/**
	 * locatedAt takes its values in this same order: latitude first, then longitude, address,
	 * province, city and district.
	 */
	private static final String[] KEYS = {"latitude", "longitude", "address", "province", "city", "district"};

	private App app;

	@Before
	public void setUp() throws Exception {
		app = new App();
	}

	@After
	public void tearDown() {
		// Stops the locator that locatedAt started, then clears every property it set.
		FenriVelApp.onLocationDestory();
		for (String key : KEYS) {
			System.clearProperty("location." + key);
		}
		app.stop();
	}

	/** The device is at the place; the app's locator runs as it does at start and stores it. */
	private static void locatedAt(String... values) {
		for (int i = 0; i < KEYS.length; i++) {
			System.setProperty("location." + KEYS[i], values[i]);
		}
		// 1000 * 60 * 5 is five minutes in milliseconds; the short idle that follows lets the
		// locator store the position.
		FenriVelApp.initmYunWeiLocation(1000 * 60 * 5);
		App.idle(10);
	}

	@Test
	public void theOwnerSharesThePositionAndMovesAStationThere() {
		locatedAt("36.6701", "117.0805", "山东省济南市历下区泉城路1号", "山东省", "济南市", "历下区");
		App.login(App.OWNER_USER, "123456");
		Activity tool = DiscoverySteps.open(R.id.discoverypage_location_tool_rl);
		assertTrue(tool instanceof ActivityLocationTool);
		// The commit button fills the three fields from the stored position; the no-position test
		// shows the longitude field staying empty.
		App.click(tool, R.id.activity_location_tool_commit);
		assertEquals("117.0805", App.text(tool, R.id.activity_location_tool_longitude));
		assertEquals("36.6701", App.text(tool, R.id.activity_location_tool_latitude));
		assertEquals("山东省济南市历下区泉城路1号", App.text(tool, R.id.activity_location_tool_address));

		App.click(tool, R.id.activity_location_tool_share);
		Intent chooser = shadowOf(tool).getNextStartedActivity();
		// The share goes through a chooser; the real send intent is its EXTRA_INTENT, whose text
		// ends with the longitude, latitude and address lines.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
				"我当前的位置信息\n经度:117.0805\n纬度:36.6701\n地址:山东省济南市历下区泉城路1号"));

		// The update button is visible here, with the owner logged in and a position stored; with
		// neither of these it is gone.
		assertEquals(View.VISIBLE, tool.findViewById(R.id.activity_location_tool_update).getVisibility());
		App.click(tool, R.id.activity_location_tool_update);
		ListView stations = App.popup().getContentView().findViewById(R.id.update_subst_location_listview);
		// The owner's three stations load into the popup list; the wait ends once the adapter
		// holds all three.
		Wait.until(() -> stations.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("济南历下分布式光伏", "章丘家庭光伏电站", "保定竞秀社区光伏"),
				App.texts(stations, R.id.substlocation_item_name));
		// Tapping the second row updates the station with substid 4: its longitude, its latitude
		// stored as dimension, and its site all take the current values.
		App.tap(stations, 1);
		Wait.until(() -> "电站位置更新成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject moved = app.server.find("stations", "substid", 4);
		assertEquals(Arrays.asList(117.0805, 36.6701, "山东省济南市历下区泉城路1号"),
				Arrays.asList(moved.getDouble("longitude"), moved.getDouble("dimension"), moved.getString("site")));
	}

	@Test
	public void withNoStoredPositionThereIsNothingToShowOrShare() {
		Activity tool = DiscoverySteps.open(R.id.discoverypage_location_tool_rl);
		App.click(tool, R.id.activity_location_tool_commit);
		assertEquals("未能获取当前位置，请确认已开启定位", App.alert());
		App.popup().dismiss();
		App.click(tool, R.id.activity_location_tool_share);
		assertEquals("未能获取当前位置，请确认已开启定位", App.alert());
		assertEquals("", App.text(tool, R.id.activity_location_tool_longitude));
		assertEquals(View.GONE, tool.findViewById(R.id.activity_location_tool_update).getVisibility());
	}
}
