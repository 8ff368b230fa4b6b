/*
 * Checks the daily sign-in for the demo user, which raises the score from 100 to 105 and the day
 * count from 3 to 4. setUp waits for the filled page so each test starts from those numbers, and
 * signIn clicks the button and waits for the new score. The second test shows two guards. The page
 * hides the button on a device that signed in today. When that local mark is gone, the server
 * still refuses a second sign-in on the same day.
 */
package com.fenrivel.my;

import static org.junit.Assert.assertEquals;
import static testutil.App.click;
import static testutil.App.text;

import android.view.View;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import testutil.App;
import testutil.MypageSteps;
import testutil.Wait;

/** The daily sign-in on the my tab. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private App app;
	private ActivityHome home;

	@Before
	public void setUp() throws Exception {
		app = new App();
		home = MypageSteps.myTab(App.DEMO_USER);
		Wait.until(() -> "100".equals(text(home, R.id.mypage_score)));
		assertEquals("3", text(home, R.id.mypage_sign));
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private void signIn() {
		click(home, R.id.mypage_sign_btn);
		Wait.until(() -> "105".equals(text(home, R.id.mypage_score)));
	}

	@Test
	public void aSignInAddsADayAndPoints() {
		signIn();
		assertEquals("4", text(home, R.id.mypage_sign));
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, home.findViewById(R.id.mypage_sign_btn).getVisibility());
		assertEquals(4, app.server.find("users", "userId", 1).getIntValue("signIn"));
		assertEquals(105, app.server.find("users", "userId", 1).getIntValue("score"));
	}

	@Test
	public void aSecondSignInOnOneDayIsRefused() {
		signIn();
		// The same day the page comes back without the button.
		ActivityHome again = MypageSteps.myTab(null);
		assertEquals(View.GONE, again.findViewById(R.id.mypage_sign_btn).getVisibility());

		// Without the phone's mark of today (another phone), the server refuses the second one.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date()) + 1;
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), today, "");
		ActivityHome other = MypageSteps.myTab(null);
		Wait.until(() -> "105".equals(text(other, R.id.mypage_score)));
		click(other, R.id.mypage_sign_btn);
		// A refused request gives no score change to wait for, so the test idles and then waits
		// until the button can be clicked again before reading the counts.
		App.idle(500);
		Wait.until(() -> other.findViewById(R.id.mypage_sign_btn).isClickable());
		assertEquals("4", text(other, R.id.mypage_sign));
		assertEquals("105", text(other, R.id.mypage_score));
		// Both the page and the server still hold 4 days and 105 points.
		assertEquals(4, app.server.find("users", "userId", 1).getIntValue("signIn"));
		assertEquals(105, app.server.find("users", "userId", 1).getIntValue("score"));
	}
}
