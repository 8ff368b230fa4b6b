/*
 * Checks the weather scene preview under Robolectric. One test opens the preview from the settings
 * page, reads the shown scene name and a drawn frame, then swipes and waits for the next name. The
 * other draws two frames of one rain scene and compares where the drops are. Frames are read as
 * the text log Robolectric's shadow canvas keeps of draw calls, so the checks look for resource
 * names in that log rather than at pixels. Each test gets a fresh App from setUp, stopped in
 * tearDown.
 */
package com.fenrivel.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivitySettings;
import com.fenrivel.weather.activity.ScenePreviewActivity;
import com.fenrivel.weather.scene.CommonWeatherScene;
import com.fenrivel.weather.util.AnimationUtil;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.App;
import testutil.MonitorSteps;

/** Weather preview: the scenes are drawn from res/xml, and a swipe steps to the next one. */
@RunWith(RobolectricTestRunner.class)
public class WeatherSceneTest {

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
	 * Sends a down event at fromX and an up event at toX 100 ms later, both at y 400, straight to
	 * the activity's onTouchEvent. With 300 to 100 this is a 200-pixel move to the left.
	 */
	private static void swipe(Activity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 400, 0));
	}

	@Test
	public void thePreviewDrawsASceneAndASwipeStepsToTheNext() {
		Activity settings = App.start(ActivitySettings.class, new Intent());
		App.click(settings.getWindow().getDecorView(), R.id.activity_setting_weatherbg_preview);
		Activity preview = App.follow(settings);
		assertTrue(preview instanceof ScenePreviewActivity);
		// The preview's layout root is the first child of the content view, and its second child
		// is the TextView that holds the scene name.
		ViewGroup frame = (ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
		TextView name = (TextView) frame.getChildAt(1);
		assertEquals("晴天(白天)", name.getText().toString());
		assertTrue(drawn(1).contains("weather_sun")); // the clear day's sun

		swipe(preview, 300, 100);
		// The name changes only after the swipe is handled, so this polls until it reads "晴天(夜晚)"
		// instead of asserting at once.
		MonitorSteps.until(() -> name.getText().toString().equals("晴天(夜晚)"));
		// Looks up the scene data for the id one above the activity's mSceneId field and expects
		// its background name.
		assertEquals("weather_bg_fine_night", AnimationUtil.getSceneDataBySceneId(RuntimeEnvironment.getApplication(),
				((ScenePreviewActivity) preview).mSceneId + 1).getWeather_bg());
	}

	/** What one frame of the scene of this id draws. */
	private static String drawn(int sceneId) {
		CommonWeatherScene scene = new CommonWeatherScene(RuntimeEnvironment.getApplication(), true, 0,
				AnimationUtil.getSceneDataBySceneId(RuntimeEnvironment.getApplication(), sceneId));
		// A fixed 320 by 470 bitmap gives the canvas a target, but only the shadow's description
		// of the draw calls is returned, not pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		scene.drawCanvas(canvas);
		return shadowOf(canvas).getDescription();
	}

	/** Where one frame of the scene draws its rain drops (weather_rain). */
	private static Set<String> drops(CommonWeatherScene scene, Bitmap frame) {
		// A new Canvas is made for each call. Each line of its description that names weather_rain
		// is kept, and because the Set drops repeated lines, two drops drawn at one place count
		// once.
		Canvas canvas = new Canvas(frame);
		scene.drawCanvas(canvas);
		Set<String> found = new HashSet<>();
		for (String line : shadowOf(canvas).getDescription().split("\n")) {
			if (line.contains("weather_rain")) {
				found.add(line);
			}
		}
		return found;
	}

	@Test
	public void theRainOfARainSceneFalls() {
		CommonWeatherScene rain = new CommonWeatherScene(RuntimeEnvironment.getApplication(), true, 0,
				AnimationUtil.getSceneDataBySceneId(RuntimeEnvironment.getApplication(), 13)); // 小雨(白天)
		Bitmap frame = Bitmap.createBitmap(AnimationUtil.getScreenWidth(RuntimeEnvironment.getApplication()),
				AnimationUtil.getScreenHeight(RuntimeEnvironment.getApplication()), Bitmap.Config.ARGB_8888);
		Set<String> first = drops(rain, frame);
		// Two calls on the same scene object give two successive frames. The assertions need both
		// to contain rain and the two sets of positions to differ, which means the drops moved
		// between frames.
		Set<String> second = drops(rain, frame);
		assertFalse(first.isEmpty());
		assertFalse(second.isEmpty());
		assertNotEquals(first, second);
	}
}
