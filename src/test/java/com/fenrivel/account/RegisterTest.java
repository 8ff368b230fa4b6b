/*
 * Walks through registration starting from the login screen: request an SMS code for a phone,
 * enter it with the agreement ticked, then set a password on the next screen. The issued code is
 * read back from app.server.smsCode, which also tells the test that the code request has gone
 * through. registerWithCode, next and setPasswords each drive one screen. The tests combine them
 * for a full sign-up followed by a login, a refused wrong code, and the set-password screen's own
 * checks.
 */
package com.fenrivel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityLogin;
import com.fenrivel.activity.ActivityRegisterSetPassword;
import com.fenrivel.util.FenriVelApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.App;
import testutil.Wait;

/** Registering a phone number with an SMS code and a password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * A phone the test data does not already hold, so registration for it can succeed.
	 */
	private static final String PHONE = "13900000009";

	private App app;

	@Before
	public void setUp() throws Exception {
		app = new App();
		FenriVelApp.setIsLogin(false);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Opens the register screen from the login screen and asks for a code for the phone. */
	private Activity registerWithCode(String phone) {
		Activity login = App.start(ActivityLogin.class, new Intent());
		App.click(login.getWindow().getDecorView(), R.id.activity_login_register);
		Activity register = App.follow(login);
		((EditText) register.findViewById(R.id.activity_register_user_name)).setText(phone);
		App.click(register.getWindow().getDecorView(), R.id.activity_register_get_sms_code);
		// Returns only once the server has issued a code, so callers can read that code straight
		// away.
		Wait.until(() -> app.server.smsCode(phone) != null);
		return register;
	}

	private static void next(Activity register, String code) {
		((EditText) register.findViewById(R.id.activity_register_sms_code)).setText(code);
		((CheckBox) register.findViewById(R.id.activity_register_agree_protocal)).setChecked(true);
		App.click(register.getWindow().getDecorView(), R.id.activity_register_register_btn);
	}

	private static void setPasswords(Activity setPassword, String first, String second) {
		((EditText) setPassword.findViewById(R.id.activity_register_password_1)).setText(first);
		((EditText) setPassword.findViewById(R.id.activity_register_password_2)).setText(second);
		App.click(setPassword.getWindow().getDecorView(), R.id.activity_register_success);
	}

	@Test
	public void aNewPhoneRegistersWithItsSmsCodeAndThenLogsIn() {
		Activity register = registerWithCode(PHONE);
		Button getCode = register.findViewById(R.id.activity_register_get_sms_code);
		// Once a code is sent, the button is disabled and counts down; one second of idle time
		// later it shows 59 seconds left.
		assertFalse(getCode.isEnabled());
		App.idle(1000);
		assertEquals("59秒", getCode.getText().toString());
		// The agreement link opens a protocol screen whose title is the user-agreement text.
		App.click(register.getWindow().getDecorView(), R.id.activity_register_protocol);
		assertEquals("用户协议", ((TextView) App.follow(register).findViewById(R.id.activity_protocol_title))
				.getText().toString());

		next(register, app.server.smsCode(PHONE));
		Wait.until(() -> shadowOf(register).peekNextStartedActivity() != null);
		Activity setPassword = App.follow(register);
		assertTrue(setPassword instanceof ActivityRegisterSetPassword);
		setPasswords(setPassword, "abc123", "abc123");
		// A successful password setting finishes this screen and the register screen behind it,
		// and shows the success alert.
		Wait.until(setPassword::isFinishing);
		assertEquals("注册成功", App.alert());
		assertTrue(register.isFinishing());

		// The new account can log in at once with the password it chose, and its bind user name is
		// demo.
		App.login(PHONE, "abc123");
		assertEquals("demo", FenriVelApp.getAuthor().getBindUserName());
	}

	@Test
	public void aWrongSmsCodeIsRefused() {
		Activity register = registerWithCode(PHONE);
		// Picks a six-digit code that cannot match the issued one: if the server's code is 000000
		// the test types 111111, otherwise it types 000000.
		String wrong = "000000".equals(app.server.smsCode(PHONE)) ? "111111" : "000000";
		((EditText) register.findViewById(R.id.activity_register_sms_code)).setText(wrong);
		assertFalse("the agreement is not ticked yet",
				register.findViewById(R.id.activity_register_register_btn).isEnabled());
		next(register, wrong);
		Wait.until(() -> App.alert() != null);
		assertEquals("验证码错误", App.alert());
		// A refused code starts no set-password screen.
		assertNull(shadowOf(register).peekNextStartedActivity());
	}

	@Test
	public void thePasswordsMustMatchBeLongEnoughAndTheUserNew() {
		// The set-password screen is started directly with an existing user's name, so once both
		// local checks pass the server refuses the account as already existing.
		Intent intent = new Intent().putExtra("userName", App.DEMO_USER);
		Activity setPassword = App.start(ActivityRegisterSetPassword.class, intent);
		setPasswords(setPassword, "abc123", "abc124");
		assertEquals("两次输入的密码不一致", App.alert());
		App.popup().dismiss();
		// Five characters is too short. This check answers with a toast rather than an alert, so
		// no popup needs dismissing before the next try.
		setPasswords(setPassword, "abc12", "abc12");
		assertEquals("密码位数过短", ShadowToast.getTextOfLatestToast());
		setPasswords(setPassword, "abc123", "abc123");
		Wait.until(() -> App.alert() != null);
		assertEquals("该用户已存在", App.alert());
	}
}
