package com.fenrivel.util;

import android.text.TextUtils;

import java.util.Calendar;

public class IncomeCalculatorUtil {

	// flag that showing useful time of subsidy, approximation year
	private static int mSubsidyEndYear = 2033;
	// correction factor of selling electricity to calculate effect month incomes
	private static double mCorrectionFactor = 0.9;

	private IncomeCalculatorUtil() {

	}

	public static int getSubsidyYears() {
		Calendar rightNow = Calendar.getInstance();
		int subsidyYears = mSubsidyEndYear
				- rightNow.get(Calendar.YEAR);
		if (subsidyYears < 0) {
			subsidyYears = 0;
		}

		// if more then 20 years, let subsidyYears = 20
		if (subsidyYears > 20) {
			subsidyYears = 20;
		}
		return subsidyYears;
	}

	/**
	 * Calculate two parameters multiplicate
	 * 
	 * @param num1
	 * @param num2
	 * @return double
	 */
	public static double calculateTwoMultiplicate(String num1,
			String num2) {
		double product = 0;

		if (!TextUtils.isEmpty(num1) && !TextUtils.isEmpty(num2)) {
			product = Double.parseDouble(num1)
					* Double.parseDouble(num2);
		}
		return product;
	}

	/**
	 * Calculate three parameters multiplicate
	 * 
	 * @param num1
	 * @param num2
	 * @param num3
	 * @return double
	 */
	public static double calculateTreeMultiplicate(String num1,
			String num2, String num3) {
		double product = 0;

		if (!TextUtils.isEmpty(num1) && !TextUtils.isEmpty(num2)
				&& !TextUtils.isEmpty(num3)) {
			product = Double.parseDouble(num1)
					* Double.parseDouble(num2)
					* Double.parseDouble(num3);
		}

		return product;
	}

	/**
	 * Calculate payBack Loan
	 * 
	 * @param realCapitalLoan
	 * @param rateCaptialLoan
	 * @param termsLoan
	 * @return payBackLoanCapital
	 */
	public static double payBackLoan(String realCapitalLoan,
			String rateCaptialLoan, String termsLoan) {
		double payMonthCapital = 0;
		double payCapital;
		double rateCaptial = 0;
		double realTotalCapitalLoan = 0;
		int termsCaptial = 0;

		if (!TextUtils.isEmpty(realCapitalLoan)) {
			realTotalCapitalLoan = Double
					.parseDouble(realCapitalLoan);
		}

		if (!TextUtils.isEmpty(rateCaptialLoan)) {
			rateCaptial = (Double.parseDouble(rateCaptialLoan) / 100);
		}

		if (!TextUtils.isEmpty(termsLoan)) {
			termsCaptial = Integer.parseInt(termsLoan);
		}

		payCapital = (realTotalCapitalLoan / termsCaptial);

		for (int i = 0; i < termsCaptial; i++) {
			double payCapitalArr = payCapital * i;
			if (i == 0) {
				payMonthCapital = realTotalCapitalLoan
						* rateCaptial;
			} else {
				payMonthCapital += (realTotalCapitalLoan - payCapitalArr)
						* rateCaptial;
			}
		}
		payMonthCapital += realTotalCapitalLoan;

		return payMonthCapital;
	}

	/**
	 * calculate real capacity in years according to power decay ratio
	 * 
	 * @param directCapacity
	 * @param duoYears
	 * @param decayRatio
	 * @return real capacity in years
	 */
	public static double calculateYearsElectricity(
			String directCapacity, String duoYears,
			String decayRatio) {

		double yearsRealCapacity = 0;
		if (!TextUtils.isEmpty(directCapacity)
				&& !TextUtils.isEmpty(duoYears)
				&& !TextUtils.isEmpty(decayRatio)) {
			double dailyRatio = 1 - Double
					.parseDouble(decayRatio) / 100;
			yearsRealCapacity = Double
					.parseDouble(directCapacity) * obtainTotalWeight(dailyRatio,
					Integer.parseInt(duoYears));
		}

		return yearsRealCapacity;
	}

	/**
	 * according to supply years count, calculate total decaying weight sum of
	 * power decay weight
	 * 
	 * @param decayRatio
	 * @param duoYears
	 * @return total decaying weight sum of power decay weight in duo-years
	 */
	public static double obtainTotalWeight(double decayRatio,
			int duoYears) {
		double decaySum = 0;
		for (int i = 0; i < duoYears; i++) {
			if (i == 0) {
				decaySum = 1;
			} else {
				decaySum += Math.pow(decayRatio, i);
			}
		}
		return decaySum;
	}

	/**
	 * @return the mCorrectionFactor
	 */
	public static double getmCorrectionFactor() {
		return mCorrectionFactor;
	}

	/**
	 * @param mCorrectionFactor
	 *            the mCorrectionFactor to set
	 */
	public static void setmCorrectionFactor(double mCorrectionFactor) {
		IncomeCalculatorUtil.mCorrectionFactor = mCorrectionFactor;
	}

	/**
	 * @param mTaxRateBusiness
	 * @param mBusinessTaxLevy
	 * @return business tax
	 */
	public static double calculateBusinessTax(
			double mTaxRateBusiness, double mBusinessTaxLevy) {
		double mBusinessTax = mBusinessTaxLevy * mTaxRateBusiness;
		return mBusinessTax;
	}

	/**
	 * @param mTaxRateFinance
	 * @param mBusinessTaxLevy
	 * @param mTaxDeducation
	 * @param mTaxAllowance
	 * @return finance tax
	 */
	public static double calculateIncomeTax(double mTaxRateFinance,
			double mBusinessTaxLevy, double mTaxDeducation,
			double mTaxAllowance) {
		return (mTaxAllowance - mBusinessTaxLevy - mTaxDeducation)
				* mTaxRateFinance;
	}

	/**
	 * @param percentVAT
	 * @param moneySumOfEleSale
	 * @return VAT
	 */
	public static double calculateVAT(double percentVAT,
			double moneySumOfEleSale) {
		double moneyVAT = moneySumOfEleSale * percentVAT;
		return moneyVAT;
	}

}
