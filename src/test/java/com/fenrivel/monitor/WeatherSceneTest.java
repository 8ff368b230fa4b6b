package com.fenrivel.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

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
import com.fenrivel.weather.AnimationMgr;
import com.fenrivel.weather.SceneSurfaceView;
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
import org.robolectric.annotation.GraphicsMode;

import testutil.App;
import testutil.MonitorSteps;

/** J29 weather preview: the scenes are drawn from res/xml, and a swipe steps to the next one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

	private static void swipe(Activity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 400, 0));
	}

	@Test
	public void thePreviewDrawsTheNextSceneAfterASwipe() {
		Activity settings = App.start(ActivitySettings.class, new Intent());
		App.click(settings.getWindow().getDecorView(), R.id.activity_setting_weatherbg_preview);
		Activity preview = App.follow(settings);
		assertTrue(preview instanceof ScenePreviewActivity);
		ViewGroup frame = (ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
		SceneSurfaceView scene = (SceneSurfaceView) frame.getChildAt(0);
		TextView name = (TextView) frame.getChildAt(1);
		assertEquals("晴天(白天)", name.getText().toString());
		MonitorSteps.surface(scene, true);
		try {
			MonitorSteps.until(() -> AnimationMgr.getBackground() != null && bottomLeft() == 0xFF87CEEB); // weather_bg_fine_day

			swipe(preview, 300, 100);
			MonitorSteps.until(() -> name.getText().toString().equals("晴天(夜晚)"));
			assertEquals(0xFF0B1A3A, bottomLeft()); // weather_bg_fine_night
		} finally {
			MonitorSteps.surface(scene, false);
		}
	}

	private static int bottomLeft() {
		Bitmap bg = AnimationMgr.getBackground();
		return bg.getPixel(1, bg.getHeight() - 2);
	}

	/** The rain drops' pixels (weather_rain is #B0BEC5) in one frame of the scene. */
	private static Set<Integer> drops(CommonWeatherScene scene, Bitmap frame) {
		scene.drawCanvas(new Canvas(frame));
		Set<Integer> found = new HashSet<>();
		for (int y = 0; y < frame.getHeight(); y++) {
			for (int x = 0; x < frame.getWidth(); x++) {
				if (frame.getPixel(x, y) == 0xFFB0BEC5) {
					found.add(y * frame.getWidth() + x);
				}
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
		Set<Integer> first = drops(rain, frame);
		Set<Integer> second = drops(rain, frame);
		assertFalse(first.isEmpty());
		assertFalse(second.isEmpty());
		assertNotEquals(first, second);
	}
}
