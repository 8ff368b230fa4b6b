/*
 * Shows the result of an income calculation passed as a serializable IncomeCalculatorChartEntity
 * under the "CalculateResult" extra. onCreate fills text fields from it in initView, choosing
 * between showing return figures and a loss notice, then initChart builds an income chart and a
 * payback chart from the same entity and adds each to its container.
 */
package com.fenrivel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.chart.IncomeCalculatorIncomeChartView;
import com.fenrivel.chart.IncomeCalculatorPaybackChartView;
import com.fenrivel.entity.IncomeCalculatorChartEntity;

public class ActivityIncomeCalculatorResult extends KEBaseActivity implements View.OnClickListener{
	
	private IncomeCalculatorIncomeChartView mChartIncomeView;
	private IncomeCalculatorPaybackChartView mChartPaybackView;
	
	private LinearLayout mLinearIncomechart;
	private LinearLayout mLinearPaybackchart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_income_calculator_result);
	    
	    // The intent must carry extras with this key; a missing entity makes initView fail on its
	    // first field access.
	    IncomeCalculatorChartEntity incomeCalculatorChartEntity = (IncomeCalculatorChartEntity) this.getIntent().getExtras().getSerializable("CalculateResult");

	    initView(incomeCalculatorChartEntity);
	    initChart(incomeCalculatorChartEntity);
	}
	
	private void initView(IncomeCalculatorChartEntity incomeCalculatorChartEntity){
		
		RelativeLayout back = (RelativeLayout) this.findViewById(R.id.income_calculator_result_back);
		back.setOnClickListener(this);
		
		mLinearIncomechart = (LinearLayout) this.findViewById(R.id.income_calculator_result_income_chart);
		mLinearPaybackchart = (LinearLayout) this.findViewById(R.id.income_calculator_result_payback_period_chart);
		
		// setTextView ignores null or empty values, leaving the layout's own text in place.
		setTextView((TextView) this.findViewById(R.id.income_calculator_initial_invest_total), incomeCalculatorChartEntity.initialTotalInvest);
		// The years value gets the total-income label appended, e.g. "20" followed by that string.
		setTextView((TextView) this.findViewById(R.id.income_calculator_result_years), incomeCalculatorChartEntity.years + getResources()
																						.getString(R.string.income_calculator_result_total_income));
		setTextView((TextView) this.findViewById(R.id.income_calculator_total_income), incomeCalculatorChartEntity.totalIncome);
		setTextView((TextView) this.findViewById(R.id.income_calculator_average_income), incomeCalculatorChartEntity.averageIncome);

		// Return figures show only when the period outlasts the after-tax payback and total income
		// beats the investment: years "20", payback "8.5", income "150", investment "100" passes,
		// while payback "25" goes to the loss branch. Each string goes through Double.parseDouble,
		// which throws on null or non-numeric text.
		if(Double.parseDouble(incomeCalculatorChartEntity.years) > Double.parseDouble(incomeCalculatorChartEntity.payBackPeriodAfterTax) && 
			Double.parseDouble(incomeCalculatorChartEntity.totalIncome) > Double.parseDouble(incomeCalculatorChartEntity.initialTotalInvest)){
			setTextView((TextView) this.findViewById(R.id.income_calculator_income_rate), incomeCalculatorChartEntity.incomeRate);
			setTextView((TextView) this.findViewById(R.id.income_calculator_income_rate_before_tax), incomeCalculatorChartEntity.incomeRateBeforeTax);
			setTextView((TextView) this.findViewById(R.id.income_calculator_payback_period_before_tax), incomeCalculatorChartEntity.payBackPeriodBeforeTax);
			setTextView((TextView) this.findViewById(R.id.income_calculator_income_rate_after_tax), incomeCalculatorChartEntity.incomeRateAfterTax);
			setTextView((TextView) this.findViewById(R.id.income_calculator_payback_period_after_tax), incomeCalculatorChartEntity.payBackPeriodAfterTax);
			
		} else{
			((TextView)this.findViewById(R.id.income_calculator_income_rate)).setVisibility(View.GONE);
			// In the loss case each value view is hidden and its unit label shows the
			// investment-loss text instead.
			setTextView((TextView) this.findViewById(R.id.income_calculator_income_rate_unit), 
					getResources().getString(R.string.income_calculator_investloss));

			((TextView)this.findViewById(R.id.income_calculator_income_rate_before_tax)).setVisibility(View.GONE);
			setTextView((TextView) this.findViewById(R.id.income_calculator_income_rate_before_unit), 
					getResources().getString(R.string.income_calculator_investloss));
			
			((TextView)this.findViewById(R.id.income_calculator_payback_period_before_tax)).setVisibility(View.GONE);
			setTextView((TextView) this.findViewById(R.id.income_calculator_payback_period_before_tax_unit), 
					getResources().getString(R.string.income_calculator_investloss));
			
			((TextView)this.findViewById(R.id.income_calculator_income_rate_after_tax)).setVisibility(View.GONE);
			setTextView((TextView) this.findViewById(R.id.income_calculator_income_rate_after_tax_unit), 
					getResources().getString(R.string.income_calculator_investloss));
			
			((TextView)this.findViewById(R.id.income_calculator_payback_period_after_tax)).setVisibility(View.GONE);
			setTextView((TextView) this.findViewById(R.id.income_calculator_payback_period_after_tax_unit), 
					getResources().getString(R.string.income_calculator_investloss));
		}
		
	}
	
	/**
	 * Leaves the view unchanged when text is null or empty, so callers need no checks of their
	 * own.
	 */
	private void setTextView(TextView view, String text){
		if (text != null && !TextUtils.isEmpty(text)) {
			view.setText(text);
		}
	}
	
	/**
	 * Both chart views get the full entity and fill their layout containers in both directions.
	 */
	private void initChart(IncomeCalculatorChartEntity incomeCalculatorChartEntity){
		
		mChartIncomeView = new IncomeCalculatorIncomeChartView(this, incomeCalculatorChartEntity);
		LinearLayout.LayoutParams incomeparms = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.FILL_PARENT, 
												LinearLayout.LayoutParams.FILL_PARENT);
		mLinearIncomechart.addView(mChartIncomeView, incomeparms);
		
		mChartPaybackView = new IncomeCalculatorPaybackChartView(this, incomeCalculatorChartEntity);
		LinearLayout.LayoutParams paybackparms = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.FILL_PARENT, 
												LinearLayout.LayoutParams.FILL_PARENT);
		mLinearPaybackchart.addView(mChartPaybackView, paybackparms);
	}

	@Override
	public void onClick(View view){
		switch (view.getId()) {
			case R.id.income_calculator_result_back:
				finish();
				break;
	
			default:
				break;
		}
	}
}
