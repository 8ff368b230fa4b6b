package com.fenrivel.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.activity.ActivityMyStore;
import com.fenrivel.activity.ActivityPromotion;
import com.fenrivel.activity.ActivityPromotionDetails;
import com.fenrivel.activity.ActivityPromotionDetailsImages;
import com.fenrivel.popupwindows.PopupWindowMenuMore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.App;
import testutil.PromoSteps;
import testutil.Wait;

/** Promotions from home: the list, a promotion's details, its like, its gifts, and collecting it. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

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
	 * Reads a TextView in the activity; an id that belongs to another kind of view throws
	 * ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aPromotionCollectedFromItsDetailsShowsInTheCollection() {
		ActivityHome home = PromoSteps.home();
		App.click(home.getWindow().getDecorView(), R.id.fragment_home_discount_rl);
		Activity promotions = App.follow(home);
		assertTrue(promotions instanceof ActivityPromotion);
		ListView list = PromoSteps.list(promotions.getWindow().getDecorView(), R.id.activity_promotion_listview);
		// Five promotions are listed, and the one used below is first.
		assertEquals(5, App.rows(list));
		assertEquals("年终积分回馈", PromoSteps.text(list, 0, R.id.listitem_promotion_title));

		PromoSteps.tap(list, 0);
		Activity details = App.follow(promotions);
		assertTrue(details instanceof ActivityPromotionDetails);
		// The details load asynchronously; waiting for the third gift tile keeps the text checks
		// below from running early.
		Wait.until(() -> details.findViewById(R.id.promotion_giftitem3).isShown());
		assertEquals("参与活动将获得大礼包", text(details, R.id.promotion_details_content));
		assertEquals("该活动已浏览99次", text(details, R.id.activities_detail_content_viewcount));
		assertEquals("太阳能小风扇", text(details, R.id.griditem_promotion_gift_name3));

		// Logged out, a like first asks for a login; it then counts for that user, one like a day.
		App.click(details.getWindow().getDecorView(), R.id.activities_detail_content_commendbtn);
		// Logged out, the like starts login for a result; the request intent is kept so the login
		// result can be routed back to the details screen.
		Intent request = shadowOf(details).peekNextStartedActivityForResult().intent;
		Activity login = App.follow(details);
		App.login(login, App.OWNER_USER, "123456");
		shadowOf(details).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// After login the like goes through and the count reads six. A second press is refused
		// with the already-praised message, and the server count stays at 6.
		Wait.until(() -> text(details, R.id.activities_detail_content_commendcount).equals("已有6人点赞"));
		App.click(details.getWindow().getDecorView(), R.id.activities_detail_content_commendbtn);
		assertEquals(details.getString(R.string.common_praised), App.alert());
		assertEquals(6, app.server.find("promotions", "promotionid", 7).getIntValue("commendcount"));
		App.popup().dismiss();

		// The gift grid opens the gifts' pictures.
		App.click(details.getWindow().getDecorView(), R.id.promotion_giftitem2);
		// Tapping the second of three gifts opens the pictures at that gift, shown as 2/3.
		Activity gifts = App.follow(details);
		assertTrue(gifts instanceof ActivityPromotionDetailsImages);
		assertEquals("环保购物袋", text(gifts, R.id.promotion_details_image_detail_name));
		assertEquals("2/3", text(gifts, R.id.promotion_details_image_count));

		App.click(details.getWindow().getDecorView(), R.id.activity_promotion_details_menu_more);
		assertTrue(App.popup() instanceof PopupWindowMenuMore);
		assertEquals("收藏", ((TextView) App.popup().getContentView().findViewById(R.id.popup_menu_more_collect_text)).getText());
		App.click(App.popup().getContentView(), R.id.popup_menu_more_collect);
		// The popup closes when the collect request completes, so the toast and the server row are
		// checked only after it hides.
		Wait.until(() -> !App.popup().isShowing());
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(app.server.find("stores", "storename", "年终积分回馈"));
		// Settling lets the collected state reach the menu, which then offers removal instead of
		// collecting.
		App.settle();
		App.click(details.getWindow().getDecorView(), R.id.activity_promotion_details_menu_more);
		assertEquals("取消收藏", ((TextView) App.popup().getContentView().findViewById(R.id.popup_menu_more_collect_text)).getText());
		App.popup().dismiss();
		App.settle();

		App.click(home.getWindow().getDecorView(), R.id.fragment_home_collention_rl);
		Activity collection = App.follow(home);
		assertTrue(collection instanceof ActivityMyStore);
		App.click(collection.getWindow().getDecorView(), R.id.activity_my_collection_promotion_rl);
		ListView stored = PromoSteps.list(collection.getWindow().getDecorView(), R.id.fragment_store_promotion_listview);
		assertEquals(1, App.rows(stored));
		assertEquals("年终积分回馈", PromoSteps.text(stored, 0, R.id.my_store_name));
		// The promotion tab's underline is visible, so the promotion tab is the one selected.
		assertTrue(collection.findViewById(R.id.activity_my_collection_promotion_line).getVisibility() == View.VISIBLE);
	}
}
