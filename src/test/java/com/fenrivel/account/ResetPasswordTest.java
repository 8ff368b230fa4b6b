/*
 * Covers the forgotten-password flow: from the login screen, through the SMS-code screen, to the
 * screen that sets a new password. It then checks that the old password counts as a wrong try and
 * the new one logs in. resetScreenFor returns both the code screen and the reset screen, because a
 * successful reset is seen by both of them finishing. newPassword fills and submits the two
 * password fields.
 */
package com.fenrivel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityLogin;
import com.fenrivel.activity.ActivityResetPassword;
import com.fenrivel.util.FenriVelApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;
import testutil.Wait;

/** Resetting a forgotten password with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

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

	/** From the login screen through the SMS step to the new-password screen. */
	private Activity[] resetScreenFor(String phone) {
		Activity login = App.start(ActivityLogin.class, new Intent());
		App.click(login.getWindow().getDecorView(), R.id.activity_login_forget_psw);
		Activity forget = App.follow(login);
		((EditText) forget.findViewById(R.id.activity_forget_psw_user_name)).setText(phone);
		App.click(forget.getWindow().getDecorView(), R.id.activity_forget_psw_get_sms_code);
		// The issued code is read back from the test server and typed in unchanged.
		Wait.until(() -> app.server.smsCode(phone) != null);
		((EditText) forget.findViewById(R.id.activity_forget_psw_sms_code)).setText(app.server.smsCode(phone));
		App.click(forget.getWindow().getDecorView(), R.id.activity_forget_psw_next_btn);
		Wait.until(() -> shadowOf(forget).peekNextStartedActivity() != null);
		Activity reset = App.follow(forget);
		assertTrue(reset instanceof ActivityResetPassword);
		// Index 0 is the SMS-code screen and index 1 the reset screen; the tests rely on this
		// order.
		return new Activity[] {forget, reset};
	}

	private static void newPassword(Activity reset, String first, String second) {
		((EditText) reset.findViewById(R.id.activity_reset_password_1)).setText(first);
		((EditText) reset.findViewById(R.id.activity_reset_password_2)).setText(second);
		App.click(reset.getWindow().getDecorView(), R.id.activity_reset_success);
	}

	@Test
	public void aResetPasswordLogsInAndTheOldOneNoLonger() {
		Activity[] screens = resetScreenFor(App.DEMO_USER);
		// Enter with both fields empty sends no empty password.
		((EditText) screens[1].findViewById(R.id.activity_reset_password_2)).onEditorAction(EditorInfo.IME_ACTION_NONE);
		App.settle();
		// The reset screen stays open, so the empty editor action did not complete a reset.
		assertFalse(screens[1].isFinishing());
		newPassword(screens[1], "newpass", "newpass");
		Wait.until(screens[1]::isFinishing);
		assertEquals("密码重置成功", App.alert());
		// A successful reset also finishes the SMS-code screen behind it.
		assertTrue(screens[0].isFinishing());
		App.popup().dismiss();

		// The old password is now treated as a wrong one, with four tries left, the same count
		// LoginTest sees after a first wrong try.
		Activity login = LoginTest.typeIn(App.start(ActivityLogin.class, new Intent()), App.DEMO_USER, "123456");
		App.click(login.getWindow().getDecorView(), R.id.activity_login_login_btn);
		Wait.until(() -> App.alert() != null);
		assertEquals("密码错误，您还可以尝试4次", App.alert());
		App.login(App.DEMO_USER, "newpass");
	}

	@Test
	public void mismatchedPasswordsAndAnUnknownPhoneAreRefused() {
		// A phone with no account still gets a code and reaches the reset screen; it is refused
		// only when the new password is submitted.
		Activity reset = resetScreenFor("13900000008")[1];
		// The two entries differ only in the case of the last letter, so the match check is
		// case-sensitive.
		newPassword(reset, "newpass", "newpasS");
		assertEquals("两次输入的密码不一致", App.alert());
		App.popup().dismiss();
		newPassword(reset, "newpass", "newpass");
		Wait.until(() -> App.alert() != null);
		assertEquals("用户不存在", App.alert());
	}
}
