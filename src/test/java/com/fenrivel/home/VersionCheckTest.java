/*
 * Checks the version offer that home makes after starting. newest() finds the server's appVersions
 * row with the highest vercode, and homeOffers() starts home, runs its delayed check, lets the
 * replies settle, and returns the current popup, or null if there is none. On Wi-Fi a
 * PopupAPPUpdate shows the newest row's notes. On mobile data nothing is offered. After the user
 * ignores the offer, the ignored vercode is stored and that version is not offered again, but a
 * row with a higher vercode brings a new popup.
 */
package com.fenrivel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.popupwindows.PopupAPPUpdate;
import com.fenrivel.util.FenriVelApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;
import testutil.HomeSteps;

/** The version check at home: on Wi-Fi, a version newer than the installed and the ignored one is offered. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	private App app;

	@Before
	public void setUp() throws Exception {
		app = new App();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private JSONObject newest() {
		JSONObject newest = null;
		for (Object row : app.server.table("appVersions")) {
			// A strict comparison keeps the first of any rows with equal vercodes. An empty table
			// returns null.
			if (newest == null || ((JSONObject) row).getIntValue("vercode") > newest.getIntValue("vercode")) {
				newest = (JSONObject) row;
			}
		}
		return newest;
	}

	/** Home started, its version check run (it waits for the uptime of 5 s) and answered. */
	private static PopupWindow homeOffers() throws InterruptedException {
		App.start(ActivityHome.class, new Intent());
		App.idle(5000);
		// App.settle is expected to let the version request's reply arrive before the popup is
		// read.
		App.settle();
		return App.popup();
	}

	@Test
	public void onWifiHomeOffersTheNewerVersion() throws Exception {
		HomeSteps.network(ConnectivityManager.TYPE_WIFI);
		PopupWindow offer = homeOffers();
		assertTrue(offer instanceof PopupAPPUpdate && offer.isShowing());
		// The server's notes hold a literal backslash-n, and the popup shows it as a real line
		// break.
		assertEquals(newest().getString("verinfo").replace("\\n", "\n"),
				((TextView) offer.getContentView().findViewById(R.id.update_message_tv)).getText().toString());
	}

	@Test
	public void offWifiOrOnceIgnoredTheVersionIsNotOffered() throws Exception {
		HomeSteps.network(ConnectivityManager.TYPE_MOBILE);
		// On mobile data no popup exists at all.
		assertNull(homeOffers());

		HomeSteps.network(ConnectivityManager.TYPE_WIFI);
		PopupWindow offer = homeOffers();
		App.click(offer.getContentView(), R.id.ignore_btn);
		assertFalse(offer.isShowing());
		// Ignoring the offer stores the offered vercode in FenriVelApp.
		assertEquals(newest().getIntValue("vercode"), FenriVelApp.getIgnoreUpdateVersion());
		// The same popup object is returned, which shows that no new offer replaced the dismissed
		// one.
		assertSame(offer, homeOffers());

		// A still newer version is offered again.
		JSONObject next = (JSONObject) newest().clone();
		next.put("vercode", next.getIntValue("vercode") + 1);
		app.server.table("appVersions").add(next);
		PopupWindow again = homeOffers();
		assertTrue(again != offer && again.isShowing());
	}
}
