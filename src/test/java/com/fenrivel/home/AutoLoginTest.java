/*
 * Checks that a start after a past login logs in by itself. The test logs in the owner user, then
 * clears the in-memory login flag and nickname and reloads the author from preferences, as a new
 * process would. It then starts the splash screen, waits for the login to complete, and compares
 * the nickname with the server's users table. Finally it follows the splash to home, which must
 * select the monitor tab and show FragmentMonitorPage in the fragment container.
 */
package com.fenrivel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.activity.ActivitySplash;
import com.fenrivel.fragment.FragmentMonitorPage;
import com.fenrivel.util.FenriVelApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.App;
import testutil.HomeSteps;
import testutil.Wait;

/** The auto-login: a later start logs the stored author in by itself. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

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
	public void aLaterStartLogsInByItselfAndOpensOnTheMonitorTab() {
		App.login(App.OWNER_USER, "123456");
		// A new process: the login lives in memory only, the author in the preferences.
		FenriVelApp.setIsLogin(false);
		FenriVelApp.setNickName("");
		// The author is read back from the preferences that App.login wrote, so the splash finds
		// stored credentials to log in with.
		FenriVelApp.readAuthorData(RuntimeEnvironment.getApplication(), FenriVelApp.getAuthor());
		HomeSteps.laterStart();

		Activity splash = App.start(ActivitySplash.class, HomeSteps.launcher());
		// The clock is moved forward so the splash's scheduled work runs before the test waits on
		// the login flag.
		App.idle(2100);
		Wait.until(FenriVelApp::getIsLogin);
		// The nickname must equal the one stored for the owner user on the server, which proves
		// that the login went through the server.
		assertEquals(app.server.find("users", "userName", App.OWNER_USER).getString("nickname"), FenriVelApp.getNickName());
		// The clock is advanced further so the splash goes on to start home, which App.follow then
		// picks up.
		App.idle(5000);

		ActivityHome home = (ActivityHome) App.follow(splash);
		assertTrue(home.findViewById(R.id.activity_homebottomtab_monitor_rl).isSelected());
		Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.activity_home_fragment_container);
		assertTrue(shown instanceof FragmentMonitorPage);
	}
}
