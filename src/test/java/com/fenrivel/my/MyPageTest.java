/*
 * Walks a logged-out user from the my tab through the login page and back, checking the page
 * before and after. Before login the page shows the placeholder nickname and hides the logout
 * button. After logging in as the demo user with "123456", the test waits for the refreshed score,
 * then checks the nickname, the sign-in days and both buttons.
 */
package com.fenrivel.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testutil.App.click;
import static testutil.App.text;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.activity.ActivityLogin;
import com.fenrivel.util.FenriVelApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;
import testutil.MypageSteps;
import testutil.Wait;

/** The my tab: a logged-out user is sent to log in, then the page shows the user. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

	private App app;

	@Before
	public void setUp() throws Exception {
		app = new App();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void aLoggedOutUserLogsInFromTheMyTabAndSeesNicknameScoreAndDays() {
		FenriVelApp.setIsLogin(false); // as at a fresh start (the flag is static)
		ActivityHome home = MypageSteps.myTab(null);
		assertEquals(home.getString(R.string.my_nickname), text(home, R.id.mypage_nickname));
		assertEquals(View.GONE, home.findViewById(R.id.mypage_submit_btn).getVisibility());

		// While the user is logged out, the orders row opens the login page instead of the orders
		// list.
		click(home, R.id.mypage_myorders_rl);
		Activity login = App.follow(home);
		assertTrue(login instanceof ActivityLogin);
		((EditText) login.findViewById(R.id.activity_login_user_name)).setText(App.DEMO_USER);
		((EditText) login.findViewById(R.id.activity_login_user_pwd)).setText("123456");
		click(login, R.id.activity_login_login_btn);
		// Login finishing only closes that page; the home fields fill in later, hence the wait on
		// the score.
		Wait.until(login::isFinishing);

		// The login's action.notifyUI refreshes the page.
		Wait.until(() -> "100".equals(text(home, R.id.mypage_score)));
		assertEquals("张三", text(home, R.id.mypage_nickname));
		// The sign-in day count for this user reads "3" here, and SignInTest sees it rise to "4"
		// after one sign-in.
		assertEquals("3", text(home, R.id.mypage_sign));
		assertEquals(View.VISIBLE, home.findViewById(R.id.mypage_submit_btn).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.mypage_sign_btn).getVisibility());
	}
}
