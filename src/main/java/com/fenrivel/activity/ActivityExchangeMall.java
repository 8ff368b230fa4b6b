/*
 * Shows gift categories as tabs and a paged grid of the gifts in the selected tab. onCreate builds
 * the views, then initClassificationList fetches the categories, puts a fixed first entry with id
 * "0" in front, and initCategoryView turns them into tabs named by category id. Selecting a tab
 * goes through setTabChanged, which resets paging and calls loadGiftList for page 1; further pages
 * are requested when the grid is scrolled to its last item. mPageNo and mGridLoadFlag are the
 * shared paging state: they are changed by the scroll listener, by setTabChanged and by each
 * reply. Tapping a gift opens ActivityExchangeGiftDetails with its id as "GiftID".
 */
package com.fenrivel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.GiftCategoryEntity;
import com.fenrivel.entity.GiftEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.util.GiftActivitiesManager;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;
import java.util.List;

public class ActivityExchangeMall extends KEBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageLoader mImgLoader;

	private LinearLayout loadingLayout, failedLayout;

	private MyGridViewAdapter mGridViewAdapter;
	private TabHost mTabHost;
	private GridView mGridView;
	/**
	 * Next page to request, starting at 1; it advances only after a non-empty page has been shown.
	 */
	private int mPageNo = 1;
	/**
	 * Sent with every request as the page size, as a string.
	 */
	private int mPageSize = 6;
	/**
	 * Gates scroll-triggered loads: cleared when one starts, set true after a non-empty page, and
	 * left false after an empty reply, so scrolling stops asking once a category runs out;
	 * setTabChanged sets it true again.
	 */
	private boolean mGridLoadFlag = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_mall);
		GiftActivitiesManager.push(this);

		initView();

		initClassificationList();
	}

	private void initView() {
		findViewById(R.id.activity_exchange_mall_back).setOnClickListener(this);
		loadingLayout = (LinearLayout) findViewById(R.id.activity_exchange_mall_loading);
		failedLayout = (LinearLayout) findViewById(R.id.activity_exchange_mall_loading_failed);

		mImgLoader = new ImageLoader();
		mImgLoader.setContext(this);
		mImgLoader.setRecycleWhenRemove(true);
		mImgLoader.setDefaultResId(R.drawable.defaultimage);

		mTabHost = (TabHost) findViewById(R.id.activity_exchange_mall_category_tabhost);
		// setup() is required before tabs can be added to a TabHost that is found by id.
		mTabHost.setup();

		mGridViewAdapter = new MyGridViewAdapter(this);
		mGridView = (GridView) findViewById(R.id.activity_exchange_mall_gift_gv);
		mGridView.setAdapter(mGridViewAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the last item visible, e.g. 6 items and last
				// visible position 5 == 6 - 1.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					if (mGridLoadFlag) {
						mGridLoadFlag = false;
						// If loadGiftList returns early for lack of network, the flag stays false
						// until the next tab change.
						loadGiftList(mTabHost.getCurrentTabTag());
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_exchange_mall_back:
			GiftActivitiesManager.pop(this);
			break;
		}
	}

	/**
	 * Unlike the loading state, the failed state also sets the failure text and hides the failure
	 * image.
	 */
	public void showLoadingState(boolean isloading, boolean isfailed) {
		if (isfailed) {
			failedLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);

			TextView text = (TextView) failedLayout
					.findViewById(R.id.loading_failed_text);
			text.setText(getString(R.string.exchange_mall_loading_failde));

			View image = failedLayout
					.findViewById(R.id.loading_failed_img);
			image.setVisibility(View.GONE);
		} else {
			failedLayout.setVisibility(View.GONE);
			if (isloading) {
				loadingLayout.setVisibility(View.VISIBLE);
			} else {
				loadingLayout.setVisibility(View.GONE);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void initClassificationList() {
		// Without a network no categories are fetched, so no tabs are built and no gifts are
		// loaded.
		if (!FenriVelCommon.netWorkStatusCheck(this)) {
			return;
		}

		new AsyncTask<String, Void, String>() {
			protected void onPreExecute() {
				super.onPreExecute();

				showLoadingState(true, false);
			};

			@Override
			protected String doInBackground(String... arg0) {
				String json = "null";
				try {
					json = HttpClientHelper.loadMallClassificationList();
				} catch (Exception e) {
					// the failed state is shown in onPostExecute, on the UI thread
					e.printStackTrace();
				}

				return json;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (ActivityExchangeMall.this == null) {
					return;
				}

				if (result.equals("null") || result.equals("")) {
					showLoadingState(false, true);

					return;
				}

				if ((result == null) || TextUtils.isEmpty(result)
						|| result.equals("null")) {
					return;
				}

				try {
					List<GiftCategoryEntity> MallClassifList = new ArrayList<GiftCategoryEntity>();
					// Placed first, so it becomes tab index 0, the tab that is selected on start.
					GiftCategoryEntity all = new GiftCategoryEntity();
					all.categoryid = "0";
					all.name = "全部商品";
					MallClassifList.add(all);

					List<GiftCategoryEntity> list = JSON.parseArray(result,
							GiftCategoryEntity.class);
					// An empty category list counts as a failure, even though the fixed first
					// entry exists.
					if (list == null || list.size() <= 0) {
						showLoadingState(false, true);
						return;
					}
					for (int i = 0; i < list.size(); i++) {
						MallClassifList.add(list.get(i));
					}

					showLoadingState(false, false);

					initCategoryView(MallClassifList);
				} catch (Exception e) {
					System.out.println(e.getMessage());

					showLoadingState(false, true);
				}
			}
		}.execute();
	}

	protected void initCategoryView(List<GiftCategoryEntity> giftClassifList) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < giftClassifList.size(); i++) {
			View view = inflater.inflate(R.layout.mallitem_category, null);

			// The tab tag is the category id; getCurrentTabTag later gives the category for each
			// gift request.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(giftClassifList.get(i).categoryid);

			TextView tabText = (TextView) view
					.findViewById(R.id.mallitem_category_text);
			tabText.setText(giftClassifList.get(i).name);
			
			tabSpec.setIndicator(view);

			// Every tab shares the same content view holding the grid, so switching tabs only
			// reloads the grid's data.
			tabSpec.setContent(R.id.activity_exchange_mall_category_tabhost_ll);

			mTabHost.addTab(tabSpec);
		}

		TabWidget mTabWidget = mTabHost.getTabWidget();

		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			final int index = i;
			// Each indicator gets its own click listener so that a click both switches the tab and
			// runs setTabChanged; clicking the current tab again reloads page 1.
			mTabWidget.getChildAt(i).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mTabHost.setCurrentTab(index);
							setTabChanged(index);
						}
					});
		}

		mTabHost.setCurrentTab(0);
		// The first tab is selected and loaded explicitly once the tabs exist.
		setTabChanged(0);
	}

	/**
	 * Shows the underline of the chosen indicator, hides the others, then restarts paging for the
	 * current tab.
	 */
	protected void setTabChanged(int index) {

		TabWidget mTabWidget = mTabHost.getTabWidget();
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			RelativeLayout str = (RelativeLayout) mTabWidget.getChildAt(i)
					.findViewById(R.id.mallitem_category_text_tabline);
			if (i == index) {
				str.setVisibility(View.VISIBLE);
			} else {
				str.setVisibility(View.GONE);
			}
		}

		// 查询分类商品的信息
		mPageNo = 1;
		mGridLoadFlag = true;
		// The category comes from the current tab tag, which setCurrentTab has already updated.
		loadGiftList(mTabHost.getCurrentTabTag());
	}

	@SuppressWarnings("unchecked")
	private void loadGiftList(String categoryId) {
		if (!FenriVelCommon.netWorkStatusCheck(this)) {
			return;
		}

		// Copies of the category and page at call time, to compare with the fields when the reply
		// arrives; e.g. a page-2 request on tab "5" is dropped if the user has moved to tab "7".
		final String requestCategoryId = categoryId;
		final int requestPageNo = mPageNo;

		new AsyncTask<String, Void, String>() {
			protected void onPreExecute() {
				super.onPreExecute();
			};

			@Override
			protected String doInBackground(String... arg0) {
				String json = "null";
				try {
					// The arguments are category, page number and page size, in the order passed
					// to execute.
					json = HttpClientHelper.loadMallGiftList(arg0[0], arg0[1],
							arg0[2]);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return json;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (ActivityExchangeMall.this == null) {
					return;
				}

				// A result for another tab, or for a page that paging has since moved past, is dropped.
				if (!TextUtils.equals(requestCategoryId, mTabHost.getCurrentTabTag())
						|| requestPageNo != mPageNo) {
					return;
				}

				if (result.equals("null") || result.equals("")) {
					// An empty or failed reply stops further scroll loads and leaves the grid as
					// it is.
					mGridLoadFlag = false;

					return;
				}

				if ((result == null) || TextUtils.isEmpty(result)
						|| result.equals("null")) {
					return;
				}

				try {
					List<GiftEntity> list = JSON.parseArray(result,
							GiftEntity.class);
					if (list == null || list.size() <= 0) {
						mGridLoadFlag = false;
						// On page 1 the grid is cleared, so the previous category's gifts do not
						// stay on screen.
						if (requestPageNo == 1) {
							mGridViewAdapter.removeAll();
							mGridViewAdapter.notifyDataSetChanged();
						}
						return;
					}

					// mPageNo equals requestPageNo here because of the check above; page 1
					// replaces the items and later pages append.
					if (mPageNo == 1)
						initGridView((ArrayList) list);
					else
						addLastGridView((ArrayList) list);

					// After page 1 is shown mPageNo is 2, so the next scroll load asks for page 2.
					mPageNo++;

					mGridLoadFlag = true;
				} catch (Exception e) {
					// A parse failure leaves the page number unchanged and the flag as it was.
					System.out.println(e.getMessage());
				}
			}
		}.execute(categoryId, Integer.toString(mPageNo),
				Integer.toString(mPageSize));
	}

	/**
	 * Replaces every adapter item with the given list and then refreshes the grid.
	 */
	public void initGridView(ArrayList<GiftEntity> giftEntityList) {
		if (giftEntityList == null) {
			return;
		}
		if (mGridViewAdapter == null) {
			return;
		}

		mGridViewAdapter.removeAll();
		for (int i = 0; i < giftEntityList.size(); i++) {
			mGridViewAdapter.addObject(giftEntityList.get(i));
		}

		mGridViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends the given list after the current items and then refreshes the grid.
	 */
	public void addLastGridView(ArrayList<GiftEntity> giftEntityList) {
		if (giftEntityList == null) {
			return;
		}
		if (mGridViewAdapter == null) {
			return;
		}

		for (int i = 0; i < giftEntityList.size(); i++) {
			mGridViewAdapter.addObject(giftEntityList.get(i));
		}

		mGridViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid position indexes the adapter directly, so the item is the GiftEntity shown in
		// that cell.
		GiftEntity entity = (GiftEntity) mGridViewAdapter.getItem(position);

		Intent intent = new Intent();
		intent.putExtra("GiftID", entity.giftid);
		intent.setClass(ActivityExchangeMall.this,
				ActivityExchangeGiftDetails.class);
		startActivity(intent);
	}

	/**
	 * Grid adapter over the base linked-list adapter; each item is a GiftEntity.
	 */
	public class MyGridViewAdapter extends KEBaseLinkedListAdapter {
		private Context context;
		private LayoutInflater layoutInflater;

		public MyGridViewAdapter(Context context) {
			this.context = context;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			GiftEntity entity = (GiftEntity) getItem(position);
			ViewHold hold;

			// A new row is inflated only when there is no recycled view; otherwise its holder is
			// read back from the tag.
			if (convertView == null) {
				hold = new ViewHold();
				convertView = layoutInflater.inflate(
						R.layout.griditem_mallgift, null);

				hold.giftImage = (ImageView) convertView
						.findViewById(R.id.griditem_gift_img);
				hold.giftName = (TextView) convertView
						.findViewById(R.id.griditem_gift_name);
				hold.giftPrice = (TextView) convertView
						.findViewById(R.id.griditem_gift_points);

				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}

			// A reused row is re-tagged with the new gift's small-image URL before its image is
			// queued.
			hold.giftImage
					.setTag(FenriVelCommon.obtainSmallImage(entity.gift_image));
			mImgLoader.addTask(FenriVelCommon.obtainSmallImage(entity.gift_image),
					hold.giftImage);
			mImgLoader.doTask();

			hold.giftName.setText(entity.gift_name);

			// Points are parsed as a Double and formatted before the points suffix is appended.
			hold.giftPrice.setText(FenriVelCommon.formatNumber(Double
					.valueOf(entity.gift_points)) + "积分");

			return convertView;
		}

		class ViewHold {
			public ImageView giftImage;
			public TextView giftName;
			public TextView giftPrice;
		}
	}
}
