/*
 * Runs the app's start from the launcher intent. The splash shows an agreement popup; accepting it
 * leads through the guide pager to home, and declining starts nothing. A later start with both
 * flags already set goes straight to home. The idle calls move fake time past the splash delays:
 * 2.1 seconds before the popup is checked and 5.1 more before the next screen. A separate test
 * clicks each bottom tab of home and checks that the matching fragment is visible, with the
 * monitor tab needing a logged-in user.
 */
package com.fenrivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.fenrivel.R;
import com.fenrivel.fragment.FragmentDiscoveryPage;
import com.fenrivel.fragment.FragmentHomePage;
import com.fenrivel.fragment.FragmentInformationPage;
import com.fenrivel.fragment.FragmentMonitorPage;
import com.fenrivel.fragment.FragmentMyPage;
import com.fenrivel.popupwindows.ProtocolAlertPopup;
import com.fenrivel.util.FenriVelApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.App;

/** The start from the launcher: agreement, splash, guide and home with its five tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private App app;

	@Before
	public void setUp() throws Exception {
		app = new App();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/**
	 * The intent the launcher would send for the app's package, so the splash starts as it would
	 * from the device's home screen.
	 */
	static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.fenrivel");
	}

	@Test
	public void firstStartAcceptsTheAgreementThenShowsTheGuideThenHome() {
		Activity splash = App.start(ActivitySplash.class, launcher());
		// About two seconds of fake time must pass before the agreement popup shows.
		App.idle(2100);
		PopupWindow agreement = App.popup();
		assertTrue(agreement instanceof ProtocolAlertPopup && agreement.isShowing());
		App.click(agreement.getContentView(), R.id.pop_tip_ok);
		// Accepting stores the protocol flag at once, before any screen changes.
		assertTrue(FenriVelApp.getProtocolFlag());
		App.idle(5100);
		Activity guide = App.follow(splash);
		assertTrue(guide instanceof ActivityGuide);
		// The dot of the page on screen is drawn unlike the others.
		assertNotEquals(dotColor(guide, 1), dotColor(guide, 0));
		assertEquals(dotColor(guide, 1), dotColor(guide, 2));
		((ViewPager) guide.findViewById(R.id.viewpager_guide)).setCurrentItem(2);
		App.idle(100);
		assertNotEquals(dotColor(guide, 0), dotColor(guide, 2));
		assertEquals(dotColor(guide, 0), dotColor(guide, 1));
		App.click(guide.getWindow().getDecorView(), R.id.startBtn);
		// Leaving the guide clears the first-use flag, which is what lets a later start skip the
		// guide.
		assertFalse(FenriVelApp.getFirstUse());
		assertTrue(App.follow(guide) instanceof ActivityHome);
	}

	/**
	 * Resolves the colour for the dot's current drawable state, so selected and unselected dots
	 * can be compared without knowing the actual colours. The dot's drawable must be a
	 * GradientDrawable or the cast fails.
	 */
	private static int dotColor(Activity guide, int page) {
		ImageView dot = (ImageView) ((ViewGroup) guide.findViewById(R.id.guidedot_layout)).getChildAt(page);
		return ((GradientDrawable) dot.getDrawable().getCurrent()).getColor().getColorForState(dot.getDrawableState(), 0);
	}

	@Test
	public void aDeclinedAgreementGoesNoFurther() {
		Activity splash = App.start(ActivitySplash.class, launcher());
		App.idle(2100);
		App.click(App.popup().getContentView(), R.id.pop_tip_cancel);
		assertFalse(FenriVelApp.getProtocolFlag());
		// Six seconds is past the delay that otherwise starts the next screen, so an empty queue
		// shows that declining stops the flow.
		App.idle(6000);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void aLaterStartGoesStraightHome() {
		// Both flags are set as after an earlier accepted start; with no click at all, 7.1 seconds
		// is enough to reach home.
		FenriVelApp.setProtocolFlag(true);
		FenriVelApp.setFirstUse(false);
		Activity splash = App.start(ActivitySplash.class, launcher());
		App.idle(7100);
		assertTrue(App.follow(splash) instanceof ActivityHome);
	}

	/**
	 * Returns the first fragment of the class that is currently visible, or null; a fragment that
	 * is added but hidden does not count.
	 */
	private static Fragment shown(ActivityHome home, Class<?> cls) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f) && f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void eachTabOfHomeOpens() {
		ActivityHome home = App.start(ActivityHome.class, new Intent());
		int[] tabs = {R.id.activity_homebottomtab_information_rl, R.id.activity_homebottomtab_discovery_rl,
				R.id.activity_homebottomtab_my_rl, R.id.activity_homebottomtab_home_rl};
		Class<?>[] pages = {FragmentInformationPage.class, FragmentDiscoveryPage.class, FragmentMyPage.class,
				FragmentHomePage.class};
		// tabs and pages are parallel arrays: the tab at index i must show the page at index i.
		for (int i = 0; i < tabs.length; i++) {
			App.click(home.getWindow().getDecorView(), tabs[i]);
			assertTrue(pages[i].getSimpleName(), shown(home, pages[i]) != null);
		}
		// The monitor tab asks a logged-out user to log in first.
		App.click(home.getWindow().getDecorView(), R.id.activity_homebottomtab_monitor_rl);
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
		// Setting the flag directly, without a real login, is enough for the monitor tab to switch
		// pages.
		FenriVelApp.setIsLogin(true);
		App.click(home.getWindow().getDecorView(), R.id.activity_homebottomtab_monitor_rl);
		assertTrue(shown(home, FragmentMonitorPage.class) != null);
	}
}
