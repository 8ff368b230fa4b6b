/*
 * Fills in and submits the installation request form that the discovery tab opens, with no login.
 * setUp opens the form and types the name and message that both tests share. The tests then set
 * the sex and phone. They read the request back from the server's installRequests table to see
 * exactly what was sent.
 */
package com.fenrivel.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.fenrivel.R;
import com.fenrivel.activity.ActivityInsatllRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.App;
import testutil.DiscoverySteps;
import testutil.Wait;

/** An installation request from the discovery tab, no login needed. */
@RunWith(RobolectricTestRunner.class)
public class InstallRequestTest {

	private App app;
	private Activity form;

	@Before
	public void setUp() throws Exception {
		app = new App();
		// The discovery row must lead to the install request form, or every test below is testing
		// the wrong screen.
		form = DiscoverySteps.open(R.id.discoverypage_install_rl);
		assertTrue(form instanceof ActivityInsatllRequest);
		DiscoverySteps.type(form, R.id.activity_install_request_name, "周先生");
		DiscoverySteps.type(form, R.id.activity_install_request_message, "家里屋顶约80平米，想装光伏");
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void theRequestReachesTheServerWithTheSexPicked() {
		// The sex field opens a selector popup; picking male shows the male label, and the request
		// sends it as 0.
		App.click(form, R.id.activity_install_request_sex);
		App.click(App.popup().getContentView(), R.id.popup_sexselector_male);
		assertEquals("男", App.text(form, R.id.activity_install_request_sex));
		DiscoverySteps.type(form, R.id.activity_install_request_phone, "13912345678");
		App.click(form, R.id.activity_install_request_commit);
		Wait.until(form::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject sent = (JSONObject) app.server.table("installRequests").get(0);
		assertEquals("周先生", sent.getString("name"));
		assertEquals(0, sent.getIntValue("sex"));
		assertEquals("13912345678", sent.getString("phone"));
		assertEquals("家里屋顶约80平米，想装光伏", sent.getString("message"));
	}

	@Test
	public void noNameOrAPhoneNotOfElevenDigitsIsRefusedAndNoSexIsOnlyAWarning() {
		// The name is checked first: with a valid phone but no name, the name alert is what
		// appears.
		DiscoverySteps.type(form, R.id.activity_install_request_name, "");
		DiscoverySteps.type(form, R.id.activity_install_request_phone, "13912345678");
		App.click(form, R.id.activity_install_request_commit);
		assertEquals("请输入您的姓名", App.alert());

		App.popup().dismiss();
		DiscoverySteps.type(form, R.id.activity_install_request_name, "周先生");
		// Ten digits fails the eleven-digit phone check.
		DiscoverySteps.type(form, R.id.activity_install_request_phone, "1391234567");
		App.click(form, R.id.activity_install_request_commit);
		assertEquals("请输入正确的11位手机号码", App.alert());
		// The idle time gives any request a chance to arrive, so the empty table shows that the
		// refused forms sent nothing.
		App.idle(500);
		assertTrue(app.server.table("installRequests").isEmpty());

		App.popup().dismiss();
		DiscoverySteps.type(form, R.id.activity_install_request_phone, "13912345678");
		App.click(form, R.id.activity_install_request_commit);
		// With no sex picked the form still submits: the alert is only a warning, the screen
		// finishes, and sex is sent as -1.
		assertEquals("您还没有选择性别", App.alert());
		Wait.until(form::isFinishing);
		assertEquals(-1, ((JSONObject) app.server.table("installRequests").get(0)).getIntValue("sex"));
	}
}
