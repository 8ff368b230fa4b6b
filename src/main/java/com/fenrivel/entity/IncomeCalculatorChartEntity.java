/*
 * Serializable result of an income calculation with public fields. Summary figures such as rates,
 * payback periods and totals are held as text. Before-tax and after-tax rates and payback times
 * for the theory, average and best cases are held as doubles.
 */
package com.fenrivel.entity;

import java.io.Serializable;

public class IncomeCalculatorChartEntity implements Serializable{
   
	/**
	 * 收益计算
	 */
	private static final long serialVersionUID = -7250799850099615369L;
    public String incomeRate;
    public String payBackPeriodBeforeTax;
    public String incomeRateBeforeTax;
    public String payBackPeriodAfterTax;
    public String incomeRateAfterTax;
    public String averageIncome;
    public String totalIncome;
    
    public String years;
    public String initialTotalInvest;
    
    /**
     * These doubles read 0.0 until set, while the text fields start null.
     */
    public double incomeRateTheoryBeforeTax;
    public double incomeRateActualAverageBeforeTax;
    public double incomeRateActualHighestBeforeTax;
    public double incomeRateTheory;
    public double incomeRateActualAverage;
    public double incomeRateActualHighest;
    public double payBackTheory;
    public double payBackActualAverage;
    public double payBackActualShortest;
}
