/*
 * Covers the splash screen's ad handling on later starts. An image ad must show the exact file
 * served from stubs/server/www, and clicking it sends a VIEW intent to its link before home
 * follows. A video ad, switched on by setting videoflag in the server's splash record, is
 * downloaded to external storage under an MD5 name of its URL. The video replaces the timer, so
 * home starts only when the video completes, and a second start reuses the cached file. Without
 * any network, a toast appears, no ad tip is shown, and home opens empty and not logged in.
 */
package com.fenrivel.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.activity.ActivitySplash;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.MD5;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import testutil.App;
import testutil.HomeSteps;
import testutil.Wait;

/** The splash ad: the server's picture or video before home, its link, and a start without network. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

	private App app;

	@Before
	public void setUp() throws Exception {
		app = new App();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** The bytes of the file the picture shown was decoded from. */
	private static byte[] shown(ImageView image) {
		// The Robolectric bitmap shadow records the path a bitmap was decoded from. String.valueOf
		// turns a null path into a file name that cannot be read.
		String path = shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath();
		try {
			return Files.readAllBytes(new File(String.valueOf(path)).toPath());
		} catch (IOException e) {
			// An unreadable file gives an empty array, which never matches the picture, so the
			// polling wait keeps trying.
			return new byte[0];
		}
	}

	private JSONObject ad() {
		// Returns the server's live splash record, so a change through this object also changes
		// what the server sends.
		return app.server.store.getJSONObject("splash");
	}

	@Test
	public void anImageAdShowsAndOpensItsLinkThenHomeFollows() throws IOException {
		// The expected bytes are read straight from the server's www folder at the path in the
		// ad's imageurl.
		byte[] picture = Files.readAllBytes(new File("stubs/server/www/" + ad().getString("imageurl")).toPath());
		HomeSteps.laterStart();
		Activity splash = App.start(ActivitySplash.class, HomeSteps.launcher());
		App.idle(2100);
		ImageView image = splash.findViewById(R.id.activity_splash_imagesplash_iv);
		Wait.until(() -> Arrays.equals(picture, shown(image)));
		assertTrue(splash.findViewById(R.id.adv_tip_tv).isShown());

		App.click(splash.getWindow().getDecorView(), R.id.activity_splash_imagesplash_iv);
		Intent link = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The link is the server URL joined with advurl by a single slash.
		assertEquals(Uri.parse(app.server.url() + "/" + ad().getString("advurl")), link.getData());

		App.idle(5000);
		assertTrue(App.follow(splash) instanceof ActivityHome);
	}

	@Test
	public void aVideoAdIsDownloadedOnceAndPlaysInsteadOfTheTimer() throws Exception {
		// Setting videoflag to 1 on the server's record is what makes the splash pick the video
		// path.
		ad().put("videoflag", 1);
		// External storage is marked as mounted because the video cache lives there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = app.server.url() + "/" + ad().getString("videourl");
		// The cache file name is the MD5 of the full video URL plus .3gp, so the same URL always
		// maps to the same file.
		File cached = new File(Environment.getExternalStorageDirectory(), "FenriVel/video/" + MD5.encryptStrByMD5(url) + ".3gp");
		HomeSteps.laterStart();
		Activity splash = App.start(ActivitySplash.class, HomeSteps.launcher());
		App.idle(2100);
		Wait.until(() -> splash.findViewById(R.id.activity_splash_video_rl).isShown());
		assertFalse(splash.findViewById(R.id.activity_splash_image_ll).isShown());
		ShadowVideoView video = shadowOf((VideoView) splash.findViewById(R.id.activity_splash_videosplash_vv));
		// The player must point at the cached copy, and that copy must match the served file byte
		// for byte.
		assertEquals(cached.getPath(), video.getVideoPath());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/www/" + ad().getString("videourl")).toPath()),
				Files.readAllBytes(cached.toPath()));

		// The timer is stopped: the video's end moves on.
		App.idle(6000);
		// Even after 6000 ms no activity has started, which shows the timer is not running while
		// the video plays.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The video callbacks are fired by hand. Preparing must start playback, and completion
		// must start home.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(App.follow(splash) instanceof ActivityHome);

		// A later start plays the cached file of the same URL without fetching it again.
		assertTrue(cached.setLastModified(1000));
		Activity again = App.start(ActivitySplash.class, HomeSteps.launcher());
		App.idle(2100);
		Wait.until(() -> again.findViewById(R.id.activity_splash_video_rl).isShown());
		assertEquals(1000, cached.lastModified());
	}

	@Test
	public void withoutNetworkTheTimerAloneGoesOnToAnEmptyHome() {
		App.login(App.OWNER_USER, "123456");
		FenriVelApp.setIsLogin(false);
		// Removing the network makes both the login and the ad requests unable to run.
		HomeSteps.network(null);
		HomeSteps.laterStart();
		Activity splash = App.start(ActivitySplash.class, HomeSteps.launcher());
		App.idle(2100);
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertFalse(splash.findViewById(R.id.adv_tip_tv).isShown());
		App.idle(5000);
		// The stored credentials are not used offline, so the in-memory login stays false.
		assertFalse(FenriVelApp.getIsLogin());

		// Not logged in, home opens on its home tab, whose server sections stay hidden.
		Activity home = App.follow(splash);
		assertTrue(home.findViewById(R.id.activity_homebottomtab_home_rl).isSelected());
		for (int id : new int[] {R.id.fragment_homepage_notice_ll, R.id.fragment_home_ll1, R.id.fragment_home_ll2}) {
			assertEquals(View.GONE, home.findViewById(id).getVisibility());
		}
		// No station rows are added without server data.
		assertEquals(0, ((android.view.ViewGroup) home.findViewById(R.id.substrecommend_ll)).getChildCount());
	}
}
