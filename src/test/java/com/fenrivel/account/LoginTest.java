/*
 * Drives the login screen under Robolectric through one successful login and three refusals: an
 * empty user name, an unknown phone, and repeated wrong passwords that end in a locked user. The
 * successful login starts from home's monitor tab, which opens the login screen for a result. That
 * result is handed back so home can show the monitor page. Each test builds a fresh App and marks
 * the process logged out first, and stops App afterwards, so login state does not carry between
 * tests. typeIn fills the two fields, and alertAfterLogin clicks login and returns the alert text
 * that follows.
 */
package com.fenrivel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.activity.ActivityLogin;
import com.fenrivel.fragment.FragmentMonitorPage;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testutil.App;
import testutil.Wait;

/** Logging in through the login screen, and the answers to a failed login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private App app;

	@Before
	public void setUp() throws Exception {
		app = new App();
		// The monitor-tab test relies on starting logged out, because only then does the tab send
		// the user to the login screen.
		FenriVelApp.setIsLogin(false);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/**
	 * Package-private so ResetPasswordTest can reuse it; it returns the same activity so it can
	 * wrap App.start or App.follow in one expression.
	 */
	static Activity typeIn(Activity login, String name, String password) {
		((EditText) login.findViewById(R.id.activity_login_user_name)).setText(name);
		((EditText) login.findViewById(R.id.activity_login_user_pwd)).setText(password);
		return login;
	}

	/**
	 * The alert does not appear at once after the click, hence the wait. App.alert() still reports
	 * an earlier alert if one is open, so callers dismiss the previous popup before calling again.
	 */
	private static String alertAfterLogin(Activity login) {
		App.click(login.getWindow().getDecorView(), R.id.activity_login_login_btn);
		Wait.until(() -> App.alert() != null);
		return App.alert();
	}

	@Test
	public void loginFromTheMonitorTabStoresTheAuthorAndOpensTheMonitor() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Collects every local broadcast sent under action.notifyUI, so the test can check that
		// the login announced itself with loginFlag set to true.
		List<Intent> notified = new ArrayList<>();
		LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				notified.add(intent);
			}
		}, new IntentFilter("action.notifyUI"));
		ActivityHome home = App.start(ActivityHome.class, new Intent());
		App.click(home.getWindow().getDecorView(), R.id.activity_homebottomtab_monitor_rl);
		// The request intent is kept so the same result can be delivered back to home at the end
		// of the test.
		Intent request = shadowOf(home).peekNextStartedActivityForResult().intent;
		Activity login = typeIn(App.follow(home), App.OWNER_USER, "123456");
		App.click(login.getWindow().getDecorView(), R.id.activity_login_login_btn);
		// The login screen finishes only after a successful login, so from here the stored state
		// can be checked.
		Wait.until(login::isFinishing);

		assertTrue(FenriVelApp.getIsLogin());
		assertEquals("李四", FenriVelApp.getNickName());
		// The expected id, nick name and bind user name are the owner account's values in the test
		// data; RepairRequestTest expects the same userid 2 for this owner.
		assertEquals(2, PreferencesUtils.getInt(ctx, "userId", -1));
		assertEquals(App.OWNER_USER, PreferencesUtils.getString(ctx, "userName", ""));
		// The password is stored under userMd5Pwd as a fixed 32-character uppercase hex string,
		// not as the typed text.
		assertEquals("E10ADC3949BA59ABBE56E057F20F883E", PreferencesUtils.getString(ctx, "userMd5Pwd", ""));
		assertEquals("owner01", FenriVelApp.getAuthor().getBindUserName());
		// The push alias is the bound user's name, the same value getBindUserName returns above.
		assertEquals("owner01", PreferencesUtils.getString(ctx, "FenriVel_PushAlias", ""));
		assertTrue(notified.get(0).getBooleanExtra("loginFlag", false));

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Robolectric does not pass the result back on its own, so RESULT_OK is delivered to home
		// by hand; after a short idle, home shows the monitor fragment.
		shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
		App.idle(100);
		assertTrue(home.getSupportFragmentManager().findFragmentByTag(FragmentMonitorPage.TAG).isVisible());
	}

	@Test
	public void anEmptyUserNameIsAskedForWhenEnterIsPressed() {
		// With an empty name the button is disabled, so pressing Enter in the password field is
		// the only way to reach the check that raises the empty-name alert.
		Activity login = typeIn(App.start(ActivityLogin.class, new Intent()), "", "123456");
		assertFalse(login.findViewById(R.id.activity_login_login_btn).isEnabled());
		login.findViewById(R.id.activity_login_user_pwd)
				.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		App.idle(10);
		assertEquals("用户名不能为空", App.alert());
	}

	@Test
	public void anUnknownUserIsTold() {
		Activity login = typeIn(App.start(ActivityLogin.class, new Intent()), "13900000000", "123456");
		assertEquals("用户不存在", alertAfterLogin(login));
		assertFalse(FenriVelApp.getIsLogin());
	}

	@Test
	public void wrongPasswordsCountTheTriesLeftThenLockTheUser() {
		// Each wrong try lowers the count shown: 4 after the first, then 3, 2 and 1 in the loop.
		// The fifth wrong try gets the limit message and disables the button.
		Activity login = typeIn(App.start(ActivityLogin.class, new Intent()), App.DEMO_USER, "654321");
		assertEquals("密码错误，您还可以尝试4次", alertAfterLogin(login));
		for (int left = 3; left > 0; left--) {
			// The previous alert must be closed, or alertAfterLogin would return its old text at
			// once.
			App.popup().dismiss();
			assertEquals("密码错误，您还可以尝试" + left + "次", alertAfterLogin(login));
		}
		App.popup().dismiss();
		assertEquals("密码错误次数已达上限，请稍后再试", alertAfterLogin(login));
		assertFalse(login.findViewById(R.id.activity_login_login_btn).isEnabled());

		// Even the right password is refused now.
		App.popup().dismiss();
		// After five failures even the correct password gets the locked-user message and no login,
		// so the lock is not lifted by the right password.
		typeIn(login, App.DEMO_USER, "123456");
		assertEquals("该用户已被锁定", alertAfterLogin(login));
		assertFalse(FenriVelApp.getIsLogin());
	}
}
