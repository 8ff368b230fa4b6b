/*
 * Shows the signed-in user's orders in a list and lets them open an order's details or confirm
 * receipt of it. On create, the views are bound and an AsyncTask fetches the order list as a JSON
 * string, parses it into OrderListEntity objects and refills the adapter. Confirming receipt runs
 * a second AsyncTask, and on success the list is fetched again. The layout state (loading panel,
 * list, or failure panel) goes through showController, so exactly one of the three is visible.
 * Both requests run only when the network check passes and the user id is not negative.
 */
package com.fenrivel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.OrderListEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;
import java.util.List;

/*
 * 订单列表Activity
 */
public class ActivityMyOrdersList extends KEBaseActivity implements
		OnClickListener, OnItemClickListener {
	/**
	 * Set up once in initView and read by initListView, MyListener and onItemClick, so initView
	 * must run before any of them.
	 */
	private MyListAdapter mListAdapter;
	private ListView mListView;
	/**
	 * Loading and failure panels that showController toggles against the list view.
	 */
	private LinearLayout loadingLayout, failedLayout;

	public interface BreakdownType {
		int TYPE_NORMAL = 0;
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_my_orders_list);
		initView();
		// Runs after initView because the task's onPreExecute calls showController, which needs
		// the layouts looked up.
		initOrdersList();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		findViewById(R.id.activity_myorderslist_back).setOnClickListener(this);
		loadingLayout = (LinearLayout) this
				.findViewById(R.id.activity_myorderslist_loading);
		failedLayout = (LinearLayout) this
				.findViewById(R.id.activity_myorderslist_loading_failed);

		mListAdapter = new MyListAdapter(this);
		mListView = (ListView) this
				.findViewById(R.id.activity_myorderslist_listview);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_myorderslist_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化显示列表
	 * 
	 * @param contacts
	 *            订单列表
	 */
	public void initListView(ArrayList<OrderListEntity> contacts) {
		if (contacts == null) {
			return;
		}
		if (mListAdapter == null) {
			return;
		}

		// Replaces the adapter contents instead of appending, so a reload after confirming receipt
		// does not duplicate rows.
		mListAdapter.removeAll();
		for (int i = 0; i < contacts.size(); i++) {
			mListAdapter.addObject(contacts.get(i));
		}
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// The position is taken as an adapter index, which matches this list because it has no
		// header views.
		OrderListEntity orderListEntity = (OrderListEntity) mListAdapter
				.getItem(position);
		// 创建意图，页面切换
		Intent localIntent = new Intent();
		// 传递数据
		localIntent.putExtra(OrderListEntity.class.getSimpleName(),
				orderListEntity);

		// The entity goes in the extra under its simple class name, the same key MyListener uses,
		// so both entry points pass it the same way.
		localIntent.setClass(this, ActivityOrdersDetails.class);
		startActivity(localIntent);
	}

	/**
	 * 确认收货操作
	 */
	public void confirmOrder(String ordersid) {
		if (FenriVelCommon.netWorkStatusCheck(this)
				&& FenriVelApp.getAuthor().userId >= 0) {
			// Params are positional: index 0 is the user id and index 1 is the order id, matching
			// the execute call below.
			AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
				protected void onPreExecute() {
					super.onPreExecute();
				};

				@Override
				protected String doInBackground(String... ordersid) {
					// The string "null" marks a failed request, and onPostExecute checks for it.
					String dorder = "null";
					try {
						dorder = HttpClientHelper
								.confirmReceiptOrderDetails(ordersid[0],
										ordersid[1]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return dorder;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);

					Context context = ActivityMyOrdersList.this;
					if (context == null) {
						return;
					}
					if (result.equals("null") || result.equals("")) {
						FenriVelCommon.showAlert(context, "确认收货失败，请稍后重试");
						return;
					}
					if (result == null || TextUtils.isEmpty(result)
							|| result.equals("null")) {
					} else {
						// The server reply is compared with a JSON-encoded string literal, quotes
						// included, so a bare success without quotes counts as failure.
						if (result.equals("\"success\"")) {
							FenriVelCommon.showAlert(context, "确认收货成功");
						} else {
							FenriVelCommon.showAlert(context, "确认收货失败，请稍后重试");
							return;
						}
					}
					// Reached only on success, and it reloads the list so the row's status and
					// button reflect the confirmed receipt.
					initOrdersList();
				}
			};
			task.execute(Integer.toString(FenriVelApp.getAuthor().userId),
					ordersid);
		}
	}

	/**
	 * 加载用户订单列表
	 */
	private void initOrdersList() {
		if (!FenriVelCommon.netWorkStatusCheck(this)
				|| FenriVelApp.getAuthor().userId < 0) {
			return;
		}
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			protected void onPreExecute() {
				super.onPreExecute();
				// Shows the loading panel before the request starts, which hides both the list and
				// the failure panel.
				showController(true, false);
			};

			@Override
			protected String doInBackground(String... param) {
				String contact = "null";
				try {
					contact = HttpClientHelper.loadingOrderList(param[0]);
				} catch (Exception e) {
					// the failure view is shown in onPostExecute on the UI thread
					e.printStackTrace();
				}
				return contact;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				Context context = ActivityMyOrdersList.this;
				if (context == null) {
					return;
				}
				// A failed request (the "null" marker) or an empty body shows the failure panel
				// and leaves the old rows in the adapter.
				if (result.equals("null") || result.equals("")) {
					showController(false, true);
					return;
				}
				if (result == null || TextUtils.isEmpty(result)
						|| result.equals("null")) {
					return;
				}

				// A parse exception is printed and shows the failure view.
				try {
					List<OrderListEntity> contacts = JSON.parseArray(result,
							OrderListEntity.class);
					// An empty array is treated like a failure: the failure panel shows the
					// orders-not-found text instead of an empty list.
					if (contacts != null && contacts.size() > 0) {
						initListView((ArrayList<OrderListEntity>) contacts);
						showController(false, false);
					} else {
						showController(false, true);
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
					showController(false, true);
				}
			}
		};
		task.execute(Integer.toString(FenriVelApp.getAuthor().userId));
	}

	/**
	 * 操作控制，如 加载状态等
	 * 
	 * @param isLoading
	 *            是否显示加载状态
	 * @param isError
	 *            是否显示 无订单或加载失败
	 */
	public void showController(boolean isLoading, boolean isError) {
		// isError wins over isLoading. For example, showController(true, true) shows only the
		// failure panel with the not-found text and hides its image.
		if (isError) {
			failedLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);

			((TextView) failedLayout.findViewById(R.id.loading_failed_text))
					.setText(getString(R.string.orders_loading_not_found));
			failedLayout.findViewById(R.id.loading_failed_img)
					.setVisibility(View.GONE);
		} else {
			failedLayout.setVisibility(View.GONE);
			if (isLoading) {
				loadingLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				loadingLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * One listener is created per row binding and holds the entity read at that position, so a
	 * click acts on the order shown when the row was last bound.
	 */
	private class MyListener implements OnClickListener {
		OrderListEntity orderListEntity = null;
		// 行号
		int mPosition;

		// 构造函数
		public MyListener(int inPosision) {
			mPosition = inPosision;
			orderListEntity = (OrderListEntity) mListAdapter.getItem(mPosition);
		}

		// 按钮响应函数
		public void onClick(View v) {
			int vid = v.getId();
			// Handles the confirm-receipt button. The details button and the whole row layout both
			// open the details screen.
			if (vid == R.id.listitem_myconfirm_orders) { // 确认收货
				confirmOrder(orderListEntity.orderid);
			} else if(vid == R.id.listitem_myorders_details
					|| vid == R.id.listitem_myorders_rl){ // 订单明细

				// 创建意图，页面切换
				Intent intent = new Intent();
				// 传递数据
				intent.putExtra(OrderListEntity.class.getSimpleName(),
						orderListEntity);

				intent.setClass(ActivityMyOrdersList.this,
						ActivityOrdersDetails.class);
				ActivityMyOrdersList.this.startActivity(intent);
			}
		}

	}

	/**
	 * Rows are stored through the base adapter's addObject and removeAll, and getView reads them
	 * back by position.
	 */
	public class MyListAdapter extends KEBaseLinkedListAdapter {
		private LayoutInflater layoutInflater;
		private Context context;

		public MyListAdapter(Context context) {
			this.context = context;
			this.layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getViewTypeCount() {
			// Every row uses the one listitem_myorders layout, so recycled views can always be
			// reused without checking their type.
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return BreakdownType.TYPE_NORMAL;
		}

		/**
		 * Caches the row's child views in the convertView tag so findViewById runs only when a row
		 * is inflated.
		 */
		class ViewHold {
			public TextView orderNum;
			public TextView orderStatus;
			public TextView orderDate;
			public Button orderDetails;
			public Button orderConfirm;
			public RelativeLayout orderLayout;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final OrderListEntity entity = (OrderListEntity) getItem(position);
			MyListener myListener = new MyListener(position);

			ViewHold viewholder;
			if (convertView == null) {
				viewholder = new ViewHold();
				// Inflated with a null parent, so the layout params on the item's root are not
				// applied against the ListView.
				convertView = layoutInflater.inflate(
						R.layout.listitem_myorders, null);

				viewholder.orderNum = (TextView) convertView
						.findViewById(R.id.listitem_myorders_item_num);
				viewholder.orderDate = (TextView) convertView
						.findViewById(R.id.listitem_myorders_item_date);
				viewholder.orderStatus = (TextView) convertView
						.findViewById(R.id.listitem_myorders_item_status);
				
				viewholder.orderDetails = (Button) convertView
						.findViewById(R.id.listitem_myorders_details);
				viewholder.orderConfirm = (Button) convertView
						.findViewById(R.id.listitem_myconfirm_orders);

				viewholder.orderLayout = (RelativeLayout) convertView
						.findViewById(R.id.listitem_myorders_rl);

				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHold) convertView.getTag();
			}
			OrderListEntity item = entity;
			viewholder.orderNum.setText(item.serialcode);
			viewholder.orderDate.setText(item.create_date);
			viewholder.orderStatus.setText(item.status);

			// The listeners are set on every bind, not only at inflation, because a recycled view
			// must point to the entity at its new position.
			viewholder.orderLayout.setOnClickListener(myListener);
			viewholder.orderDetails.setOnClickListener(myListener);
			viewholder.orderConfirm.setOnClickListener(myListener);

			// The switch comes after setOnClickListener because setting a listener makes the
			// button clickable again, and setClickable(false) here must override that. Status 1 to
			// 5 shows a grayed, disabled confirm button, 6 enables it, and 7 relabels it as
			// already signed for and keeps it disabled.
			switch (item.statusid) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				viewholder.orderConfirm.setClickable(false);
				viewholder.orderConfirm.setBackgroundColor(getResources()
						.getColor(R.color.darkgray));
				viewholder.orderConfirm.setText("确认收货");
				break;
			case 6:
				viewholder.orderConfirm.setClickable(true);
				viewholder.orderConfirm.setBackgroundColor(getResources()
						.getColor(R.color.titlebar_background));
				viewholder.orderConfirm.setText("确认收货");
				break;
			case 7://	已签收
				viewholder.orderConfirm.setClickable(false);
				viewholder.orderConfirm.setBackgroundColor(getResources()
						.getColor(R.color.titlebar_background));
				viewholder.orderConfirm.setText("已签收");
				break;
			}
			return convertView;
		}
	}
}
