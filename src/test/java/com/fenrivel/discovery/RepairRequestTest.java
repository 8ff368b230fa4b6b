/*
 * Tests the repair-request list that the discovery tab opens for the owner account: a first page
 * of five, paging up to eight, and adding a request with a fault type so it shows on top. The add
 * form's result is handed back to the list by hand, and the list then shows nine entries. Other
 * tests check that a missing fault type sends nothing and that only a logged-in user bound to an
 * owner reaches the list.
 */
package com.fenrivel.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.fenrivel.R;
import com.fenrivel.activity.ActivityLogin;
import com.fenrivel.activity.ActivityRepairsRequest;
import com.fenrivel.activity.RepairRequsetListActivity;
import com.fenrivel.util.FenriVelApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import testutil.App;
import testutil.DiscoverySteps;
import testutil.Wait;

/** An owner's repair requests, paged, and a new one added with its fault type. */
@RunWith(RobolectricTestRunner.class)
public class RepairRequestTest {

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
	 * The text of each row's content view, in list order.
	 */
	private static java.util.List<String> contents(Activity list) {
		return App.texts((ListView) list.findViewById(R.id.repair_request_listview), R.id.repair_request_content);
	}

	/** The owner's list, its first page loaded. */
	private Activity ownersList() {
		App.login(App.OWNER_USER, "123456");
		Activity list = DiscoverySteps.open(R.id.discoverypage_repairs_rl);
		assertTrue(list instanceof RepairRequsetListActivity);
		// The first page holds five requests; waiting for that count means the first load has
		// finished.
		Wait.until(() -> contents(list).size() == 5);
		return list;
	}

	private static Activity add(Activity list) {
		App.click(list, R.id.activity_repairs_request_list_add);
		Activity form = App.follow(list);
		assertTrue(form instanceof ActivityRepairsRequest);
		return form;
	}

	@Test
	public void aNewRequestIsSentAndListedOnTop() {
		Activity list = ownersList();
		assertEquals("阴天时发电量几乎为零，是否正常？", contents(list).get(0));
		((RepairRequsetListActivity) list).onLoadingMore(); // the list scrolled to its end
		// Paging adds the remaining three of the owner's eight requests.
		Wait.until(() -> contents(list).size() == 8);
		assertEquals("电站今天一直不发电，逆变器屏幕无显示。", contents(list).get(7));
		Activity form = add(list);
		App.click(form, R.id.activity_repairs_request_selector_rl);
		ListView faults = App.popup().getContentView().findViewById(R.id.fault_type_listview);
		// The seven fault types load into the popup; tapping the first picks the inverter fault,
		// which is sent as faultId 1.
		Wait.until(() -> faults.getAdapter().getCount() == 7);
		App.tap(faults, 0);
		assertEquals("逆变器故障", App.text(form, R.id.activity_repairs_request_type_select));
		DiscoverySteps.type(form, R.id.activity_repairs_request_edittext, "逆变器风扇异响");
		App.click(form, R.id.activity_repairs_request_commit);
		Wait.until(form::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject sent = app.server.find("repairs", "content", "逆变器风扇异响");
		// The request carries the owner's user id and bound user id, both 2, and the chosen
		// fault's id.
		assertEquals(Arrays.asList(2, 2, 1), Arrays.asList(sent.getIntValue("userid"), sent.getIntValue("bindUserId"),
				sent.getIntValue("faultId")));

		ShadowActivity done = shadowOf(form);
		// receiveResult gets the intent the form was started with, plus the form's result code and
		// data; the list then reloads.
		shadowOf(list).receiveResult(form.getIntent(), done.getResultCode(), done.getResultIntent());
		// The eight requests loaded before plus the new one, which comes first.
		Wait.until(() -> contents(list).size() == 9);
		assertEquals("逆变器风扇异响", contents(list).get(0));
	}

	@Test
	public void noFaultTypeChosenIsRefused() {
		Activity form = add(ownersList());
		DiscoverySteps.type(form, R.id.activity_repairs_request_edittext, "逆变器风扇异响");
		App.click(form, R.id.activity_repairs_request_commit);
		assertEquals("请选择故障类型", App.alert());
		// After the alert and some idle time the server still holds only its eight requests.
		App.idle(500);
		assertEquals(8, app.server.table("repairs").size());
	}

	@Test
	public void onlyALoggedInOwnerGetsTheList() {
		FenriVelApp.setIsLogin(false);
		// A logged-out tap starts the login screen. An unbound demo user gets the bind-first
		// alert, and a user bound to an account that is not an owner gets the not-owner alert.
		assertEquals(ActivityLogin.class.getName(), shadowOf(DiscoverySteps.tapRow(R.id.discoverypage_repairs_rl))
				.getNextStartedActivity().getComponent().getClassName());
		App.login(App.DEMO_USER, "123456");
		DiscoverySteps.tapRow(R.id.discoverypage_repairs_rl);
		assertEquals("您还没有绑定专业用户，请先在“我的认证”中绑定", App.alert());
		App.login(App.PRO_USER, "123456");
		DiscoverySteps.tapRow(R.id.discoverypage_repairs_rl);
		assertEquals("您绑定的不是业主账号，无法使用该功能", App.alert());
	}
}
