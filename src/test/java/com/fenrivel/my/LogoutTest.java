/*
 * Logs out the owner user from the my tab, then checks each place the session lived: the page, the
 * stored preferences, the push state and both servers. The test waits for the score "500" so the
 * page is filled before the logout button is clicked. It also waits for the login flag to drop
 * before asserting anything.
 */
package com.fenrivel.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testutil.App.click;
import static testutil.App.text;

import android.content.Context;
import android.view.View;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import testutil.App;
import testutil.MypageSteps;
import testutil.Wait;

/** Logging out from the my tab. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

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
	public void aLogOutClosesBothSessionsAndClearsTheStoredAuthor() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		JPushInterface.resumePush(context); // as at a fresh start (the stand-in's state is static)
		ActivityHome home = MypageSteps.myTab(App.OWNER_USER);
		Wait.until(() -> "500".equals(text(home, R.id.mypage_score)));
		click(home, R.id.mypage_submit_btn);
		Wait.until(() -> !FenriVelApp.getIsLogin());

		assertEquals(home.getString(R.string.my_nickname), text(home, R.id.mypage_nickname));
		assertEquals(View.GONE, home.findViewById(R.id.mypage_submit_btn).getVisibility());
		// Each read passes null as the default, so an empty string means the value was written
		// empty rather than left out. Likewise, userId reads -1 against a default of 0.
		assertEquals("", PreferencesUtils.getString(context, "userName", null));
		assertEquals("", PreferencesUtils.getString(context, "bindUserName", null));
		assertEquals(-1, PreferencesUtils.getInt(context, "userId", 0));
		assertEquals("0.0", PreferencesUtils.getString(context, "LastViewSubstInfo_Longitude", null));
		assertTrue(JPushInterface.isPushStopped(context));
		assertNull(JPushInterface.getAlias());
		assertEquals("", PreferencesUtils.getString(context, "FenriVel_PushAlias", null));
		// Both sessions are closed already.
		assertEquals("\"fail\"", HttpClientHelper.logoutPortal(App.OWNER_USER));
		// Both calls answer with the quoted JSON string "fail", and neither sets the login flag
		// back, as the last assertion checks.
		assertEquals("\"fail\"", HttpClientHelper.logoutMornitor("owner01"));
		assertFalse(FenriVelApp.getIsLogin());
	}
}
