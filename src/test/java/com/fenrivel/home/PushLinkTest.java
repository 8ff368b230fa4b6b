/*
 * Starts the splash screen with a push extra that holds a promotion page URL on the test server.
 * After the splash delay, the splash starts home, and home in turn starts ActivityJPushWeb with
 * that URL loaded into its WebView. Pressing the page's back control finishes the page.
 */
package com.fenrivel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.activity.ActivityJPushWeb;
import com.fenrivel.activity.ActivitySplash;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;
import testutil.HomeSteps;

/** The push link: a start from a notification opens its page over home. */
@RunWith(RobolectricTestRunner.class)
public class PushLinkTest {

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
	public void aPushLinkPassesThroughTheSplashAndHomeToItsPage() {
		String link = app.server.url() + "/promotions/promotion_1.html";
		HomeSteps.laterStart();
		// The link travels in the launcher intent's Fenrivel_PushMessage extra and has to pass
		// unchanged through the splash and home.
		Activity splash = App.start(ActivitySplash.class, HomeSteps.launcher().putExtra("Fenrivel_PushMessage", link));
		// The clock is advanced so the splash finishes its timer and starts home.
		App.idle(7100);
		Activity home = App.follow(splash);
		assertTrue(home instanceof ActivityHome);

		// Home is expected to start the page itself, so the next activity is followed from home,
		// not from the splash.
		Activity page = App.follow(home);
		assertTrue(page instanceof ActivityJPushWeb);
		assertEquals(link, shadowOf((WebView) page.findViewById(R.id.activity_jpush_web_webview)).getLastLoadedUrl());
		App.click(page.getWindow().getDecorView(), R.id.activity_jpush_web_back);
		assertTrue(page.isFinishing());
	}
}
