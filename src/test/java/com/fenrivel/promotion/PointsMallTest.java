package com.fenrivel.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityExchangeAddressSelector;
import com.fenrivel.activity.ActivityExchangeGiftDetails;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.activity.ActivityMyGiftOrderList;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.popupwindows.PopupAddGiftAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.App;
import testutil.PromoSteps;
import testutil.Wait;

/** The points mall from home: a gift exchanged to a new address, and the checks before an exchange. */
@RunWith(RobolectricTestRunner.class)
public class PointsMallTest {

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
	 * Reads a TextView's text under root; a cast of a view of another kind throws
	 * ClassCastException.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Gift details of the gift id once loaded. */
	private static Activity gift(String giftId) {
		// Opens the details for giftId directly, without going through the mall, and returns only
		// once the stock has loaded.
		Activity gift = App.start(ActivityExchangeGiftDetails.class, new Intent().putExtra("GiftID", giftId));
		// The stock view can show before its text arrives, so both visibility and non-empty text
		// are required.
		Wait.until(() -> gift.findViewById(R.id.activity_exchange_gift_details_stock).isShown()
				&& !text(gift.getWindow().getDecorView(), R.id.activity_exchange_gift_details_stock).isEmpty());
		return gift;
	}

	@Test
	public void anExchangeToANewAddressTakesThePointsAndListsTheOrder() {
		App.login(App.OWNER_USER, "123456");
		ActivityHome home = PromoSteps.home();
		App.click(home.getWindow().getDecorView(), R.id.fragment_home_points_rl);
		Activity mall = App.follow(home);
		GridView grid = mall.findViewById(R.id.activity_exchange_mall_gift_gv);
		// The mall is filled asynchronously and holds six gifts; index 1 is the one exchanged
		// below.
		Wait.until(() -> grid.getAdapter().getCount() == 6);
		assertEquals("太阳能充电宝", text(grid.getAdapter().getView(1, null, grid), R.id.griditem_gift_name));

		PromoSteps.tap(grid, 1);
		Activity gift = App.follow(mall);
		// Stock reads 50 here and is checked below to drop to 49 once the single gift is ordered.
		Wait.until(() -> text(gift.getWindow().getDecorView(), R.id.activity_exchange_gift_details_stock).equals("有货（剩余50个)"));
		App.click(gift.getWindow().getDecorView(), R.id.activity_exchange_gift_submit_button);
		Activity confirm = App.follow(gift);
		View form = confirm.getWindow().getDecorView();
		// The confirm form fills in the consignee asynchronously, so it is polled before the
		// points total is read.
		Wait.until(() -> text(form, R.id.activity_exchange_order_confirm_consignee).equals("李四"));
		assertEquals("300.00积分", text(form, R.id.activity_exchange_order_confirm_points_total));

		// A new address, added in the address list, is chosen for the order.
		App.click(form, R.id.activity_exchange_order_confirm_address_selector);
		// Started from the recorded intent rather than followed, so the selector's result can be
		// returned to the confirm screen later.
		Intent opened = shadowOf(confirm).getNextStartedActivity();
		Activity selector = App.start(ActivityExchangeAddressSelector.class, opened);
		ListView addresses = PromoSteps.list(selector.getWindow().getDecorView(), R.id.popup_gift_address_selector_listview);
		// Two saved addresses exist before the add; a successful save appends a third at index 2,
		// and that row is tapped below to choose it.
		assertEquals(2, App.rows(addresses));
		App.click(selector.getWindow().getDecorView(), R.id.activity_exchange_gift_add_address_button);
		View add = App.popup().getContentView();
		type(add, R.id.exchange_gift_order_pop_add_address_consignee, "王五");
		App.click(add, R.id.exchange_gift_order_pop_add_address_area);
		// Picks the second area entry, after which the area field shows the chosen region.
		PromoSteps.pickArea(selector, 1);
		assertEquals("北京市海淀区", text(add, R.id.exchange_gift_order_pop_add_address_area));
		type(add, R.id.exchange_gift_order_pop_add_address_address, "中关村大街1号");
		type(add, R.id.exchange_gift_order_pop_add_address_postcode, "100080");
		type(add, R.id.exchange_gift_order_pop_add_address_mobile, "13900000033");
		App.click(add, R.id.popup_add_address_submit_button);
		Wait.until(() -> App.rows(addresses) == 3);
		assertEquals("添加成功", App.alert());
		PromoSteps.tap(addresses, 2);
		// Results are not delivered automatically, so the selector's result is handed back; the
		// form then shows the new consignee and the area joined directly to the street address.
		shadowOf(confirm).receiveResult(opened, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		assertEquals("王五", text(form, R.id.activity_exchange_order_confirm_consignee));
		assertEquals("北京市海淀区中关村大街1号", text(form, R.id.activity_exchange_order_confirm_address));

		App.click(form, R.id.activity_exchange_order_confirm_submit_btn);
		Wait.until(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful exchange finishes the mall, the gift details and the confirm screen
		// together.
		assertTrue(mall.isFinishing() && gift.isFinishing() && confirm.isFinishing());
		assertEquals(200, app.server.find("users", "userId", 2).getIntValue("score"));
		assertEquals(49, app.server.find("mallGifts", "giftid", 2).getIntValue("gift_stock"));
		// The confirm screen leads on to the order list of three, whose newest order with the new
		// address sits at row 0.
		Activity orders = App.follow(confirm);
		assertTrue(orders instanceof ActivityMyGiftOrderList);
		ListView list = PromoSteps.list(orders.getWindow().getDecorView(), R.id.activity_my_exchange_listview);
		assertEquals(3, App.rows(list));
		assertEquals("太阳能充电宝", PromoSteps.text(list, 0, R.id.listitem_gift_orders_name));
		assertEquals("王五", PromoSteps.text(list, 0, R.id.listitem_gift_orders_consignee));
		assertEquals("北京市海淀区中关村大街1号", PromoSteps.text(list, 0, R.id.listitem_gift_orders_address));
	}

	@Test
	public void anExchangeWantsACountAndEnoughPoints() {
		App.login(App.DEMO_USER, "123456");
		Activity gift = gift("3");
		View root = gift.getWindow().getDecorView();
		// A count of zero is refused on the details screen itself, so no confirm screen is
		// started.
		type(root, R.id.view_add_and_sub_edit, "0");
		App.click(root, R.id.activity_exchange_gift_submit_button);
		assertEquals("请选择礼品数量", App.alert());
		assertNull(shadowOf(gift).getNextStartedActivity());
		App.popup().dismiss();

		// 150 points a gift, and the user has 100.
		type(root, R.id.view_add_and_sub_edit, "1");
		App.click(root, R.id.activity_exchange_gift_submit_button);
		Activity confirm = App.follow(gift);
		App.click(confirm.getWindow().getDecorView(), R.id.activity_exchange_order_confirm_submit_btn);
		// The server refuses the order. Score and stock both stay at 100, and no order row is
		// written for user 1.
		Wait.until(() -> "兑换失败，积分不足".equals(App.alert()));
		assertEquals(100, app.server.find("users", "userId", 1).getIntValue("score"));
		assertEquals(100, app.server.find("mallGifts", "giftid", 3).getIntValue("gift_stock"));
		assertNull(app.server.find("giftOrders", "userId", 1));

		// An exchange that fails on the way is told.
		App.popup().dismiss();
		// With the base URL pointing at a missing path, the next request fails, so the generic
		// retry message shows instead of the points message.
		HttpClientHelper.Basic_PortalUrl = app.server.url() + "/missing";
		App.click(confirm.getWindow().getDecorView(), R.id.activity_exchange_order_confirm_submit_btn);
		Wait.until(() -> "兑换失败，请稍后重试".equals(App.alert()));
	}

	@Test
	public void theOrderListEndsItsLoadingWhenTheFirstPageFails() {
		App.login(App.OWNER_USER, "123456");
		// A first page that is no order list shows the failed view.
		app.server.find("giftOrders", "orderid", 1).put("gift_count", "一");
		Activity broken = App.start(ActivityMyGiftOrderList.class, new Intent());
		Wait.until(() -> broken.findViewById(R.id.activity_my_exchange_loading_failed).isShown());
		// The loading indicator is hidden once the failed view is shown, so loading does not hang.
		assertFalse(broken.findViewById(R.id.activity_my_exchange_loading).isShown());
	}

	@Test
	public void aNewAddressWantsEveryFieldAndAnElevenDigitMobile() {
		App.login(App.OWNER_USER, "123456");
		Activity selector = App.start(ActivityExchangeAddressSelector.class, new Intent());
		PromoSteps.list(selector.getWindow().getDecorView(), R.id.popup_gift_address_selector_listview);
		App.click(selector.getWindow().getDecorView(), R.id.activity_exchange_gift_add_address_button);
		PopupAddGiftAddress popup = (PopupAddGiftAddress) App.popup();
		View add = popup.getContentView();
		type(add, R.id.exchange_gift_order_pop_add_address_consignee, "王五");
		type(add, R.id.exchange_gift_order_pop_add_address_address, "中关村大街1号");
		type(add, R.id.exchange_gift_order_pop_add_address_postcode, "100080");
		type(add, R.id.exchange_gift_order_pop_add_address_mobile, "13900000033");
		// Every field except the area is filled, so the save is refused with the
		// incomplete-information alert.
		App.click(add, R.id.popup_add_address_submit_button);
		assertEquals("请完善收货信息!", App.alert());
		App.popup().dismiss();

		App.click(add, R.id.exchange_gift_order_pop_add_address_area);
		PromoSteps.pickArea(selector, 0);
		// Ten digits fail the eleven-digit mobile check; the popup stays open and no address is
		// stored.
		type(add, R.id.exchange_gift_order_pop_add_address_mobile, "1390000003");
		App.click(add, R.id.popup_add_address_submit_button);
		assertEquals("请填写正确的电话号码!", App.alert());
		assertTrue(popup.isShowing());
		assertNull(app.server.find("giftAddresses", "username", "王五"));

		// A save that fails on the way is told, and the form stays open.
		App.popup().dismiss();
		// An eleven-digit number is restored so that only the request failure can stop the save.
		type(add, R.id.exchange_gift_order_pop_add_address_mobile, "13900000033");
		HttpClientHelper.Basic_PortalUrl = app.server.url() + "/missing";
		App.click(add, R.id.popup_add_address_submit_button);
		// The alert appears only after the failed request returns, so it is awaited before its
		// text is compared.
		Wait.until(() -> App.alert() != null);
		assertEquals("添加失败", App.alert());
		assertTrue(popup.isShowing());
	}
}
