/*
 * Pins down the arithmetic in IncomeCalculatorUtil that the calculator screen uses. Loans are
 * repaid in equal principal parts with interest on the remaining balance. Yearly generation drops
 * by a fixed percentage each year after the first. Empty input strings give 0. The subsidy-year
 * count is checked against the current year.
 */
package com.fenrivel.income;

import static org.junit.Assert.assertEquals;

import com.fenrivel.util.IncomeCalculatorUtil;

import java.time.Year;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of IncomeCalculatorUtil that the calculator's results rest on. */
@RunWith(RobolectricTestRunner.class)
public class IncomeCalculatorRulesTest {

	@Test
	public void aLoanIsPaidBackInEqualPartsWithInterestOnWhatIsStillOwed() {
		// 100000 over 10 years at 5 %: interest on 100000, 90000, ... 10000.
		assertEquals(100000 + 0.05 * (100000 + 90000 + 80000 + 70000 + 60000 + 50000 + 40000 + 30000 + 20000 + 10000),
				IncomeCalculatorUtil.payBackLoan("100000", "5", "10"), 1e-6);
		// An empty principal gives 0 instead of failing to parse.
		assertEquals(0, IncomeCalculatorUtil.payBackLoan("", "5", "10"), 0);
	}

	@Test
	public void theYearsAddUpTheFirstYearsGenerationLessItsYearlyLoss() {
		// A 1 % loss compounds: 1000, then 1000 × 0.99 = 990, then 990 × 0.99 = 980.1.
		assertEquals(1000 + 990 + 980.1, IncomeCalculatorUtil.calculateYearsElectricity("1000", "3", "1"), 1e-6);
		// One year is the first year's generation alone, and an empty year count gives 0.
		assertEquals(1000, IncomeCalculatorUtil.calculateYearsElectricity("1000", "1", "1"), 0);
		assertEquals(0, IncomeCalculatorUtil.calculateYearsElectricity("1000", "", "1"), 0);
		// The national subsidy runs to 2033, 20 years at most.
		assertEquals(Math.max(0, Math.min(20, 2033 - Year.now().getValue())), IncomeCalculatorUtil.getSubsidyYears());
	}
}
