/*
 * Walks through the income calculator from the discovery tab. A county's yearly generation factor
 * is fetched from the server or reused from the generating table in myDataBase.db3. The district
 * spinners start from stored preferences or a default place. Entered capacity, cost and loan ratio
 * then feed the result screen. The tests check the stored factor and its date, the result values
 * against IncomeCalculatorUtil, the wait message shown before loading finishes, and how a loss or
 * empty input is shown.
 */
package com.fenrivel.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.activity.ActivityIncomeCalculator;
import com.fenrivel.activity.ActivityIncomeCalculatorResult;
import com.fenrivel.database.DataBaseClientHelper;
import com.fenrivel.entity.DistrictEntity;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.util.IncomeCalculatorUtil;
import com.fenrivel.util.PreferencesUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testutil.App;
import testutil.Wait;

/** The PV income calculator, opened from the discovery tab. */
@RunWith(RobolectricTestRunner.class)
public class IncomeCalculatorTest {

	private App app;
	private Context context;
	private DataBaseClientHelper db;

	@Before
	public void setUp() throws Exception {
		// Spinners report a selection when they are laid out, as on a device (not at setSelection).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		app = new App();
		context = RuntimeEnvironment.getApplication();
		db = new DataBaseClientHelper(context, "myDataBase.db3", 1);
		// The helper opens the same database file the app uses, so the test waits until the
		// generating table has been created.
		Wait.until(() -> db.isTableExist(db.getReadableDatabase(), "generating"));
	}

	@After
	public void tearDown() {
		app.stop();
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	private static ActivityHome discovery() {
		ActivityHome home = App.start(ActivityHome.class, new Intent());
		App.click(home.getWindow().getDecorView(), R.id.activity_homebottomtab_discovery_rl);
		return home;
	}

	private static Activity calculator(ActivityHome home) {
		App.click(home.getWindow().getDecorView(), R.id.discoverypage_calculator_rl);
		return App.follow(home);
	}

	private static boolean loaded(Activity calc) {
		return calc.findViewById(R.id.income_calculator_loaded).getVisibility() == View.VISIBLE;
	}

	/**
	 * Joins the names of the three spinners' selected districts with spaces, for example "江苏省 苏州市
	 * 昆山市".
	 */
	private static String place(Activity calc) {
		int[] ids = {R.id.income_calculator_title_province, R.id.income_calculator_title_city, R.id.income_calculator_title_county};
		StringBuilder place = new StringBuilder();
		for (int id : ids) {
			place.append(((DistrictEntity) ((Spinner) calc.findViewById(id)).getSelectedItem()).name).append(' ');
		}
		return place.toString().trim();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void enter(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private String stored(String countyId) {
		// countyid is compared after casting the text argument to an integer, because query
		// arguments are bound as strings. If no row exists, null is returned.
		try (Cursor c = db.getReadableDatabase().rawQuery("select generating from generating where countyid = cast(? as integer)", new String[] {countyId})) {
			return c.moveToNext() ? c.getString(0) : null;
		}
	}

	private static String today() {
		// BASIC_ISO_DATE gives dates such as 20240131, the same shape the date column holds.
		return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	@Test
	public void calculatesTheIncomeOfTheStoredPlaceFromItsInsolation() {
		// These preferences set the starting place, which the spinners must select once the
		// calculator opens.
		PreferencesUtils.putString(context, "CurrentProvince", "江苏省");
		PreferencesUtils.putString(context, "CurrentCity", "苏州市");
		PreferencesUtils.putString(context, "CurrentCounty", "昆山市");
		Activity calc = calculator(discovery());
		assertEquals("江苏省 苏州市 昆山市", place(calc));
		Wait.until(() -> loaded(calc));
		// The server's insolation at 昆山 is 3.60 kWh/m² a day: the factor is kept for the county.
		double factor = 3.60 * 365 * IncomeCalculatorUtil.getmCorrectionFactor();
		assertEquals(factor, Double.parseDouble(stored("70202")), 0.01);
		// The tax parameters come by another request, which may answer after the factor.
		Wait.until(() -> !text(calc, R.id.income_calculator_VAT_rate).isEmpty());
		assertEquals("17.0", text(calc, R.id.income_calculator_VAT_rate));

		enter(calc, R.id.income_calculator_capacity, "10");
		enter(calc, R.id.income_calculator_loan_ratio_num, "50");
		// First-year generation is capacity × factor, rounded by getDF2Dot, and it appears as the
		// capacity field's computed value.
		String firstYear = Double.toString(FenriVelCommon.getDF2Dot(10 * factor));
		assertEquals(firstYear, text(calc, R.id.income_calculator_capacity_num));
		assertEquals("8.0", text(calc, R.id.income_calculator_initial_invest_total_num));
		assertEquals("4.0", text(calc, R.id.income_calculator_loan_total_content)); // 50 % of 8.0 万元
		App.click(calc.getWindow().getDecorView(), R.id.activity_income_calculator_calculate);
		Activity result = App.follow(calc);
		assertEquals(ActivityIncomeCalculatorResult.class, result.getClass());

		// 25 years at a 0.8 % yearly loss, all sold at 0.98 元, the national 0.42 元 only in the subsidised years.
		double all = IncomeCalculatorUtil.calculateYearsElectricity(firstYear, "25", "0.8");
		// The subsidy lasts for at most 25 years, the length of the calculation.
		String subsidisedYears = Integer.toString(Math.min(25, IncomeCalculatorUtil.getSubsidyYears()));
		double subsidised = IncomeCalculatorUtil.calculateYearsElectricity(firstYear, subsidisedYears, "0.8");
		// Years inside the subsidy earn 0.98 per kWh. Later years lose the national 0.42 and earn
		// 0.56.
		double income = subsidised * 0.98 + (all - subsidised) * (0.98 - 0.42);
		// 80000 元 invested, half of it lent for 10 years at 4.9 %, 50 元/kW a year to run.
		double cost = 80000 - 40000 + 10 * 50 * 25 + IncomeCalculatorUtil.payBackLoan("40000.0", "4.9", "10");
		// The rate is average yearly income over total cost, and the payback period in years is
		// its inverse: a rate of 0.2 gives 5 years.
		double rate = income / 25 / cost;
		// VAT at 17 % is taken from the total income before the after-tax rate is computed.
		double rateAfterTax = (income - IncomeCalculatorUtil.calculateVAT(0.17, income)) / 25 / cost;
		assertEquals("8.0", text(result, R.id.income_calculator_initial_invest_total));
		assertEquals(FenriVelCommon.getDF2DotString(income / 10000), text(result, R.id.income_calculator_total_income));
		assertEquals(FenriVelCommon.getDF2DotString(income / 25 / 10000), text(result, R.id.income_calculator_average_income));
		assertEquals(FenriVelCommon.getDF2DotString(rate * 100), text(result, R.id.income_calculator_income_rate));
		assertEquals(FenriVelCommon.getDF2DotString(1 / rate), text(result, R.id.income_calculator_payback_period_before_tax));
		assertEquals(FenriVelCommon.getDF2DotString(rateAfterTax * 100), text(result, R.id.income_calculator_income_rate_after_tax));
		assertEquals(FenriVelCommon.getDF2DotString(1 / rateAfterTax), text(result, R.id.income_calculator_payback_period_after_tax));
	}

	@Test
	public void aStoredFactorServesUntilItIsStale() {
		SQLiteDatabase w = db.getWritableDatabase();
		// The row holds ids 1, 5, 501 and 50101 with a factor of 1000 and today's date, so the
		// calculator should use it without asking the server.
		w.execSQL("insert into generating values (1, 5, 501, 50101, ?, ?)", new Object[] {1000, today()});
		ActivityHome home = discovery();
		App.click(home.getWindow().getDecorView(), R.id.discoverypage_calculator_rl);
		// The activity is built by hand from the started intent so that it can be paused, stopped
		// and destroyed before the next one opens.
		ActivityController<ActivityIncomeCalculator> first =
				Robolectric.buildActivity(ActivityIncomeCalculator.class, shadowOf(home).getNextStartedActivity()).setup();
		Activity calc = first.get();
		Wait.until(() -> loaded(calc));
		enter(calc, R.id.income_calculator_capacity, "10");
		// 10 kW × the stored factor of 1000 gives 10000.0.
		assertEquals("10000.0", text(calc, R.id.income_calculator_capacity_num));
		App.click(calc.getWindow().getDecorView(), R.id.income_calculator_back);
		first.pause().stop().destroy();

		// A year old: read again from the server (4.21 kWh/m² a day at 鹿泉) and kept in its place.
		w.execSQL("update generating set date = ?", new Object[] {LocalDate.now().minusYears(1).format(DateTimeFormatter.BASIC_ISO_DATE)});
		// The one-year-old date makes the row stale, so the factor is fetched again.
		Activity again = calculator(home);
		Wait.until(() -> loaded(again));
		enter(again, R.id.income_calculator_capacity, "10");
		double factor = 4.21 * 365 * IncomeCalculatorUtil.getmCorrectionFactor();
		assertEquals(Double.toString(FenriVelCommon.getDF2Dot(10 * factor)), text(again, R.id.income_calculator_capacity_num));
		// SQLite hands a real back as text with six digits.
		assertEquals(factor, Double.parseDouble(stored("50101")), 0.01);
		try (Cursor c = w.rawQuery("select date from generating", null)) {
			// Exactly one row remains and its date is now today, so the stale row was replaced in
			// place and not duplicated.
			assertEquals(1, c.getCount());
			c.moveToNext();
			assertEquals(today(), c.getString(0));
		}
	}

	@Test
	public void calculatingWhileTheLocalDataLoadsOnlyAsksToWait() {
		ActivityHome home = discovery();
		Activity calc;
		// Holding the server's monitor blocks its replies, so the calculator cannot finish loading
		// inside this block.
		synchronized (app.server) {
			// The server answers nothing until the block ends.
			calc = calculator(home);
			// The default place is selected when no preferences are stored.
			assertEquals("河北省 石家庄市 鹿泉区", place(calc));
			App.click(calc.getWindow().getDecorView(), R.id.activity_income_calculator_calculate);
			// Calculating before loading ends only shows the wait toast and starts no activity.
			assertEquals(context.getString(R.string.income_calculator_loading_wait), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(calc).getNextStartedActivity());
		}
		// A final copy is needed so the lambda can read the activity.
		Activity loadedCalc = calc;
		Wait.until(() -> loaded(loadedCalc));
		App.click(calc.getWindow().getDecorView(), R.id.activity_income_calculator_calculate);
		assertEquals(ActivityIncomeCalculatorResult.class.getName(), shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anInvestmentThatDoesNotPayBackShowsTheLoss() {
		Activity calc = calculator(discovery());
		Wait.until(() -> loaded(calc));
		enter(calc, R.id.income_calculator_capacity, "10");
		enter(calc, R.id.income_calculator_initial_invest_cost_num, "80000");
		App.click(calc.getWindow().getDecorView(), R.id.activity_income_calculator_calculate);
		Activity result = App.follow(calc);
		// 80000 per kW over 10 kW is 800000 元, which is shown as 80.0 in the same units as the 8.0
		// above.
		assertEquals("80.0", text(result, R.id.income_calculator_initial_invest_total));
		String loss = context.getString(R.string.income_calculator_investloss);
		// When the investment does not pay back, the payback value is hidden and its unit label,
		// along with the rate's, shows the loss text.
		assertEquals(View.GONE, result.findViewById(R.id.income_calculator_payback_period_after_tax).getVisibility());
		assertEquals(loss, text(result, R.id.income_calculator_payback_period_after_tax_unit));
		assertEquals(loss, text(result, R.id.income_calculator_income_rate_unit));

		// Nothing entered counts as nothing: no income, rates of 0/0, shown as a loss.
		enter(calc, R.id.income_calculator_capacity, "");
		enter(calc, R.id.income_calculator_loan_ratio_num, "");
		App.click(calc.getWindow().getDecorView(), R.id.activity_income_calculator_calculate);
		Activity empty = App.follow(calc);
		// With empty fields the total income is 0.00, and the 0/0 rates still show as a loss.
		assertEquals("0.00", text(empty, R.id.income_calculator_total_income));
		assertEquals(loss, text(empty, R.id.income_calculator_income_rate_unit));
	}
}
