package com.fenrivel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityLogin;
import com.fenrivel.activity.ActivityProtocol;
import com.fenrivel.activity.ActivitySettings;
import com.fenrivel.activity.CancellationActivity;
import com.fenrivel.activity.CancellationCheckActivity;
import com.fenrivel.util.FenriVelApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.App;
import testutil.Wait;

/** Settings → 注销: the SMS check, the agreement and the deletion of the account. */
@RunWith(RobolectricTestRunner.class)
public class CancelAccountTest {

	private App app;

	@Before
	public void setUp() throws Exception {
		app = new App();
		App.login(App.OWNER_USER, "123456");
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/**
	 * Opens the check screen, confirms the masked phone number and requests a code. It waits until
	 * the server holds one, because typing earlier would leave nothing to match.
	 */
	private CancellationCheckActivity openCheck(ActivitySettings settings) {
		App.click(settings.getWindow().getDecorView(), R.id.setting_cancellation_btn);
		CancellationCheckActivity check = (CancellationCheckActivity) App.follow(settings);
		assertEquals("+86 138****0002", ((TextView) check.findViewById(R.id.cancellation_check_tv)).getText().toString());
		App.click(check.getWindow().getDecorView(), R.id.cancellation_check_get_code_tv);
		Wait.until(() -> app.server.smsCode(App.OWNER_USER) != null);
		return check;
	}

	private static void type(Activity a, String code) {
		((EditText) a.findViewById(R.id.cancellation_check_et)).setText(code);
	}

	@Test
	public void aCancelledAccountIsLoggedOutAndCanNoLongerLogIn() {
		ActivitySettings settings = SettingsTest.openSettings();
		CancellationCheckActivity check = openCheck(settings);
		type(check, app.server.smsCode(App.OWNER_USER));
		Button next = check.findViewById(R.id.cancellation_check_next_btn);
		// Next is enabled only after the typed code has been verified, which happens
		// asynchronously.
		Wait.until(next::isEnabled);
		App.click(check.getWindow().getDecorView(), R.id.cancellation_check_next_btn);
		assertTrue(check.isFinishing());

		CancellationActivity cancel = (CancellationActivity) App.follow(check);
		App.click(cancel.getWindow().getDecorView(), R.id.cancellation_cancellation_tv);
		// The agreement link opens the protocol screen with activityType 1.
		Intent protocol = shadowOf(cancel).getNextStartedActivity();
		assertEquals(ActivityProtocol.class.getName(), protocol.getComponent().getClassName());
		assertEquals(1, protocol.getIntExtra("activityType", 0));
		// Confirm stays disabled until the agreement checkbox is ticked.
		assertFalse(cancel.findViewById(R.id.cancellation_ok_button).isEnabled());
		App.click(cancel.getWindow().getDecorView(), R.id.cancellation_check_iv);
		App.click(cancel.getWindow().getDecorView(), R.id.cancellation_ok_button);
		// Confirming deletes the account; the cancel screen finishes, and the settings screen
		// opened earlier is closed too.
		Wait.until(cancel::isFinishing);
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
		assertFalse(FenriVelApp.getIsLogin());
		assertNull(app.server.find("users", "userName", App.OWNER_USER));

		// A login afterwards with the old password gets the user-not-found alert and stays logged
		// out.
		Activity login = App.start(ActivityLogin.class, new Intent());
		((EditText) login.findViewById(R.id.activity_login_user_name)).setText(App.OWNER_USER);
		((EditText) login.findViewById(R.id.activity_login_user_pwd)).setText("123456");
		App.click(login.getWindow().getDecorView(), R.id.activity_login_login_btn);
		Wait.until(() -> "用户不存在".equals(App.alert()));
		assertFalse(FenriVelApp.getIsLogin());
	}

	@Test
	public void aWrongCodeKeepsNextDisabled() {
		CancellationCheckActivity check = openCheck(SettingsTest.openSettings());
		String code = app.server.smsCode(App.OWNER_USER);
		// Picks a six-digit code that surely differs from the real one: 111111 when the real code
		// is 000000, otherwise 000000.
		type(check, code.equals("000000") ? "111111" : "000000");
		// The error alert comes from typing alone. Next stays disabled and the user row remains on
		// the server.
		Wait.until(() -> "验证码错误".equals(App.alert()));
		assertFalse(check.findViewById(R.id.cancellation_check_next_btn).isEnabled());
		assertTrue(app.server.find("users", "userName", App.OWNER_USER) != null);
	}
}
