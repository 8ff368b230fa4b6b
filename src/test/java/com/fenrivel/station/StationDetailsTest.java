/*
 * Exercises a station's details screen, reached through the discovery page and the public station
 * list from a fixed position whose first row is station 5. setUp starts each test logged out. The
 * comment and like tests therefore go through the login screen that the details screen opens for a
 * result, and loginFor completes it and hands the result back; the other tests log in first.
 * openNearest sets the details and root fields that text, collected and every test read, so it
 * must run before them. Each test checks both the screen and the server's tables.
 */
package com.fenrivel.station;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenrivel.R;
import com.fenrivel.activity.ActivityLogin;
import com.fenrivel.activity.ActivitySubstCommentsMore;
import com.fenrivel.activity.ActivitySubstDetailsImages;
import com.fenrivel.util.FenriVelApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import testutil.App;
import testutil.StationsSteps;
import testutil.Wait;

/** A station's details from the list: comments, like, collect, photos. */
@RunWith(RobolectricTestRunner.class)
public class StationDetailsTest {

	private App app;
	private Activity details;
	private View root;

	@Before
	public void setUp() throws Exception {
		app = new App();
		// Starting logged out makes commenting and liking open the login screen first.
		FenriVelApp.setIsLogin(false);
		// Fixes the position the list measures distances from, so the nearest station, id 5, is
		// the first row.
		StationsSteps.at(31.9530, 118.8398);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Opens the first row of the station list (南京江宁工业园光伏 from here) and waits for its details. */
	private void openNearest() {
		Activity list = StationsSteps.fromDiscovery(R.id.discoverypage_substlist_rl);
		ListView rows = list.findViewById(R.id.activity_subst_list_listview);
		// Rows arrive asynchronously, and tapping before they exist would hit a missing row.
		Wait.until(() -> !App.texts(rows, R.id.substlist_item_name).isEmpty());
		// Position 1 is the first data row, because App.tap counts header views too.
		App.tap(rows, 1);
		details = App.follow(list);
		root = details.getWindow().getDecorView();
		// A view count of 186 shows the details have arrived from the server, so the name and
		// counts read afterwards are loaded.
		Wait.until(() -> "186".equals(text(R.id.activity_subst_details_viewcount)));
	}

	private String text(int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	/** Logs in when the details asked for it with the request code, and hands the result back. */
	private void loginFor(int requestCode) {
		// Robolectric only records the start-for-result. The login itself runs on a separate login
		// screen, and the OK result handed back with the recorded intent lets the details screen
		// finish the comment or like, as the later waits show.
		ShadowActivity.IntentForResult login = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
		// The request code tells which action asked for login: 4001 for a comment and 4003 for a
		// like in these tests.
		assertEquals(requestCode, login.requestCode);
		App.login(App.OWNER_USER, "123456");
		shadowOf(details).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void aCommentSentAfterLoggingInIsListedFirst() {
		openNearest();
		assertEquals("南京江宁工业园光伏", text(R.id.activity_subst_details_substname));
		assertEquals("6", text(R.id.activity_subst_details_commentcount));
		((EditText) details.findViewById(R.id.substdetails_comment_edit)).setText("园区的光伏车棚也很实用");
		App.click(root, R.id.substdetails_comment_send);
		loginFor(4001);
		// The count going from six to seven shows the comment was stored once login finished.
		Wait.until(() -> "7".equals(text(R.id.activity_subst_details_commentcount)));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The newest comment is the first child of the comment area, shown with the nickname of
		// the user who just logged in.
		LinearLayout comments = details.findViewById(R.id.listitem_comments_area_ll);
		Wait.until(() -> "园区的光伏车棚也很实用".equals(
				((TextView) comments.getChildAt(0).findViewById(R.id.listitem_comments_content)).getText().toString()));
		assertEquals("李四", ((TextView) comments.getChildAt(0).findViewById(R.id.listitem_comments_nickname)).getText().toString());
		JSONObject stored = app.server.find("substComments", "content", "园区的光伏车棚也很实用");
		// The stored row carries user id 2, the owner user that loginFor logged in.
		assertEquals(2, stored.getIntValue("userId"));

		// Five shown of seven: "more" opens every comment of the station.
		App.click(root, R.id.subst_details_comments_more);
		Activity more = App.follow(details);
		assertEquals(ActivitySubstCommentsMore.class, more.getClass());
		ListView all = more.findViewById(R.id.subst_comments_listview);
		Wait.until(() -> App.texts(all, R.id.listitem_comments_content).size() == 7);
		assertEquals("园区的光伏车棚也很实用", App.texts(all, R.id.listitem_comments_content).get(0));
	}

	@Test
	public void aCommentUnderFiveCharactersIsRefused() {
		App.login(App.OWNER_USER, "123456");
		openNearest();
		((EditText) details.findViewById(R.id.substdetails_comment_edit)).setText("很不错");
		App.click(root, R.id.substdetails_comment_send);
		assertEquals("评论字数不能少于5个字", ShadowToast.getTextOfLatestToast());
		// settle waits for any background task the click started, so the count below would catch a
		// comment that got through.
		App.settle();
		// Station 5 still has exactly its six seed comments.
		assertEquals(6, app.server.table("substComments").stream()
				.filter(c -> ((JSONObject) c).getIntValue("substid") == 5).count());
	}

	@Test
	public void aLikeAsksForLoginAndASecondOneOnTheSameDayIsRefused() {
		openNearest();
		App.click(root, R.id.activity_subst_details_commend);
		loginFor(4003);
		// Twenty-one after one like shows the like went through after login.
		Wait.until(() -> "21".equals(text(R.id.activity_subst_details_commendcount)));
		App.click(root, R.id.activity_subst_details_commend);
		// A second like gets the already-praised alert, and the server's count stays at 21.
		assertEquals(details.getString(R.string.common_praised), App.alert());
		assertEquals(21, app.server.find("stations", "substid", "5").getIntValue("commendcount"));
	}

	@Test
	public void theMoreMenuCollectsTheStationAndRemovesItAgain() {
		App.login(App.OWNER_USER, "123456");
		openNearest();
		App.click(root, R.id.activity_subst_details_menu_more);
		// The server row is awaited because the collect request runs in the background.
		App.click(App.popup().getContentView(), R.id.popup_subst_detail_collect);
		Wait.until(() -> collected() != null);
		assertEquals("南京江宁工业园光伏", collected().getString("storename"));
		// The popup closes once collecting is done, before the success toast is checked.
		Wait.until(() -> !App.popup().isShowing());
		assertEquals(details.getString(R.string.activity_collect_commit_success), ShadowToast.getTextOfLatestToast());
		// Waits until the collect request and its screen updates are done before the menu opens
		// again.
		App.settle();
		App.click(root, R.id.activity_subst_details_menu_more);
		TextView label = App.popup().getContentView().findViewById(R.id.popup_subst_detail_collect_text);
		// With the station collected, the same entry reads as delete-collection, and tapping it
		// removes the server row.
		assertEquals(details.getString(R.string.delete_collection), label.getText().toString());
		App.click(App.popup().getContentView(), R.id.popup_subst_detail_collect);
		Wait.until(() -> collected() == null);
	}

	/**
	 * The logged-in user's (李四, id 2) favourite record of the station 5, or null. Read under the
	 * server's lock, as it answers requests, so that a request can't change the table meanwhile.
	 */
	private JSONObject collected() {
		synchronized (app.server) {
			// Matches userid 2, storeid 5 and type 0; findFirst gives the first such row or null
			// when none is left.
			return (JSONObject) app.server.table("stores").stream().filter(s -> ((JSONObject) s).getIntValue("userid") == 2
					&& ((JSONObject) s).getIntValue("storeid") == 5 && ((JSONObject) s).getIntValue("type") == 0).findFirst().orElse(null);
		}
	}

	@Test
	public void thePhotosOpenInTheViewerAndOneIsDeletedFromItsMenu() {
		openNearest();
		View second = details.findViewById(R.id.activity_subst_details_image2);
		// The second thumbnail turns visible only after the photos load.
		Wait.until(() -> second.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, details.findViewById(R.id.activity_subst_details_moreimages).getVisibility());
		second.performClick();
		Activity viewer = App.follow(details);
		assertEquals(ActivitySubstDetailsImages.class, viewer.getClass());
		// Opening the second thumbnail starts the viewer at that photo, 2 of 7.
		assertEquals("2/7", ((TextView) viewer.findViewById(R.id.subst_details_iamge_count)).getText().toString());

		// The long click registers the context menu. Robolectric doesn't show it, so menu item 1
		// is passed to the handler directly to delete this photo.
		second.performLongClick();
		details.onContextItemSelected(new RoboMenuItem(1));
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(details.getString(R.string.substdetails_delete_success), ShadowToast.getTextOfLatestToast());
		// Seven photos become six, and the removed path is no longer in the station's list.
		assertEquals(6, app.server.find("stations", "substid", "5").getJSONArray("photos").size());
		assertEquals(false, app.server.find("stations", "substid", "5").getJSONArray("photos").contains("images/subst_5_2.png"));
		// The more-images view, shown with seven photos, is hidden after the delete.
		assertEquals(View.GONE, details.findViewById(R.id.activity_subst_details_moreimages).getVisibility());
	}
}
