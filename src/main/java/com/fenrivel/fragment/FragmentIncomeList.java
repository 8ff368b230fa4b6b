/*
 * Lists income records, one row per date with generated energy and money, and opens
 * ActivityIncomeDetail for the tapped row. onViewCreated builds the adapter and fills it from the
 * static ActivityIncome.retIncomeList. After that, the host drives the list through
 * showLoadingView, clearListView and freshListView. The identifying fields set by the host are
 * read only when a row is tapped, to choose which extras the detail screen receives. The attached
 * listener fires on attach and again whenever the fragment is shown.
 */
package com.fenrivel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityIncome;
import com.fenrivel.activity.ActivityIncomeDetail;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.IncomeEntity;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;
import java.util.LinkedList;

public class FragmentIncomeList extends Fragment implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	private static String TAG = FragmentIncomeList.class.getSimpleName();

	private ListView mListView;
	private View loadingView;
	private IncomeListAdapter mAdapter;

	/**
	 * In onItemClick, 1 selects the user extras and 2 the station extras; any other value,
	 * including the default -1, starts the detail screen with an empty bundle.
	 */
	private int incomeType = -1;// 1用户 2厂站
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
		loadingView = getView().findViewById(R.id.fragment_incomelist_loading);
		// mAdapter stays null until this point, so clearListView and freshListView do nothing
		// before the view exists; the first rows come from ActivityIncome.retIncomeList instead.
		mAdapter = new IncomeListAdapter(getActivity());
		mListView = (ListView) getView().findViewById(
				R.id.fragment_incomelist_list);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		freshListView((ArrayList<IncomeEntity>) ActivityIncome.retIncomeList);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fires only if setAttachedListener was called before the fragment is attached; after
		// that, onHiddenChanged repeats the call each time the fragment becomes visible.
		if (mViewAttachListener != null) {
			mViewAttachListener.onViewAttached();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 如果不隐藏，则回调attach操作
		if (hidden == false) {
			if (mViewAttachListener != null) {
				mViewAttachListener.onViewAttached();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 创建Fragment中的View视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_incomelist, container, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter's own list, which freshListView fills in the same order
		// as the IncomeEntity list it was given.
		LinkedList<Object> cunrList = mAdapter.getList();
		if (cunrList == null) {
			return;
		}
		IncomeEntity retEntity = (IncomeEntity) cunrList.get(position);
		// The search type is read from ActivityIncome at tap time rather than stored with the
		// rows.
		int retCurSearchType = ActivityIncome.getmIncomeSearchType();
		if (retEntity == null) {
			return;
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		// Both branches pass incomeType, the row date as selDate and the search type. The station
		// branch adds substId, and the user branch adds pUserType and pUserId. For example,
		// incomeType 2 with substId 7 sends incomeType=2, substId=7, selDate and incomeSearchType.
		if (incomeType == 2) {
			bundle.putInt("incomeType", incomeType);
			bundle.putInt("substId", mCurSubstId);
			bundle.putString("selDate", retEntity.getDate());
			bundle.putInt("incomeSearchType", retCurSearchType);
		} else if (incomeType == 1) {
			bundle.putInt("incomeType", incomeType);
			bundle.putInt("pUserType", mCurPUserType);
			bundle.putInt("pUserId", mCurPUserId);
			bundle.putString("selDate", retEntity.getDate());
			bundle.putInt("incomeSearchType", retCurSearchType);
		}
		intent.putExtras(bundle);
		intent.setClass(getActivity(), ActivityIncomeDetail.class);
		startActivity(intent);
	}

	// 创建该Fragment的接口实例
	public void setCreatedListener(FragmentViewCreatedListener listener) {
		mViewCreateListener = listener;
	}

	// 为该Fragment添加回调接口
	public void setAttachedListener(FragmentViewAttachedListener listener) {
		mViewAttachListener = listener;
	}

	/**
	 * 收益列表的Adapter
	 */
	public class IncomeListAdapter extends KEBaseLinkedListAdapter {
		@SuppressWarnings("unused")
		private Context context;
		private LayoutInflater layoutInflater;

		// Private Class View Holder
		class ViewHold {
			public ImageView incomeImage;
			public TextView dateView;
			public TextView energyNameView;
			public TextView energyValView;
			public TextView energyUnitView;
			public TextView moneyNameView;
			public TextView moneyValView;
			public TextView moneyUnitView;
			public TextView incomemoreView;
			public ImageView incomeMoreImage;
		}

		/**
		 * The system LayoutInflater obtained from this context inflates every row in getView.
		 */
		public IncomeListAdapter(Context context) {
			this.context = context;
			this.layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Rows are recycled. A fresh row is inflated and its child views are cached in a ViewHold
		 * stored as the view's tag; a reused convertView returns its cached holder, so the lookups
		 * run once per row view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold = null;
			if (convertView == null) {
				viewHold = new ViewHold();

				// 创建一个新的布局
				convertView = layoutInflater.inflate(
						R.layout.listview_incomeitem, null);
				// 获取控件的句柄
				viewHold.incomeImage = (ImageView) convertView
						.findViewById(R.id.income_icon);
				viewHold.dateView = (TextView) convertView
						.findViewById(R.id.income_list_item_date);
				viewHold.energyNameView = (TextView) convertView
						.findViewById(R.id.income_list_item_energy_name);
				viewHold.energyValView = (TextView) convertView
						.findViewById(R.id.income_list_item_energy_val);
				viewHold.energyUnitView = (TextView) convertView
						.findViewById(R.id.income_list_item_energy_unit);
				viewHold.moneyNameView = (TextView) convertView
						.findViewById(R.id.income_list_item_money_name);
				viewHold.moneyValView = (TextView) convertView
						.findViewById(R.id.income_list_item_money_val);
				viewHold.moneyUnitView = (TextView) convertView
						.findViewById(R.id.income_list_item_money_unit);
				viewHold.incomemoreView = (TextView) convertView
						.findViewById(R.id.income_list_item_more);
				viewHold.incomeMoreImage = (ImageView) convertView
						.findViewById(R.id.income_list_item_more_icon);
				// 绑定viewHold对象
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}

			// 赋值
			IncomeEntity retEntity = (IncomeEntity) getItem(position);
			// Only the date, energy and money values are written; the name, unit and more views
			// keep their layout content. Energy and money go through Double.valueOf and are then
			// formatted by FenriVelCommon.formatNumber.
			viewHold.dateView.setText(retEntity.getDate());
			viewHold.energyValView.setText(FenriVelCommon
					.formatNumber(Double.valueOf(retEntity.getGenEnergy())));
			viewHold.moneyValView.setText(FenriVelCommon
					.formatNumber(Double.valueOf(retEntity.getMoney())));
			return convertView;
		}
	}

	/**
	 * 清空ListView
	 */
	public void clearListView() {
		if (mAdapter == null) {
			return;
		}
		mAdapter.removeAll();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 刷新ListView
	 */
	public void freshListView(ArrayList<IncomeEntity> list) {
		// Replaces the whole content: old rows are removed, the list is copied in order and the
		// list view is redrawn once. A null list, or a view not yet created, leaves the rows as
		// they were.
		if (list == null) {
			return;
		}

		if (mAdapter == null) {
			return;
		}
		mAdapter.removeAll();
		for (int i = 0; i < list.size(); i++) {
			mAdapter.addObject(list.get(i));
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * true empties the list and shows the loading view without hiding the list; false hides the
	 * loading view and makes the list visible. Does nothing before onViewCreated has found the
	 * loading view.
	 */
	public void showLoadingView(boolean isShow) {
		if (loadingView == null) {
			return;
		}
		if (isShow) {
			clearListView();
			loadingView.setVisibility(View.VISIBLE);
			
		} else {
			loadingView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The empty bodies satisfy AbsListView.OnScrollListener, which is registered in onViewCreated;
	 * scrolling has no effect.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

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
