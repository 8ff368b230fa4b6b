/*
 * Drives the support screens under Robolectric against the server that App starts for each test.
 * One test asks a question on the ask screen and picks the report type from a popup. It then hands
 * the ask screen's result back to the support screen and follows the new question into the reply
 * screen and across to the answered tab. The other test checks that a question without a title is
 * refused before the server stores anything. setUp gives each test a fresh App and a logged-in
 * owner user, and tearDown stops the server.
 */
package com.fenrivel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivitySupport;
import com.fenrivel.activity.ActivitySupportAsk;
import com.fenrivel.activity.ActivitySupportReply;
import com.fenrivel.entity.SupportEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;
import testutil.Wait;

/** 帮助反馈 (started by its intent): asking a question, the two lists and the reply screen. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

	private App app;

	@Before
	public void setUp() throws Exception {
		// A new App resets the app's static session fields and points the HTTP client at a freshly
		// started server, so each test begins from the server's seed data.
		app = new App();
		// Logs in through the real login screen and returns only once the app holds this user, so
		// the support screens open as a logged-in session.
		App.login(App.OWNER_USER, "123456");
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private static ListView list(Activity support, int id) {
		ListView list = support.findViewById(id);
		// The list fills asynchronously. Waiting for an adapter with more than one entry and a
		// shown list keeps position 1 from being read too early.
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1 && list.isShown());
		return list;
	}

	private static String title(ListView list, int position) {
		SupportEntity e = (SupportEntity) list.getAdapter().getItem(position);
		return e.title;
	}

	/**
	 * Set by openAsk and read later, so the ask screen's result can be handed back against the
	 * intent that started it.
	 */
	private Intent askIntent;

	private ActivitySupportAsk openAsk(ActivitySupport support) {
		App.click(support.getWindow().getDecorView(), R.id.activity_support_ask);
		// Robolectric records started activities instead of launching them. The intent is taken
		// here and the ask screen is built from it by hand.
		askIntent = shadowOf(support).getNextStartedActivity();
		return App.start(ActivitySupportAsk.class, askIntent);
	}

	@Test
	public void anAskedQuestionIsListedAsNotAnswered() {
		ActivitySupport support = App.start(ActivitySupport.class, new Intent());
		ListView notAnswered = list(support, R.id.fragment_support_no_answer_listview);
		// Before asking, position 1 holds a question from the seed data.
		assertEquals("地图希望显示更多信息", title(notAnswered, 1));

		ActivitySupportAsk ask = openAsk(support);
		((EditText) ask.findViewById(R.id.activity_support_new_question_question_title)).setText("逆变器需要重启吗");
		((EditText) ask.findViewById(R.id.activity_support_new_question_edittext)).setText("停电后逆变器没有自动恢复。");
		// The type selector opens a popup. Choosing its report entry must set the type label.
		App.click(ask.getWindow().getDecorView(), R.id.activity_support_new_question_selector_rl);
		App.click(App.popup().getContentView(), R.id.popup_supporttype_selector_report);
		assertEquals("举报", ((TextView) ask.findViewById(R.id.activity_support_new_question_type)).getText().toString());
		App.click(ask.getWindow().getDecorView(), R.id.activity_support_new_question_commit);
		// Commit doesn't finish the screen at once, so the test waits for it and then checks the
		// result code.
		Wait.until(ask::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());

		// Robolectric delivers no result by itself. Passing the ask screen's result intent back
		// makes the support screen reload, which puts the new question at position 1.
		shadowOf(support).receiveResult(askIntent, Activity.RESULT_OK, shadowOf(ask).getResultIntent());
		Wait.until(() -> "逆变器需要重启吗".equals(title(notAnswered, 1)));
		// Four data rows once the header and footer views are taken off the adapter's count.
		assertEquals(4, notAnswered.getAdapter().getCount() - notAnswered.getHeaderViewsCount() - notAnswered.getFooterViewsCount());

		// A click with no view and id 0 is enough for the list's item listener to start the reply
		// screen for that question.
		notAnswered.performItemClick(null, 1, 0);
		Intent reply = shadowOf(support).getNextStartedActivity();
		Activity details = App.start(ActivitySupportReply.class, reply);
		assertEquals("问题类型:举报", ((TextView) details.findViewById(R.id.activity_support_details_type)).getText().toString());
		// The not-replied tip shows because the new question has no answer yet.
		assertEquals(View.VISIBLE, details.findViewById(R.id.activity_support_details_not_reply_tip).getVisibility());

		// Switching tabs fills the answered list, which the helper again waits for.
		App.click(support.getWindow().getDecorView(), R.id.activity_support_answered_rl);
		ListView answered = list(support, R.id.fragment_support_answered_listview);
		assertEquals("如何修改昵称", title(answered, 1));
	}

	@Test
	public void aQuestionWithoutTitleIsNotSent() {
		ActivitySupport support = App.start(ActivitySupport.class, new Intent());
		ActivitySupportAsk ask = openAsk(support);
		// Row count of the supports table before the attempt, so the test can prove afterwards
		// that nothing was stored.
		int before = app.server.table("supports").size();
		((EditText) ask.findViewById(R.id.activity_support_new_question_edittext)).setText("没有标题的问题");
		App.click(ask.getWindow().getDecorView(), R.id.activity_support_new_question_commit);
		// Without a title the app shows its alert popup instead of sending, and the screen stays
		// open.
		assertEquals("请填写问题标题", App.alert());
		assertFalse(ask.isFinishing());
		assertEquals(before, app.server.table("supports").size());
	}
}
