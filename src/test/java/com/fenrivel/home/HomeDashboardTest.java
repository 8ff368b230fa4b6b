/*
 * Exercises the home tab of ActivityHome against the server's tables. home() starts the activity
 * and waits until the notice, the promotions block, the recommended stations and the station count
 * have all arrived. The first test compares each section with the server's data. It then opens the
 * first recommended station, returns the details screen's result to home, and checks the updated
 * view count. The second test checks which activities the shortcuts, a promotion and the station
 * map start, including the location permission request that comes before the map.
 */
package com.fenrivel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenrivel.R;
import com.fenrivel.activity.ActivityExchangeMall;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.activity.ActivityMyStore;
import com.fenrivel.activity.ActivityPromotion;
import com.fenrivel.activity.ActivityPromotionDetails;
import com.fenrivel.activity.ActivitySubstDetails;
import com.fenrivel.activity.ActivitySubstMap;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import testutil.App;
import testutil.Wait;

/** The home tab's banner, notice, promotions, totals and recommended stations, and its shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {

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
	 * Reads a TextView below any root, so the same helper works on the window, a list row or
	 * another activity's decor view.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Keeps the server rows whose recommend field is 1, in table order. Home is expected to show
	 * them in that same order.
	 */
	private List<JSONObject> recommended(String table) {
		List<JSONObject> rows = new ArrayList<>();
		for (Object row : app.server.table(table)) {
			if (((JSONObject) row).getIntValue("recommend") == 1) {
				rows.add((JSONObject) row);
			}
		}
		return rows;
	}

	/** Home on its home tab once the server's sections have come. */
	private static ActivityHome home() {
		ActivityHome home = App.start(ActivityHome.class, new Intent());
		// The sections come from separate requests. All four conditions must hold before
		// assertions run, and "--" is the station count's text before its reply arrives.
		Wait.until(() -> home.findViewById(R.id.fragment_homepage_notice_ll).isShown()
				&& home.findViewById(R.id.fragment_home_ll1).isShown()
				&& ((ViewGroup) home.findViewById(R.id.substrecommend_ll)).getChildCount() > 0
				&& !"--".equals(text(home.findViewById(android.R.id.content), R.id.fragment_home_substnumval)));
		return home;
	}

	@Test
	public void theDashboardShowsTheServersSectionsAndAStationsCountsAfterItsDetails() {
		ActivityHome home = home();
		View root = home.getWindow().getDecorView();
		ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.fragment_homepage_advert)).getChildAt(0);
		// The banner pager is the first child of the advert container. Its adapter is expected to
		// hold 5 pages.
		assertEquals(5, banner.getAdapter().getCount());

		assertEquals(app.server.store.getJSONObject("notice").getString("content"), text(root, R.id.fragment_homepage_notice_tv));
		App.click(root, R.id.fragment_homepage_notice_closed);
		assertEquals(View.GONE, home.findViewById(R.id.fragment_homepage_notice_ll).getVisibility());

		// The expected capacity is the sum of every station's capacity, formatted by the same
		// FenriVelCommon.formatNumber that home uses.
		double capacity = 0;
		for (Object st : app.server.table("stations")) {
			capacity += ((JSONObject) st).getDoubleValue("capacity");
		}
		assertEquals(String.valueOf(app.server.table("stations").size()), text(root, R.id.fragment_home_substnumval));
		assertEquals(FenriVelCommon.formatNumber(capacity), text(root, R.id.fragment_home_substcapacityval));

		List<JSONObject> promotions = recommended("promotions");
		int[] titles = {R.id.fragment_home_promotion_title, R.id.fragment_home_discount_title,
				R.id.fragment_home_luckdraw_title, R.id.fragment_home_gift_title};
		// The four recommended promotions fill the promotion, discount, lucky-draw and gift slots
		// in server order. If fewer than four promotions are recommended, promotions.get throws.
		for (int i = 0; i < 4; i++) {
			assertEquals(promotions.get(i).getString("title"), text(root, titles[i]));
		}
		assertTrue(home.findViewById(R.id.fragment_home_promotion4).isShown());

		ViewGroup stations = home.findViewById(R.id.substrecommend_ll);
		List<JSONObject> recommended = recommended("stations");
		// At most 5 recommended stations are listed. With 7 recommended, for example, 5 rows are
		// shown.
		assertEquals(Math.min(5, recommended.size()), stations.getChildCount());
		JSONObject first = recommended.get(0);
		assertEquals(first.getString("substname"), text(stations.getChildAt(0), R.id.recommendsubst_item_name));

		// The details count the visit; back on home the row shows the new counts.
		int views = first.getIntValue("viewcount") + 1;
		stations.getChildAt(0).performClick();
		Activity details = App.follow(home);
		assertTrue(details instanceof ActivitySubstDetails);
		Wait.until(() -> String.valueOf(views).equals(text(details.getWindow().getDecorView(), R.id.activity_subst_details_viewcount)));
		// Back is sent as a key event. The details screen's result is then passed to home by hand,
		// because the shadow does not deliver it on its own.
		details.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowActivity shadow = shadowOf(details);
		shadowOf(home).receiveResult(details.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		// The row text is 浏览 followed by the count, which is one more than the server's starting
		// viewcount.
		assertEquals("浏览" + views, text(stations.getChildAt(0), R.id.recommendsubst_item_viewnum));
	}

	@Test
	public void itsShortcutsAndPromotionsOpenTheirScreens() {
		ActivityHome home = home();
		View root = home.getWindow().getDecorView();
		// The shortcuts and screens arrays are matched by index, so each click must be followed by
		// exactly one started activity.
		int[] shortcuts = {R.id.fragment_home_collention_rl, R.id.fragment_home_discount_rl, R.id.fragment_home_points_rl};
		Class<?>[] screens = {ActivityMyStore.class, ActivityPromotion.class, ActivityExchangeMall.class};
		for (int i = 0; i < shortcuts.length; i++) {
			App.click(root, shortcuts[i]);
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		App.click(root, R.id.fragment_home_promotion2);
		Intent promotion = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityPromotionDetails.class.getName(), promotion.getComponent().getClassName());
		// The second promotion slot passes the id of the second recommended promotion, with -1
		// returned if the extra is missing.
		assertEquals(recommended("promotions").get(1).getIntValue("promotionid"), promotion.getIntExtra("promotionID", -1));

		// The map asks for the location first.
		App.click(root, R.id.fragment_homepage_substmap_rl);
		// The map shortcut asks for permissions first. The test grants them on the application and
		// replies with two grants, then expects the map to start.
		ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
		assertEquals(ActivitySubstMap.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
