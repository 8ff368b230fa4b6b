/*
 * Checks the station map reached from the discovery page: its markers, the info panel a tapped
 * marker opens, and the place search whose answer moves the map. setUp clears the location
 * properties so the map starts from the position StationsSteps stored. It also grants the location
 * permissions and waits until the app's database has its generating table before the map opens.
 * markers and marker read the station entity that each overlay carries in its extra info. search
 * opens the search screen and types the text, and answer hands its result back to the map, since
 * Robolectric delivers no results itself.
 */
package com.fenrivel.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.fenrivel.R;
import com.fenrivel.activity.ActivitySubstDetails;
import com.fenrivel.activity.ActivitySubstMapSearch;
import com.fenrivel.database.DataBaseClientHelper;
import com.fenrivel.entity.SubstMapEntity;
import com.fenrivel.util.FenriVelApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testutil.App;
import testutil.StationsSteps;
import testutil.Wait;

/** The station map from Discovery, its markers, the info panel and the place search. */
@RunWith(RobolectricTestRunner.class)
public class StationMapTest {

	private App app;
	private Activity map;
	private BaiduMap baiduMap;

	@Before
	public void setUp() throws Exception {
		app = new App();
		FenriVelApp.setIsLogin(false);
		StationsSteps.at(38.0428, 114.5149);
		// No fix from the location stand-in: the map starts at the stored position.
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
		// Granted up front, so the map screen has no permission request to wait on.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// The place tables come from the assets at the app's start.
		DataBaseClientHelper db = new DataBaseClientHelper(RuntimeEnvironment.getApplication(), "myDataBase.db3", 1);
		// A second helper on the same database file only reads it, and the wait holds the map back
		// until the table exists.
		Wait.until(() -> db.isTableExist(db.getReadableDatabase(), "generating"));
		map = StationsSteps.fromDiscovery(R.id.discoverypage_subst_map_rl);
		baiduMap = ((MapView) map.findViewById(R.id.subst_map_bmap_view)).getMap();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** The station ids of the markers on the map. */
	private List<Integer> markers() {
		List<Integer> ids = new ArrayList<>();
		for (Overlay overlay : baiduMap.getOverlays()) {
			// The station entity sits in each overlay's extra info under the SubstMapEntity key.
			ids.add(((SubstMapEntity) overlay.getExtraInfo().get("SubstMapEntity")).substid);
		}
		return ids;
	}

	private Marker marker(int substId) {
		for (Overlay overlay : baiduMap.getOverlays()) {
			if (((SubstMapEntity) overlay.getExtraInfo().get("SubstMapEntity")).substid == substId) {
				return (Marker) overlay;
			}
		}
		// Fails the test with the missing id rather than passing null on to the marker click.
		throw new AssertionError("no marker of station " + substId);
	}

	/** Types in the map search, taps search, and hands its answer back to the map. */
	private Activity search(String text) {
		App.click(map.getWindow().getDecorView(), R.id.subst_map_search);
		Activity search = App.follow(map);
		((EditText) search.findViewById(R.id.activity_subst_map_search_edittext)).setText(text);
		return search;
	}

	private void answer(Activity search) {
		// The search screen must have finished, which makes its result intent final.
		assertTrue(search.isFinishing());
		shadowOf(map).receiveResult(new Intent(map, ActivitySubstMapSearch.class), Activity.RESULT_OK,
				shadowOf(search).getResultIntent());
	}

	@Test
	public void theSearchMovesTheMapToAPlaceAndATappedMarkerOpensTheDetails() {
		// The stations within reach of the stored position (石家庄市).
		Wait.until(() -> markers().size() == 2);
		// Stations 1 and 2 lie near the stored position.
		assertTrue(markers().containsAll(List.of(1, 2)));

		Activity search = search("江宁");
		ListView fuzzy = search.findViewById(R.id.activity_subst_map_search_fuzzy_result_lv);
		// A single fuzzy place matches the typed text.
		assertEquals(List.of("江宁区"), App.texts(fuzzy, R.id.listitem_fuzzysubst_text));
		App.tap(fuzzy, 0);
		answer(search);
		Wait.until(() -> markers().contains(5));
		// The map centre moves to the chosen place's latitude, the same as station 5's.
		assertEquals(31.9530, baiduMap.getMapStatus().target.latitude, 1e-6);

		// performMarkerClick runs the map's marker listener as a tap would. The info panel then
		// shows asynchronously.
		baiduMap.performMarkerClick(marker(5));
		View info = map.findViewById(R.id.subst_map_overlay_info);
		Wait.until(() -> info.getVisibility() == View.VISIBLE);
		assertEquals("南京江宁工业园光伏", ((TextView) map.findViewById(R.id.subst_map_subst_name)).getText().toString());
		assertEquals("2000kW", ((TextView) map.findViewById(R.id.subst_map_subst_capacity)).getText().toString());
		App.click(map.getWindow().getDecorView(), R.id.subst_map_overlay_info_detail);
		Intent details = shadowOf(map).getNextStartedActivity();
		assertEquals(ActivitySubstDetails.class.getName(), details.getComponent().getClassName());
		// The details intent carries the station id under substId.
		assertEquals(5, details.getIntExtra("substId", -1));
		// The search is kept in the history.
		Activity again = search("");
		assertEquals("江宁区", ((TextView) ((android.view.ViewGroup) again.findViewById(R.id.activity_subst_map_search_history_ll))
				.getChildAt(0).findViewById(R.id.listitem_history_text)).getText().toString());
	}

	@Test
	public void anEmptySearchIsRefusedAndAnUnknownPlaceIsNotFound() {
		// Spaces only count as empty, so the search is refused with an alert.
		Activity search = search("  ");
		App.click(search.getWindow().getDecorView(), R.id.activity_subst_map_search_rl);
		assertEquals("搜索内容不能为空", App.alert());
		App.popup().dismiss();
		((EditText) search.findViewById(R.id.activity_subst_map_search_edittext)).setText("火星基地");
		App.click(search.getWindow().getDecorView(), R.id.activity_subst_map_search_rl);
		// An unknown place still finishes the search, and the map shows the not-found toast once
		// its lookup comes back empty.
		answer(search);
		Wait.until(() -> "抱歉，未能找到结果".equals(ShadowToast.getTextOfLatestToast()));
	}
}
