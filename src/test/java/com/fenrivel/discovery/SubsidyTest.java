/*
 * Drives the subsidy screen from the discovery tab under Robolectric, against the server that App
 * starts in setUp and stops in tearDown. The screen first loads the server's national page into
 * its WebView and shows the national rate and subsidy term. Picking a province and a city from the
 * district popup hides the WebView and shows a scroll view with the province and city policy
 * texts. Clearing the filter brings the WebView back, so the steps must run in this order.
 */
package com.fenrivel.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivitySubsidy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;
import testutil.DiscoverySteps;
import testutil.Wait;

/** The national subsidy page and text, and a region's policy picked by district. */
@RunWith(RobolectricTestRunner.class)
public class SubsidyTest {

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
	public void aPickedCityShowsItsProvinceAndCityPolicy() {
		Activity subsidy = DiscoverySteps.open(R.id.discoverypage_subsidy_rl);
		assertTrue(subsidy instanceof ActivitySubsidy);
		WebView page = subsidy.findViewById(R.id.activity_subsidy_webview);
		// The WebView URL is built from the server's runtime URL, because the server's address can
		// change from run to run.
		assertEquals(app.server.url() + "/android/subsidy.html", shadowOf(page).getLastLoadedUrl());
		// The national text comes from a separate server reply, so the test polls for it instead
		// of reading it at once.
		Wait.until(() -> App.text(subsidy, R.id.activity_subsidy_country).contains("0.42元/千瓦（含税），补贴年限：20年"));

		App.click(subsidy, R.id.activity_subsidy_city_filter_ll);
		View popup = App.popup().getContentView();
		// Position 1 in each list is expected to resolve to 河北省 and then 石家庄市, as the assertions
		// below check. The city list is tapped only after the province tap, since the city list
		// depends on that choice.
		App.tap((ListView) popup.findViewById(R.id.popup_district_select_province), 1);
		App.tap((ListView) popup.findViewById(R.id.popup_district_select_city), 1);
		// The policy reply is asynchronous, so the test waits until the scroll view becomes
		// visible and only then checks that the WebView is gone.
		Wait.until(() -> subsidy.findViewById(R.id.activity_subsidy_scrollview).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.getVisibility());
		assertEquals("当前：河北省-石家庄市", App.text(subsidy, R.id.activity_subsidy_city_filter_current));
		assertEquals("河北省", App.text(subsidy, R.id.activity_subsidy_province_title));
		assertTrue(App.text(subsidy, R.id.activity_subsidy_province).startsWith("河北省对纳入规模管理"));
		assertEquals("石家庄市", App.text(subsidy, R.id.activity_subsidy_city_title));
		assertTrue(App.text(subsidy, R.id.activity_subsidy_city).startsWith("石家庄市对居民家庭屋顶光伏"));

		// Clearing the filter shows the WebView again at once, with no wait, so the switch back
		// happens on the click itself.
		App.click(subsidy, R.id.activity_subsidy_city_filter_clear);
		assertEquals(View.VISIBLE, page.getVisibility());
	}
}
