/*
 * Robolectric tests of the monitor tab's three pages for the current station. The owner test reads
 * today's energy straight from the HTTP helper and compares it with the energy page, then checks
 * that the month chart fills the chart view. It goes on to the overview text, the city weather
 * code, the device list and a device's data screen. It ends by pointing the app at an unknown
 * station id and expecting the loading bar to hide. The second test opens the monitor logged in
 * with no station chosen and expects zero energy, no devices and an empty name.
 */
package com.fenrivel.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testutil.MonitorSteps.page;
import static testutil.MonitorSteps.rows;
import static testutil.MonitorSteps.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.activity.ActivityDeviceData;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.chart.MeasurePointChartView;
import com.fenrivel.chart.SubstationEnergyChartView;
import com.fenrivel.fragment.FragmentSubstDevList;
import com.fenrivel.fragment.FragmentSubstEnergy;
import com.fenrivel.fragment.FragmentSubstGeneral;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.weather.util.UiUtil;
import com.fenrivel.weather.util.WeatherData;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;
import testutil.MonitorSteps;
import testutil.Wait;

/** The monitor tab shows the current station's energy, overview, devices and weather. */
@RunWith(RobolectricTestRunner.class)
public class MonitorStationTest {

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
	 * The date is today, formatted yyyy-MM-dd in the default time zone. The aheadVal reply is run
	 * through formatFloatNumber so the string can be compared with the page's label.
	 */
	private static String todayEnergy(int substId) throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String reply = HttpClientHelper.loadSubstEnergyData(Integer.toString(substId), "Day", today);
		return FenriVelCommon.formatFloatNumber(JSON.parseObject(reply).getDoubleValue("aheadVal"));
	}

	@Test
	public void theOwnerSeesTheStationsEnergyOverviewDevicesAndWeather() throws Exception {
		ActivityHome home = MonitorSteps.openMonitor(App.OWNER_USER);
		assertEquals(3, FenriVelApp.getCurSubstId()); // owner01's first station

		View energy = page(home, FragmentSubstEnergy.class).getView();
		// todayEnergy's checked exception is rethrown as an AssertionError, so the condition needs
		// no throws clause and a failed fetch fails the test.
		Wait.until(() -> {
			try {
				return text(energy, R.id.fragment_substenergy_aheadvalue).equals(todayEnergy(3));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals("当日电量(kWh)", text(energy, R.id.fragment_substenergy_aheadname));
		LinearLayout chart = energy.findViewById(R.id.fragment_substenergy_chart_layout);
		// The chart view is checked as the last child of the chart layout; other children may come
		// before it.
		assertTrue(chart.getChildAt(chart.getChildCount() - 1) instanceof SubstationEnergyChartView);
		// The month's chart fills the view, as the day's does.
		SubstationEnergyChartView chartView = (SubstationEnergyChartView) chart.getChildAt(chart.getChildCount() - 1);
		App.click(energy, R.id.fragment_substenergy_month_btn);
		// getMDateType turning to Month marks the switch as done before any sizes are compared.
		Wait.until(() -> "Month".equals(chartView.getMDateType()));
		assertTrue(chartView.getWidth() > 0);
		// A delta of 0 demands that the bound chart's width and height equal the view's exactly.
		assertEquals(chartView.getWidth(), chartView.bindChart().get(0).getWidth(), 0);
		assertEquals(chartView.getHeight(), chartView.bindChart().get(0).getHeight(), 0);

		View general = page(home, FragmentSubstGeneral.class).getView();
		Wait.until(() -> text(general, R.id.fragment_subst_general_address).equals("山东省济南市历下区"));
		assertEquals("济南历下分布式光伏", text(general, R.id.fragment_subst_general_name));
		// The weather of 历下区 (101 by day, 104 by night) is behind the page.
		Wait.until(() -> FenriVelApp.cityWeatherInited);
		// Day or night is worked out from the loaded weather's own sunrise and sunset, so the
		// expected code follows the test's clock.
		boolean day = UiUtil.isDay(WeatherData.getCityWeatherInfo().getSunRise(), WeatherData.getCityWeatherInfo().getSunSet());
		assertEquals(day ? 101 : 104, WeatherData.getCityWeatherInfo().getWeatherId());

		ListView devices = page(home, FragmentSubstDevList.class).getView().findViewById(R.id.fragment_substdevlist_devlist);
		// Exactly one inverter row must appear, and its capacity is read from the same list.
		Wait.until(() -> rows(devices, R.id.inverter_name).size() == 1);
		assertEquals("8.0kW", rows(devices, R.id.inverter_capacity).get(0));
		// Clicking the row with that name opens its device data. The wait below then needs the
		// power label and a measure-point chart as the last child of the curve layout.
		MonitorSteps.clickRow(devices, R.id.inverter_name, "1#逆变器");
		Activity data = App.follow(home);
		assertTrue(data instanceof ActivityDeviceData);
		assertEquals("1#逆变器", text(data.getWindow().getDecorView(), R.id.activity_devicedata_title));
		LinearLayout curve = data.findViewById(R.id.activity_devicedata_chart_layout);
		Wait.until(() -> text(data.getWindow().getDecorView(), R.id.activity_devicedata_aheadname).equals("交流侧总功率(kW)")
				&& curve.getChildCount() > 0 && curve.getChildAt(curve.getChildCount() - 1) instanceof MeasurePointChartView);

		// A station the server doesn't know: its failed energy reply takes the loading overlay away.
		FenriVelApp.setCurSubstId(999);
		page(home, FragmentSubstEnergy.class).notifySubst();
		Wait.until(() -> energy.findViewById(R.id.fragment_substenergy_chart_progressbar).getVisibility() == View.GONE);
	}

	@Test
	public void withNoStationChosenTheMonitorLoadsNothing() {
		// The logged-in flag is set directly with no station chosen; getCurSubstId reports -1 in
		// that state.
		FenriVelApp.setIsLogin(true);
		assertEquals(-1, FenriVelApp.getCurSubstId());
		ActivityHome home = App.start(ActivityHome.class, new Intent());
		App.click(home.getWindow().getDecorView(), R.id.activity_homebottomtab_monitor_rl);
		// There is no change to wait for here, so a fixed second of idling lets any loads run
		// before the blank values are checked.
		App.idle(1000);
		View energy = page(home, FragmentSubstEnergy.class).getView();
		// "0.00" is the formatted zero the energy value shows when nothing was loaded.
		assertEquals("0.00", text(energy, R.id.fragment_substenergy_aheadvalue));
		assertEquals(Arrays.asList(), rows(page(home, FragmentSubstDevList.class).getView()
				.<ListView>findViewById(R.id.fragment_substdevlist_devlist), R.id.inverter_name));
		assertEquals("", text(page(home, FragmentSubstGeneral.class).getView(), R.id.fragment_subst_general_name));
	}
}
