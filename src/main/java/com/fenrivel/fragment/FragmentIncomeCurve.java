/*
 * Shows the income and generation comparison chart for either all of a user's stations or a single
 * station, under a title and subtitle. When the view is created, it notifies the created listener
 * and fills the titles from incomeType and the search type held by ActivityIncome. It then builds
 * the chart from the static ActivityIncome.retIncomeList. Later, the host calls reInitCurve, which
 * redraws the titles and hides the chart, and then refreshCurve with the new list, which shows the
 * chart again and hands it the data. setIncomeType must be called before the view is created, or
 * the titles are left unchanged.
 */
package com.fenrivel.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityIncome;
import com.fenrivel.chart.IncomeChartView;
import com.fenrivel.entity.IncomeEntity;
import com.fenrivel.util.FenriVelApp;

import java.util.ArrayList;

public class FragmentIncomeCurve extends Fragment {
	private static String TAG = FragmentIncomeCurve.class
			.getSimpleName();
	private IncomeChartView mIncomeChartView;
	private LinearLayout mChartLayout;
	private TextView mChartTitle;
	private TextView mChartSubTitle;
	/**
	 * Chooses the title source in initTitle: 1 means all stations of the current user and 2 means
	 * one station. The default -1 matches neither, so no title or subtitle is written.
	 */
	private int incomeType = -1;// 1用户 2厂站
	/**
	 * This and the two user fields are stored only for the host to read back through the getters;
	 * nothing in this class uses them.
	 */
	private int mCurSubstId = -1;
	private int mCurPUserType = -1;// 在用户列表时使用
	private int mCurPUserId = -1;// 在用户列表时使用

	// 回调
	private FragmentViewCreatedListener mViewCreateListener = null;
	private FragmentViewAttachedListener mViewAttachListener = null;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 初始化View的事件，以及其他初始化操作
		if (mViewCreateListener != null) {
			mViewCreateListener.onViewCreated();
		}
		initTitle();
		mChartLayout = (LinearLayout) getView().findViewById(
				R.id.fragment_incomelist_curvechartlayout);

		showCurve((ArrayList<IncomeEntity>) ActivityIncome.retIncomeList);
	}

	private void initTitle() {
		// The title views are looked up through the activity rather than this fragment's view, so
		// they are found anywhere in the activity's window.
		mChartTitle = (TextView) getActivity().findViewById(
				R.id.fragment_incomelist_curvetitle);
		mChartSubTitle = (TextView) getActivity().findViewById(
				R.id.fragment_incomelist_curvesubtitle);
		int searchType = incomeType;
		String strTitleMoth = "近12个月收益&发电量对比分析";
		String strTitleYear = "近10年收益&发电量对比分析";
		String strTitleDay = "近30天收益&发电量对比分析";
		if (searchType == 2) {
			mChartTitle.setText(FenriVelApp.getCurSubstName());
			int retCurSearchType = ActivityIncome.getmIncomeSearchType();
			String subTitleStr = "";
			// Search type 0 gives the last-30-days subtitle, 1 the last-12-months subtitle and 2
			// the last-10-years subtitle; any other value sets an empty subtitle.
			switch (retCurSearchType) {
			case 2:
				subTitleStr = strTitleYear;
				break;
			case 1:
				subTitleStr = strTitleMoth;
				break;
			case 0:
				subTitleStr = strTitleDay;
				break;
			default:
				break;
			}
			mChartSubTitle.setText(subTitleStr);
		} else if (searchType == 1) {
			mChartTitle.setText("当前用户所有电站");
			int retCurSearchType = ActivityIncome.getmIncomeSearchType();
			String subTitleStr = "";
			switch (retCurSearchType) {
			case 2:
				subTitleStr = strTitleYear;
				break;
			case 1:
				subTitleStr = strTitleMoth;
				break;
			case 0:
				subTitleStr = strTitleDay;
				break;
			default:
				break;
			}
			mChartSubTitle.setText(subTitleStr);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Showing the fragment again fires the attached listener; hiding it fires nothing.
		super.onHiddenChanged(hidden);
		// 如果不隐藏，则回调attach操作
		if (hidden == false) {
			if (mViewAttachListener != null) {
				mViewAttachListener.onViewAttached();
			}
		}
	}

	/**
	 * 创建Fragment中的View视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_incomecurve, container, false);
	}

	/**
	 * Each call builds a new chart view from the list and adds it to mChartLayout, filling the
	 * layout; mIncomeChartView keeps only the latest one, which reInitCurve and refreshCurve act
	 * on. A null list adds nothing and leaves mIncomeChartView as it was.
	 */
	public void showCurve(ArrayList<IncomeEntity> list) {
		if (list == null) {
			return;
		}
		mIncomeChartView = new IncomeChartView(list, getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mChartLayout.addView(mIncomeChartView, lp);
	}

	/**
	 * Used while new data is loading: the titles are recomputed from the current incomeType and
	 * search type, and the chart stays hidden until refreshCurve shows it.
	 */
	public void reInitCurve() {
		initTitle();
		if (mIncomeChartView != null) {
			mIncomeChartView.setVisibility(View.GONE);
		}
	}

	public void refreshCurve(ArrayList<IncomeEntity> list) {
		// No chart exists if showCurve was never given a non-null list, for example when
		// ActivityIncome.retIncomeList was null at view creation; the new list is then dropped.
		if (mIncomeChartView == null) {
			return;
		}
		mIncomeChartView.setVisibility(View.VISIBLE);
		mIncomeChartView.freshView(list);

	}

	// 创建该Fragment的接口实例
	public void setCreatedListener(FragmentViewCreatedListener listener) {
		mViewCreateListener = listener;
	}

	// 为该Fragment添加回调接口
	public void setAttachedListener(FragmentViewAttachedListener listener) {
		mViewAttachListener = listener;
	}

	public int getIncomeType() {
		return incomeType;
	}

	public void setIncomeType(int incomeType) {
		this.incomeType = incomeType;
	}

	public int getmCurSubstId() {
		return mCurSubstId;
	}

	public void setmCurSubstId(int mCurSubstId) {
		this.mCurSubstId = mCurSubstId;
	}

	public int getmCurPUserType() {
		return mCurPUserType;
	}

	public void setmCurPUserType(int mCurPUserType) {
		this.mCurPUserType = mCurPUserType;
	}

	public int getmCurPUserId() {
		return mCurPUserId;
	}

	public void setmCurPUserId(int mCurPUserId) {
		this.mCurPUserId = mCurPUserId;
	}
}
