package com.fenrivel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.util.FenriVelCommon;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.App;

/** My → 分享app: each way of sharing hands the share text to its app. */
@RunWith(RobolectricTestRunner.class)
public class ShareAppTest {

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
	public void eachShareCarriesTheShareText() {
		// Storage permissions are granted first, because the timeline share writes a QR image
		// under the SD path and attaches it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		ActivityHome home = App.start(ActivityHome.class, new Intent());
		App.click(home.getWindow().getDecorView(), R.id.activity_homebottomtab_my_rl);
		App.click(home.getWindow().getDecorView(), R.id.mypage_share_app_rl);
		Activity share = App.follow(home);
		// The expected text, including the download link, is shared unchanged by every button.
		String text = "推荐一款好用的光伏电站应用\n电站监控、收益计算、补贴查询，一个应用全搞定。下载地址："
				+ "http://a.app.qq.com/o/simple.jsp?pkgname=com.fenrivel";

		App.click(share.getWindow().getDecorView(), R.id.activity_share_wechat_share);
		Intent wechat = shadowOf(share).getNextStartedActivity();
		assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
		assertEquals(text, wechat.getStringExtra(Intent.EXTRA_TEXT));

		App.click(share.getWindow().getDecorView(), R.id.activity_share_wechatmoments_share);
		Intent moments = shadowOf(share).getNextStartedActivity();
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moments.getComponent().getClassName());
		// This share puts the text in a Kdescription extra and attaches the image as a stream.
		assertEquals(text, moments.getStringExtra("Kdescription"));
		assertTrue(((Uri) moments.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("FenriVel/Image/share_qr.png"));
		// The image file must exist with content, not just be named in the URI.
		assertTrue(new File(FenriVelCommon.getSDPath() + "/FenriVel/Image/share_qr.png").length() > 0);

		App.click(share.getWindow().getDecorView(), R.id.activity_share_qq_share);
		Intent qq = shadowOf(share).getNextStartedActivity();
		// This share targets its app by package, not by component.
		assertEquals("com.tencent.mobileqq", qq.getPackage());
		assertEquals(text, qq.getStringExtra(Intent.EXTRA_TEXT));

		App.click(share.getWindow().getDecorView(), R.id.activity_share_shortmessage);
		Intent sms = shadowOf(share).getNextStartedActivity();
		// The message share opens an empty smsto: address and puts the text in sms_body.
		assertEquals("smsto:", sms.getDataString());
		assertEquals(text, sms.getStringExtra("sms_body"));

		App.click(share.getWindow().getDecorView(), R.id.activity_share_email);
		Intent mail = shadowOf(share).getNextStartedActivity();
		// Mail opens an empty mailto: address, adds a subject and carries the text as the standard
		// extra.
		assertEquals("mailto:", mail.getDataString());
		assertEquals("光伏电站", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
