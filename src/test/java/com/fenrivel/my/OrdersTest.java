/*
 * Checks the owner's product order list: confirming receipt of a delivered order, and refusing it
 * for one still on the way. setUp opens the list from the my tab and waits until rows are shown,
 * since the list loads after the page starts. row finds an order by serial code, and the tests
 * call it again after each change rather than keeping an old view. The server's statusid is read
 * to see what was stored.
 */
package com.fenrivel.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testutil.App.click;
import static testutil.App.text;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.activity.ActivityMyOrdersList;
import com.fenrivel.activity.ActivityOrdersDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;
import testutil.MypageSteps;
import testutil.Wait;

/** My product orders: the list, confirming receipt and the details. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	private App app;
	private Activity orders;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		app = new App();
		ActivityHome home = MypageSteps.myTab(App.OWNER_USER);
		click(home, R.id.mypage_myorders_rl);
		orders = App.follow(home);
		assertTrue(orders instanceof ActivityMyOrdersList);
		list = orders.findViewById(R.id.activity_myorderslist_listview);
		Wait.until(() -> list.isShown() && list.getChildCount() > 0);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** The shown row of the order with this serial code. */
	private View row(String serialcode) {
		// A ListView only holds views for the rows on screen, so each index is scrolled into view
		// and the 10 ms idle lets layout run before the visible children are searched. An order
		// still not found after the last index fails the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.setSelection(i);
			App.idle(10);
			for (int c = 0; c < list.getChildCount(); c++) {
				View row = list.getChildAt(c);
				if (serialcode.equals(((TextView) row.findViewById(R.id.listitem_myorders_item_num)).getText().toString())) {
					return row;
				}
			}
		}
		throw new AssertionError("no row " + serialcode);
	}

	@Test
	public void aDeliveredOrderIsConfirmed() {
		View delivered = row("FV20240305100101");
		assertEquals("已送达", ((TextView) delivered.findViewById(R.id.listitem_myorders_item_status)).getText().toString());
		MypageSteps.tap(delivered.findViewById(R.id.listitem_myconfirm_orders));
		Wait.until(() -> "确认收货成功".equals(App.alert()));
		// The row is looked up again on each poll because the list redraws after the confirm, and
		// the old view may no longer show that order.
		Wait.until(() -> "已签收".equals(((Button) row("FV20240305100101").findViewById(R.id.listitem_myconfirm_orders)).getText().toString()));
		// Confirming moves order 1001 on the server to statusid 7.
		assertEquals(7, app.server.find("productOrders", "orderid", "1001").getIntValue("statusid"));

		// Its details show the receipt as the current state.
		MypageSteps.tap(row("FV20240305100101").findViewById(R.id.listitem_myorders_details));
		Activity details = App.follow(orders);
		assertTrue(details instanceof ActivityOrdersDetails);
		LinearLayout log = details.findViewById(R.id.activity_orders_detail_linearlayout);
		Wait.until(() -> log.getChildCount() > 0);
		assertTrue(text(details, R.id.activity_orders_detail_consignee).startsWith("收货人：李四"));
		// The first log entry must read "已签收", the receipt just confirmed.
		assertEquals("已签收", ((TextView) log.getChildAt(0).findViewById(R.id.item_myorder_details_status)).getText().toString());
	}

	@Test
	public void anOrderNotDeliveredCannotBeConfirmed() {
		View onTheWay = row("FV20240412093015");
		Button confirm = onTheWay.findViewById(R.id.listitem_myconfirm_orders);
		// The confirm button of an order not yet delivered is not clickable. It is still tapped,
		// to show that no request follows.
		assertFalse(confirm.isClickable());
		MypageSteps.tap(confirm);
		App.idle(500);
		// With no request sent, no alert appears within the 500 ms idle, and order 1002 stays at
		// statusid 5.
		assertNull(App.alert());
		assertEquals(5, app.server.find("productOrders", "orderid", "1002").getIntValue("statusid"));
	}
}
