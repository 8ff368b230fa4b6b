/*
 * Drives the demo user's collection screen from home through two removal paths, then checks both
 * the list rows and the fake server's records. A fresh App is built before each test and stopped
 * after it, so the removals made here don't carry over. The station removal happens in place
 * through a long-press menu. The promotion removal happens in a separately started details
 * activity, whose result is handed back to the collection screen by hand.
 */
package com.fenrivel.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.activity.ActivityMyStore;
import com.fenrivel.activity.ActivityPromotionDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;
import testutil.PromoSteps;
import testutil.Wait;

/** My collection from home: stations and promotions, removal from the details and by a long press. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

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
	public void aRemovalInTheDetailsOrByALongPressTakesTheRowAway() {
		App.login(App.DEMO_USER, "123456");
		ActivityHome home = PromoSteps.home();
		App.click(home.getWindow().getDecorView(), R.id.fragment_home_collention_rl);
		Activity collection = App.follow(home);
		assertTrue(collection instanceof ActivityMyStore);
		View root = collection.getWindow().getDecorView();
		ListView stations = PromoSteps.list(root, R.id.fragment_store_subst_listview);
		// The demo user starts with two collected stations, and the first of them is the one
		// removed below.
		assertEquals(2, App.rows(stations));
		assertEquals("南京江宁工业园光伏", PromoSteps.text(stations, 0, R.id.my_store_name));

		// A long press offers share or remove.
		AlertDialog menu = PromoSteps.longPress(stations, 0);
		// Share only raises an alert and changes nothing, so that alert must be dismissed before
		// the second long press.
		PromoSteps.pick(menu, "分享");
		assertEquals("分享功能稍后为您开放哦~", App.alert());
		App.popup().dismiss();
		PromoSteps.pick(PromoSteps.longPress(stations, 0), "取消收藏");
		// Removal goes through the server, so the row count is polled until it drops from 2 to 1,
		// which moves the former second station to index 0.
		Wait.until(() -> App.rows(stations) == 1);
		assertEquals("正定农业大棚光伏电站", PromoSteps.text(stations, 0, R.id.my_store_name));
		assertNull(app.server.find("stores", "storename", "南京江宁工业园光伏"));

		// A promotion removed in its details leaves the list on return.
		App.click(root, R.id.activity_my_collection_promotion_rl);
		ListView promotions = PromoSteps.list(root, R.id.fragment_store_promotion_listview);
		assertEquals("装机满额立减", PromoSteps.text(promotions, 0, R.id.my_store_name));
		PromoSteps.tap(promotions, 0);
		// The tap only records an intent; the details activity is built from that intent so its
		// result can later be returned to the collection.
		Intent opened = shadowOf(collection).getNextStartedActivity();
		Activity details = App.start(ActivityPromotionDetails.class, opened);
		Wait.until(() -> details.findViewById(R.id.promotion_details_content).isShown());
		// Lets pending work settle so the menu opened next reflects the loaded collected state and
		// offers removal rather than collecting.
		App.settle();
		App.click(details.getWindow().getDecorView(), R.id.activity_promotion_details_menu_more);
		TextView collect = App.popup().getContentView().findViewById(R.id.popup_menu_more_collect_text);
		assertEquals("取消收藏", collect.getText());
		App.click(App.popup().getContentView(), R.id.popup_menu_more_collect);
		Wait.until(details::isFinishing);
		// Robolectric does not deliver activity results by itself, so the finished details' result
		// code and intent are passed to the collection here; the list refresh checked below
		// depends on it.
		shadowOf(collection).receiveResult(opened, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		App.idle(100);
		// The only collected promotion is gone, so there are zero rows and the empty-collection
		// view is shown.
		assertEquals(0, App.rows(promotions));
		assertTrue(root.findViewById(R.id.fragment_store_promotion_no_collect).isShown());
		assertNull(app.server.find("stores", "storename", "装机满额立减"));
	}
}
