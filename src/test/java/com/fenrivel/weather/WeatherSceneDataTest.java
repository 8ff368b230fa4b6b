/*
 * Checks the weather scene helpers under Robolectric with a plain Application. Scenes and their
 * actors are parsed from the XML resources, and an unknown scene id falls back to a fixed scene.
 * Day is judged against sunrise and sunset, and calendar dates convert to lunar days.
 */
package com.fenrivel.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenrivel.weather.util.AnimationUtil;
import com.fenrivel.weather.util.NongliUtil;
import com.fenrivel.weather.util.UiUtil;
import com.fenrivel.weather.util.XMLActorData;
import com.fenrivel.weather.util.XMLSceneData;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The weather scene is read from res/xml; the day, night and lunar rules pick what it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherSceneDataTest {

	@Test
	public void readsASceneAndItsActorsFromXml() {
		// Scene 1 gives the fine-day background and, as its first actor, a sunshine actor on layer
		// 1 with the sun image.
		XMLSceneData scene = AnimationUtil.readScenefromXmlFile(RuntimeEnvironment.getApplication(), 1);
		assertEquals("weather_bg_fine_day", scene.getWeather_bg());
		XMLActorData sun = scene.getXMLActorDataArray().get(0);
		assertEquals("sunshine", sun.getCommon_type());
		assertEquals(1, sun.getCommon_layer());
		assertEquals("weather_sun", sun.getActor_nameArray().get(0));
	}

	@Test
	public void anUnknownSceneIdFallsBackToTheNaScene() {
		// Id 99 has no scene of its own, so its background must equal scene 40's.
		XMLSceneData scene = AnimationUtil.readScenefromXmlFile(RuntimeEnvironment.getApplication(), 99);
		XMLSceneData na = AnimationUtil.readScenefromXmlFile(RuntimeEnvironment.getApplication(), 40);
		assertEquals(na.getWeather_bg(), scene.getWeather_bg());
	}

	@Test
	public void dayIsStrictlyBetweenSunriseAndSunset() {
		Calendar now = Calendar.getInstance();
		long hour = 3600 * 1000L;
		// With sunrise an hour ago and sunset in an hour, now counts as day. With sunrise an hour
		// ahead and sunset two hours ahead, it does not.
		assertTrue(UiUtil.isDay(now.getTimeInMillis() - hour, now.getTimeInMillis() + hour));
		assertFalse(UiUtil.isDay(now.getTimeInMillis() + hour, now.getTimeInMillis() + 2 * hour));
	}

	@Test
	public void lunarDayOfKnownDates() {
		Calendar c = Calendar.getInstance();
		c.set(2025, Calendar.JANUARY, 29, 12, 0); // 春节 2025
		// getDay gives the day of the lunar month: 1 at the lunar new year and 15 at mid-autumn.
		assertEquals(1, new NongliUtil(c).getDay());
		c.set(2024, Calendar.SEPTEMBER, 17, 12, 0); // 中秋 2024
		assertEquals(15, new NongliUtil(c).getDay());
	}
}
