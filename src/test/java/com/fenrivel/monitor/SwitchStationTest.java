/*
 * Robolectric tests of the station selection reached from the monitor tab. Picking another station
 * from the owner's list finishes the selection, and the test hands its result code and intent back
 * to the home screen. It then checks the new current id, the saved preference, the reloaded
 * devices and overview, and the server's view count. Other tests check that a demo user sees only
 * the demo list and that the agent's fault filter restarts from page one after paging. A last test
 * checks that a name search picks a station and finishes both search and selection with its id as
 * the result.
 */
package com.fenrivel.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.MonitorSteps.page;
import static testutil.MonitorSteps.rows;
import static testutil.MonitorSteps.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.activity.ActivitySubstSelection;
import com.fenrivel.fragment.FragmentSubstDevList;
import com.fenrivel.fragment.FragmentSubstGeneral;
import com.fenrivel.fragment.FragmentSubstSelectionMySubst;
import com.fenrivel.popupwindows.PopupWindowFaultFilter;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.PreferencesUtils;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;
import testutil.MonitorSteps;
import testutil.Wait;

/** The station shown on the monitor tab is switched in the station selection. */
@RunWith(RobolectricTestRunner.class)
public class SwitchStationTest {

	private App app;

	@Before
	public void setUp() throws Exception {
		app = new App();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Opens the station selection from the monitor tab; the caller's request is kept to answer it. */
	private static Activity openSelection(ActivityHome home) {
		App.click(home.getWindow().getDecorView(), R.id.fragment_monitorpage_substsel);
		Activity selection = App.follow(home);
		assertTrue(selection instanceof ActivitySubstSelection);
		return selection;
	}

	/**
	 * Waits until the list is visible before returning it, so callers read its rows only once it
	 * is shown.
	 */
	private static ListView list(Activity selection, int id) {
		ListView list = selection.findViewById(id);
		Wait.until(() -> list.getVisibility() == View.VISIBLE);
		return list;
	}

	@Test
	public void choosingAnotherStationReloadsTheMonitor() {
		ActivityHome home = MonitorSteps.openMonitor(App.OWNER_USER);
		ListView devices = page(home, FragmentSubstDevList.class).getView().findViewById(R.id.fragment_substdevlist_devlist);
		// The first station's single 8.0kW inverter must show before switching, so the later 5.0kW
		// wait proves a reload.
		Wait.until(() -> rows(devices, R.id.inverter_capacity).equals(Arrays.asList("8.0kW")));
		// Station 4's view count before the switch; exactly one more is expected after it.
		int views = app.server.find("stations", "substid", 4).getIntValue("viewcount");

		Activity selection = openSelection(home);
		ListView mine = list(selection, R.id.fragment_substselection_mysubst_listview);
		assertEquals(Arrays.asList("济南历下分布式光伏", "章丘家庭光伏电站", "保定竞秀社区光伏"), rows(mine, R.id.substitem_name));
		MonitorSteps.clickRow(mine, R.id.substitem_name, "章丘家庭光伏电站");
		assertTrue(selection.isFinishing());
		// Robolectric does not pass a finished activity's result back to its caller by itself, so
		// the code and intent are copied from the selection's shadow and given to home.
		shadowOf(home).receiveResult(new Intent(home, ActivitySubstSelection.class), shadowOf(selection).getResultCode(),
				shadowOf(selection).getResultIntent());

		assertEquals(4, FenriVelApp.getCurSubstId());
		// The choice is also kept in preferences under the last-viewed key, read here with -1 as
		// the default.
		assertEquals(4, PreferencesUtils.getInt(home, "LastViewSubstInfo_SubstId", -1));
		Wait.until(() -> rows(devices, R.id.inverter_capacity).equals(Arrays.asList("5.0kW")));
		View general = page(home, FragmentSubstGeneral.class).getView();
		assertEquals("章丘家庭光伏电站", text(general, R.id.fragment_subst_general_name));
		Wait.until(() -> text(general, R.id.fragment_subst_general_address).equals("山东省济南市章丘区"));
		Wait.until(() -> app.server.find("stations", "substid", 4).getIntValue("viewcount") == views + 1);
	}

	@Test
	public void aDemoBoundUserSeesOnlyTheDemoStations() {
		ActivityHome home = MonitorSteps.openMonitor(App.DEMO_USER);
		Activity selection = openSelection(home);
		// For a demo-bound user the own-stations tab is hidden, which leaves the demo list.
		assertEquals(View.GONE, selection.findViewById(R.id.activity_substselection_mysubst).getVisibility());
		ListView demo = list(selection, R.id.fragment_substselection_demo_listview);
		assertEquals(Arrays.asList("鹿泉屋顶光伏电站", "正定农业大棚光伏电站"), rows(demo, R.id.substitem_name));
	}

	/**
	 * Opens the fault filter popup from the own-station page and clicks the entry at position,
	 * passing it as both position and id; idling lets the reload that click causes begin.
	 */
	private static void faultFilter(View mine, int position) {
		App.click(mine, R.id.common_district_filter_fault_rl);
		PopupWindowFaultFilter popup = (PopupWindowFaultFilter) App.popup();
		ListView faults = popup.getContentView().findViewById(R.id.popup_fault_select);
		faults.performItemClick(faults.getAdapter().getView(position, null, faults), position, position);
		App.idle(0);
	}

	@Test
	public void theAgentsFiltersStartAgainFromTheFirstPage() {
		ActivityHome home = MonitorSteps.openMonitor(App.PRO_USER);
		Activity selection = openSelection(home);
		FragmentSubstSelectionMySubst mySubst = (FragmentSubstSelectionMySubst) ((ActivitySubstSelection) selection)
				.getSupportFragmentManager().findFragmentByTag(FragmentSubstSelectionMySubst.TAG);
		ListView mine = list(selection, R.id.fragment_substselection_mysubst_listview);
		Wait.until(() -> rows(mine, R.id.substitem_name).size() == 3);

		faultFilter(mySubst.getView(), 2); // 逆变器故障态
		Wait.until(() -> rows(mine, R.id.substitem_name).equals(Arrays.asList("南京江宁工业园光伏")));

		// Setting the page size to 2 on the fragment directly makes the three stations span two
		// pages.
		mySubst.pageSize = 2;
		faultFilter(mySubst.getView(), 0); // 全部
		Wait.until(() -> rows(mine, R.id.substitem_name).size() == 2);
		// Loads the second page, so 2 + 1 = 3 rows.
		mySubst.onLoadingMore(); // scrolled to the end
		Wait.until(() -> rows(mine, R.id.substitem_name).size() == 3);
		// Choosing the filter again after paging must reset pageNo to 1, so the list drops back to
		// the first two stations.
		faultFilter(mySubst.getView(), 0);
		Wait.until(() -> mySubst.pageNo == 1 && mine.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("南京江宁工业园光伏", "苏州姑苏屋顶光伏"), rows(mine, R.id.substitem_name));
	}

	@Test
	public void aStationFoundByNameIsChosenFromTheSearch() {
		ActivityHome home = MonitorSteps.openMonitor(App.OWNER_USER);
		Activity selection = openSelection(home);
		App.click(selection.getWindow().getDecorView(), R.id.activity_substselection_search);
		Activity search = App.follow(selection);
		((EditText) search.findViewById(R.id.activity_substselection_search_edittext)).setText("章丘");
		ViewGroup matches = search.findViewById(R.id.activity_substselection_search_fuzzy_ll);
		Wait.until(() -> matches.getChildCount() == 1);
		assertEquals("章丘家庭光伏电站", text(matches.getChildAt(0), R.id.listitem_fuzzysubst_text));
		matches.getChildAt(0).performClick();
		assertTrue(search.isFinishing() && selection.isFinishing());
		// The search result reaches the selection, whose own result intent must carry substid 4,
		// the chosen station.
		assertEquals(4, shadowOf(selection).getResultIntent().getIntExtra("substid", -1));
	}
}
