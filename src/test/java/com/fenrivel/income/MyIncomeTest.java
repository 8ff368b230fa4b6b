/*
 * Robolectric tests of the my-tab income path. myIncome starts the home screen and taps two
 * entries, and each test then checks where that leads for the account App.login set beforehand.
 * The owner test goes from the daily list to the monthly list and opens last month's detail. It
 * then triggers the share screenshot and finally switches the income screen to its curve mode. The
 * access test logs in three kinds of account in turn and expects a login screen, an unbound alert
 * or a not-owner alert, with no other activity started after the two alerts.
 */
package com.fenrivel.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityCaptureShare;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.activity.ActivityIncome;
import com.fenrivel.activity.ActivityIncomeDetail;
import com.fenrivel.activity.ActivityLogin;
import com.fenrivel.chart.IncomeChartView;

import java.time.LocalDate;
import java.time.YearMonth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.App;
import testutil.Wait;

/** My income, from the my tab: the owner's income by period, a period's detail and its share. */
@RunWith(RobolectricTestRunner.class)
public class MyIncomeTest {

	/**
	 * Created in setUp and stopped in tearDown; this class reads it nowhere else.
	 */
	private App app;

	@Before
	public void setUp() throws Exception {
		app = new App();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Home on the my tab, with 我的收益 tapped. */
	private static ActivityHome myIncome() {
		// The my tab is tapped before the earnings row, in the order a user would follow. Whatever
		// that second tap starts is left on the returned home for the caller to inspect.
		ActivityHome home = App.start(ActivityHome.class, new Intent());
		App.click(home.getWindow().getDecorView(), R.id.activity_homebottomtab_my_rl);
		App.click(home.getWindow().getDecorView(), R.id.mypage_earnings_rl);
		return home;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the row from the adapter with no recycled view, so the returned view reflects the
	 * adapter's data at call time and not what is drawn on screen.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void anOwnerSeesTheIncomeOfEachMonthAndAMonthsDetailToShare() {
		App.login(App.OWNER_USER, "123456");
		Activity income = App.follow(myIncome());
		assertTrue(income instanceof ActivityIncome);
		ListView list = income.findViewById(R.id.fragment_incomelist_list);
		// By day: the last 30 days of the owner's three stations, today first.
		Wait.until(() -> list.getCount() == 30);
		// LocalDate.toString gives the ISO yyyy-MM-dd form, so row 0's date label must be printed
		// in exactly that form to match.
		assertEquals(LocalDate.now().toString(), text(row(list, 0), R.id.income_list_item_date));

		((Spinner) income.findViewById(R.id.activity_income_titlespiner)).setSelection(1);
		// Spinner position 1 switches to the month view, which must hold twelve rows, newest
		// first. YearMonth.toString yields yyyy-MM.
		Wait.until(() -> list.getCount() == 12);
		assertEquals(YearMonth.now().toString(), text(row(list, 0), R.id.income_list_item_date));
		// Row 1 is the previous month. Its view is kept so its energy and money labels can be
		// compared with the detail screen further down.
		View lastMonth = row(list, 1);
		list.performItemClick(lastMonth, 1, 0);
		Activity detail = App.follow(income);
		assertTrue(detail instanceof ActivityIncomeDetail);
		View screen = detail.getWindow().getDecorView();
		// The tip fills in only once the detail data has arrived, so waiting on it keeps the field
		// checks below from reading blanks.
		Wait.until(() -> !text(screen, R.id.income_detail_tip).isEmpty());
		assertEquals(YearMonth.now().minusMonths(1).toString(), text(screen, R.id.income_detail_date));
		// All the month's generation earns the subsidy; subsidy, grid sales and own use add up to the month's income.
		assertEquals(text(lastMonth, R.id.income_list_item_energy_val), text(screen, R.id.income_subsidyprice_energy));
		assertEquals(text(lastMonth, R.id.income_list_item_money_val), text(screen, R.id.income_totalprice_money));
		assertTrue(text(screen, R.id.income_detail_tip).startsWith("当月发电"));

		// The static bitmap is cleared first, so the non-null check below shows that the share tap
		// itself captured a screenshot and that none was left over from earlier.
		ActivityCaptureShare.mCaptureBitmap = null;
		App.click(screen, R.id.incomedetail_btn_share);
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivityCaptureShare.class.getName(), share.getComponent().getClassName());
		assertNotNull(ActivityCaptureShare.mCaptureBitmap);

		// The curve side of the same months.
		App.click(income.getWindow().getDecorView(), R.id.activity_income_dispmode);
		App.idle(600);
		assertEquals("当前用户所有电站", text(income.getWindow().getDecorView(), R.id.fragment_incomelist_curvetitle));
		assertEquals("近12个月收益&发电量对比分析", text(income.getWindow().getDecorView(), R.id.fragment_incomelist_curvesubtitle));
		ViewGroup chart = income.findViewById(R.id.fragment_incomelist_curvechartlayout);
		// Only child 0 of the chart layout is checked, so the chart view must sit at index 0.
		assertTrue(chart.getChildAt(0) instanceof IncomeChartView);
	}

	@Test
	public void onlyABoundOwnerGetsIn() {
		// With nobody logged in, the tap must start the login screen.
		ActivityHome home = myIncome();
		assertEquals(ActivityLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// A demo user and then a pro user are logged in. Each must get the alert with its matching
		// string resource, and no activity start.
		App.login(App.DEMO_USER, "123456");
		home = myIncome();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nouser_bind), App.alert());
		assertNull(shadowOf(home).getNextStartedActivity());

		App.login(App.PRO_USER, "123456");
		home = myIncome();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.usertype_notowner), App.alert());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
