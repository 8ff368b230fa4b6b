/*
 * Checks the public station list reached from the discovery page while logged out, from a fixed
 * position where the nearest of nine stations lies 12.50 km away. setUp opens the list and waits
 * for all nine rows, so every test starts from the full list. names reads the drawn name of each
 * data row. The tests use the capacity and district popups and the search screen, whose result is
 * handed back by hand. They also cover the details screen, whose view count returns to the list,
 * and the alert and dialog from unpublished rows and go-there.
 */
package com.fenrivel.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivitySubstDetails;
import com.fenrivel.activity.ActivitySubstSearch;
import com.fenrivel.util.FenriVelApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import testutil.App;
import testutil.StationsSteps;
import testutil.Wait;

/** The public station list, its district and capacity filters, the search, "go there". */
@RunWith(RobolectricTestRunner.class)
public class StationListTest {

	private App app;
	private Activity list;
	private ListView rows;

	@Before
	public void setUp() throws Exception {
		app = new App();
		FenriVelApp.setIsLogin(false);
		// 12.50 km south of 正定农业大棚光伏电站, the nearest station.
		StationsSteps.at(38.034, 114.5707);
		list = StationsSteps.fromDiscovery(R.id.discoverypage_substlist_rl);
		rows = list.findViewById(R.id.activity_subst_list_listview);
		// Nine rows is the full, unfiltered list, and it arrives asynchronously.
		Wait.until(() -> names().size() == 9);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private List<String> names() {
		return App.texts(rows, R.id.substlist_item_name);
	}

	@Test
	public void theCapacityFilterListsJustTheMatchingStationsNearestFirst() {
		assertEquals("正定农业大棚光伏电站", names().get(0));
		// Rows are ordered by distance, so the first carries the smallest one.
		assertEquals("12.50km", App.texts(rows, R.id.substlist_item_distance).get(0));
		App.click(list.getWindow().getDecorView(), R.id.common_district_filter_capacity_rl);
		App.tap(App.popup().getContentView().findViewById(R.id.popup_capacity_select), 3); // 10kW ~ 100kW
		// Choosing a range reloads the list, so the test waits for the count to drop to two.
		Wait.until(() -> names().size() == 2);
		// Both matching stations keep their nearest-first order.
		assertEquals(Arrays.asList("鹿泉屋顶光伏电站", "海淀科技园光伏电站"), names());
		assertEquals("装机容量: 50.0 kW", App.texts(rows, R.id.substlist_item_capacity).get(0));
	}

	@Test
	public void theDistrictFilterListsTheStationsOfTheCity() {
		App.click(list.getWindow().getDecorView(), R.id.common_district_filter_city_area_rl);
		View popup = App.popup().getContentView();
		// The province is chosen first and the city second, and the list is filtered once the city
		// is chosen.
		App.tap(popup.findViewById(R.id.popup_district_select_province), 2); // 山东省
		App.tap(popup.findViewById(R.id.popup_district_select_city), 1); // 济南市
		Wait.until(() -> names().size() == 2);
		assertEquals(Arrays.asList("济南历下分布式光伏", "章丘家庭光伏电站"), names());
	}

	@Test
	public void theSearchShowsHotAndFuzzyStationsAndFiltersTheListByName() {
		App.click(list.getWindow().getDecorView(), R.id.activity_subst_list_search);
		Activity search = App.follow(list);
		LinearLayout hot = search.findViewById(R.id.activity_subst_search_hotsubst_ll);
		// The hot-station area fills asynchronously with four entries.
		Wait.until(() -> hot.getChildCount() == 4);
		assertEquals("海淀科技园光伏电站", ((TextView) hot.getChildAt(0).findViewById(R.id.listitem_hotsubst_text)).getText());
		((EditText) search.findViewById(R.id.activity_subst_search_edittext)).setText("章丘");
		LinearLayout fuzzy = search.findViewById(R.id.activity_subst_search_fuzzy_ll);
		// Typing alone fills the fuzzy results, and one station matches this text.
		Wait.until(() -> fuzzy.getChildCount() == 1);
		// An unpublished station is listed but cannot be opened.
		fuzzy.getChildAt(0).performClick();
		assertEquals(list.getString(R.string.sublist_no_pub), App.alert());
		// Dismissing the alert keeps later popup lookups from finding it again.
		App.popup().dismiss();
		((EditText) search.findViewById(R.id.activity_subst_search_edittext)).setText("南京");
		App.click(search.getWindow().getDecorView(), R.id.activity_subst_search_rl);
		// Searching finishes the search screen, and handing its result intent back filters the
		// list down to the matching station.
		assertTrue(search.isFinishing());
		shadowOf(list).receiveResult(new Intent(list, ActivitySubstSearch.class), Activity.RESULT_OK,
				shadowOf(search).getResultIntent());
		Wait.until(() -> names().size() == 1);
		assertEquals("南京江宁工业园光伏", names().get(0));
	}

	@Test
	public void aRowOpensTheDetailsAndItsViewCountComesBack() {
		App.tap(rows, 1);
		Activity details = App.follow(list);
		assertTrue(details instanceof ActivitySubstDetails);
		TextView views = details.findViewById(R.id.activity_subst_details_viewcount);
		// The details screen loads its own view count, and the list shows it only after the result
		// is handed back.
		Wait.until(() -> "135".equals(views.getText().toString()));
		App.click(details.getWindow().getDecorView(), R.id.activity_subst_details_back);
		shadowOf(list).receiveResult(new Intent(list, ActivitySubstDetails.class), Activity.RESULT_OK,
				shadowOf(details).getResultIntent());
		// The first row's counter line now carries the view count returned from the details screen
		// and its like count.
		assertEquals("浏览 135    点赞 11", App.texts(rows, R.id.substlist_item_browernum).get(0));
	}

	@Test
	public void anUnpublishedRowGivesItsAlertAndGoThereSaysNoMapAppIsInstalled() {
		// names holds data rows only. Adding one gives the adapter position that tap expects,
		// which counts the header view.
		int unpublished = names().indexOf("章丘家庭光伏电站") + 1;
		App.tap(rows, unpublished);
		assertEquals(list.getString(R.string.sublist_no_pub), App.alert());
		App.popup().dismiss();
		// Row 1 is drawn fresh from the adapter and its go-there button clicked. With no map app
		// installed under Robolectric, the app offers the install in a dialog.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.substlist_item_gothere).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", shadowOf(dialog).getMessage());
	}
}
