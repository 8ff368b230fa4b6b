package com.fenrivel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityFunctionIntroduce;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.activity.ActivityLesson;
import com.fenrivel.popupwindows.PopupOfficialAccounts;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;

/** My → 关于, and the pages that nothing in the app starts, run by their intents. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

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
	 * Reads a whole stream as one string: the \A delimiter matches only at the start of input, so
	 * next() returns everything. An empty stream makes next() throw NoSuchElementException, and
	 * the scanner closes the stream.
	 */
	private static String read(InputStream in) {
		try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.next();
		}
	}

	@Test
	public void aboutIntroductionLessonAndOfficialAccountShowTheirPages() throws Exception {
		ActivityHome home = App.start(ActivityHome.class, new Intent());
		App.click(home.getWindow().getDecorView(), R.id.activity_homebottomtab_my_rl);
		App.click(home.getWindow().getDecorView(), R.id.mypage_about_rl);
		Activity about = App.follow(home);
		// About loads its page as data rather than by URL, so the HTML itself is inspected.
		String page = shadowOf((WebView) about.findViewById(R.id.activity_aboutke_content_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("光伏电站") && page.contains("版本 1.0"));

		Activity intro = App.start(ActivityFunctionIntroduce.class, new Intent());
		assertEquals("功能介绍", ((TextView) intro.findViewById(R.id.activity_aboutke_title)).getText().toString());
		String url = shadowOf((WebView) intro.findViewById(R.id.activity_aboutke_content_webview)).getLastLoadedUrl();
		// The introduction comes from the test server's URL and is then fetched over HTTP, to show
		// the server serves it.
		assertEquals(app.server.url() + "/android/introduction.html", url);
		assertTrue(read(new URL(url).openStream()).contains("<h2>功能介绍</h2>"));

		Activity lesson = App.start(ActivityLesson.class, new Intent());
		assertEquals("file:///android_asset/lesson/lesson.html",
				shadowOf((WebView) lesson.findViewById(R.id.activity_lesson_content_webview)).getLastLoadedUrl());
		// The lesson page is an asset, so the asset is opened to check its content.
		assertTrue(read(lesson.getAssets().open("lesson/lesson.html")).contains("光伏课堂"));

		PopupOfficialAccounts official = new PopupOfficialAccounts(lesson);
		// Showing the popup puts the account name on the clipboard, which is checked next.
		official.showAtLocation(lesson.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		ClipboardManager clip = (ClipboardManager) lesson.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("example_official_account", clip.getText().toString());
		App.click(official.getContentView(), R.id.gowechat);
		// The button launches another app's launcher activity by its explicit class name.
		assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(lesson).getNextStartedActivity().getComponent().getClassName());
	}
}
