/*
 * Robolectric tests of sending a comment on an article. The first test starts logged out, so
 * sending goes through a login screen opened for a result. After the test logs in and feeds that
 * result back, the comment must be on the server and in the list, and the field must be cleared.
 * The second test logs in first and checks two inputs: an empty text raises an alert and a
 * too-short one a toast. Neither may add a stored comment or start an activity.
 */
package com.fenrivel.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.activity.ActivityImageNewsDetails;
import com.fenrivel.activity.ActivityLogin;
import com.fenrivel.activity.ActivityNewsDetails;
import com.fenrivel.util.FenriVelApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import testutil.App;
import testutil.InfoSteps;
import testutil.Wait;

/** A comment on a news article, sent after logging in and then listed; its checks. */
@RunWith(RobolectricTestRunner.class)
public class CommentNewsTest {

	private App app;

	@Before
	public void setUp() throws Exception {
		app = new App();
		// Forces the logged-out state before each test, so the first test takes the login path;
		// the second test logs in by itself.
		FenriVelApp.setIsLogin(false);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/**
	 * Fills the comment field and taps send. Any validation message or login prompt that follows
	 * is left for the caller to check.
	 */
	private static void send(Activity details, String text) {
		((EditText) details.findViewById(R.id.comments_comment_edit)).setText(text);
		App.click(details.getWindow().getDecorView(), R.id.comments_comment_send);
	}

	@Test
	public void aLoggedOutReaderLogsInFirstAndTheCommentIsSentAndListed() {
		ActivityHome home = InfoSteps.informationTab();
		// Row 1 of the news list must open the plain news details screen.
		Activity details = InfoSteps.open(home, InfoSteps.list(home, R.id.news_listview), 1);
		assertTrue(details instanceof ActivityNewsDetails);
		App.settle();
		// The no-comments marker must be visible before sending, so the visible comments list
		// checked later is a change brought by the send.
		assertEquals(View.VISIBLE, details.findViewById(R.id.news_comments_no_comments).getVisibility());

		send(details, "平台的体检功能很实用");
		// Sending while logged out must start the login screen for a result.
		ShadowActivity.IntentForResult login = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
		App.login(App.OWNER_USER, "123456");
		// The login intent itself is passed back as the result data, with RESULT_OK.
		shadowOf(details).receiveResult(login.intent, Activity.RESULT_OK, login.intent);
		Wait.until(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		App.settle();

		// The stored record ties the text to article 18 and user 2, the ids the test expects for
		// news row 1 and the owner account.
		JSONObject stored = app.server.find("articleComments", "content", "平台的体检功能很实用");
		assertEquals(18, stored.getIntValue("articleid"));
		assertEquals(2, stored.getIntValue("userId"));
		ListView comments = details.findViewById(R.id.news_comments_listview);
		assertEquals(View.VISIBLE, comments.getVisibility());
		View row = InfoSteps.row(comments, 1);
		assertEquals("李四", ((TextView) row.findViewById(R.id.listitem_comments_nickname)).getText().toString());
		assertEquals("平台的体检功能很实用",
				((TextView) row.findViewById(R.id.listitem_comments_content)).getText().toString());
		// After a successful send the input field must be empty.
		assertEquals("", ((EditText) details.findViewById(R.id.comments_comment_edit)).getText().toString());
	}

	@Test
	public void anEmptyOrShortCommentIsNotSent() {
		App.login(App.OWNER_USER, "123456");
		ActivityHome home = InfoSteps.informationTab();
		Activity pictures = InfoSteps.open(home, InfoSteps.list(home, R.id.news_listview), 3);
		assertTrue(pictures instanceof ActivityImageNewsDetails);
		// The server's comment count is taken before either send, so the final comparison shows
		// that neither attempt stored anything.
		int before = app.server.table("articleComments").size();

		send(pictures, "");
		assertEquals("评论内容不能为空", App.alert());
		// The alert popup is dismissed before the next send, so the toast check starts with no
		// popup open.
		App.popup().dismiss();
		send(pictures, "好文章");
		assertEquals("评论字数不能少于5个字", ShadowToast.getTextOfLatestToast());
		App.settle();
		assertEquals(before, app.server.table("articleComments").size());
		assertNull(shadowOf(pictures).getNextStartedActivity());
	}
}
