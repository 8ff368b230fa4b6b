/*
 * Robolectric test that opens the first policy on the information tab, taps share and picks the
 * short-message option in the share popup. The popup must close. The started intent must be an
 * ACTION_SENDTO whose sms_body joins the app name, the policy title twice and the article page URL
 * on the test server.
 */
package com.fenrivel.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.activity.ActivityPolicyDetails;
import com.fenrivel.popupwindows.PopupWindowShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;
import testutil.InfoSteps;

/** Sharing a policy from its details screen hands its text on to the messaging app. */
@RunWith(RobolectricTestRunner.class)
public class ShareArticleTest {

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
	public void thePolicySharedByMessageCarriesItsTitleAndLink() {
		ActivityHome home = InfoSteps.informationTab();
		App.click(home.getWindow().getDecorView(), R.id.information_tabtitle_policy_rl);
		Activity details = InfoSteps.open(home, InfoSteps.list(home, R.id.policy_listview), 0);
		assertTrue(details instanceof ActivityPolicyDetails);

		App.click(details.getWindow().getDecorView(), R.id.policy_detail_share);
		// App.popup must return the share popup the tap opened, still showing until an option is
		// chosen.
		PopupWindow share = App.popup();
		assertTrue(share instanceof PopupWindowShare && share.isShowing());
		App.click(share.getContentView(), R.id.popup_share_shortmessage);
		assertFalse(share.isShowing());

		Intent sms = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		String title = "关于2027年光伏发电项目建设有关事项的通知";
		// The body is the app name, a full-width bar, the title, a fixed sentence quoting the
		// title in brackets, then the server URL followed by the page path of article 17.
		assertEquals(details.getString(R.string.app_name) + "｜" + title + "，我正在看【" + title
				+ "】，分享给你，一起看吧！~_~" + app.server.url() + "/articles/article_17.html",
				sms.getStringExtra("sms_body"));
	}
}
