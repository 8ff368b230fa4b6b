/*
 * Shows the signed-in user's gift orders as a paged list with a loading view and a failed view.
 * initView wires the list and calls initOrdersList, which fetches page 1 on an AsyncTask and
 * replaces the adapter contents. onLoadingMore, the load-more callback registered with the list,
 * fetches the next page the same way and appends it. The two fetches share mPageNo, mPageSize and
 * loadMoreFlag: the page number advances only after a non-empty page arrives, and paging stops
 * once a page is short, empty or fails. showController switches which of the loading, failed and
 * list views is visible.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.GiftOrderEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.pulltorefreshlistview.OnRefreshListener;
import com.fenrivel.pulltorefreshlistview.RefreshListView;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyGiftOrderList extends KEBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {

	public static String TAG = ActivityMyGiftOrderList.class.getSimpleName();
	public  interface BreakdownType {

		public static final int TYPE_NORMAL = 0;
	}
	
	private RefreshListView		 mListView;
	private MyListAdapter		 mListAdapter;
	private ImageLoader  mImgLoader;
	private LinearLayout loadingLayout;
	private LinearLayout failedLayout;
	private TextView     mGoMall;
	
	/**
	 * 1-based number of the next page to request; it grows only after a non-empty page is shown,
	 * so a failed or unparsable request asks for the same page again.
	 */
	private int mPageNo = 1;
	/**
	 * Sent to the server as the page size and also used as the end test: a page with fewer items
	 * than this means no further page is requested.
	 */
	private int mPageSize = 5;
	/**
	 * Whether onLoadingMore may start another request; it is cleared by a short, empty or failed
	 * page.
	 */
	private boolean loadMoreFlag = true;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_exchange);
        // The loader is ready before initView, because initView starts the first fetch and the
        // adapter's getView queues images on mImgLoader.
        mImgLoader = new ImageLoader();
        mImgLoader.setContext(this);
        mImgLoader.setRecycleWhenRemove(true);
        
		initView();
	}
	
	protected void initView() {
		
		findViewById(R.id.activity_my_exchange_back).setOnClickListener(this);
		
		loadingLayout = (LinearLayout)findViewById(R.id.activity_my_exchange_loading);
		failedLayout = (LinearLayout)findViewById(R.id.activity_my_exchange_loading_failed);
		
		// The go-to-mall button stays hidden until showController displays the failed view.
		mGoMall = (TextView)failedLayout.findViewById(R.id.loading_failed_go_btn);
		mGoMall.setVisibility(View.GONE);
		mGoMall.setOnClickListener(this);
		
		mListAdapter = new MyListAdapter(this);
		mListView = (RefreshListView)findViewById(R.id.activity_my_exchange_listview);
		mListView.setAdapter(mListAdapter);
		mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        // Only the bottom load-more path is used; onDownPullRefresh is empty.
        mListView.disableDownRefresh();
        
        initOrdersList();
    }
 /**
  * Back closes the screen; the failed-view button opens the exchange mall and closes this screen
  * as well.
  */
 public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_my_exchange_back:
			finish();
			break;		
		case R.id.loading_failed_go_btn:
			Intent intent = new Intent();
			intent.setClass(this, ActivityExchangeMall.class);
			startActivity(intent);
			finish();
		default:
			break;
		}
	}

	 /**
	  * Replaces the whole list with the first page; a null list or a missing adapter leaves the
	  * rows unchanged, and one notify follows all the adds.
	  */
	 public void initListView(ArrayList<GiftOrderEntity> orders) {
			if (orders == null)
				return;
			if (mListAdapter == null)
				return;
			mListAdapter.removeAll();
			for (int i = 0; i < orders.size(); i++) {
				mListAdapter.addObject(orders.get(i));
			}
			mListAdapter.notifyDataSetChanged();
	 }
	 
	 /**
	  * Appends a later page after the existing rows instead of clearing them, so earlier pages
	  * stay on screen.
	  */
	 public void addLastListView(ArrayList<GiftOrderEntity> orders) {

			if (orders == null)
				return;
			if (mListAdapter == null)
				return;
			
			for (int i = 0; i < orders.size(); i++) {
				mListAdapter.addLast(orders.get(i));
			}
			mListAdapter.notifyDataSetChanged();
	 }
	 
	 
	 /**
	  * With no network or a negative userId nothing is requested and the views are left as they
	  * are.
	  */
	 private void initOrdersList() {
			if (!FenriVelCommon.netWorkStatusCheck(this))
				return;
			if (FenriVelApp.getAuthor().userId < 0)
				return;
			 new AsyncTask<String, Void, String>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showController(true,false);
				}

				@Override
				protected String doInBackground(String... params) {
					String result ="null";
					try {
						// params hold userId, page number and page size as strings, in the order
						// passed to execute.
						result = HttpClientHelper.loadingGiftOrderList(params[0],params[1],params[2]);
					} catch (Exception e) {
						// the "null" result makes onPostExecute show the failed view on the UI thread
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (ActivityMyGiftOrderList.this == null)
						return;
					// An empty body or the "null" marker counts as a failed first load.
					if (result.equals("null") || result.equals("")) {
						showController(false,true);
						return;
					}
					if (result != null && !TextUtils.isEmpty(result)
							&& !result.equals("null")) {
						try {
							List<GiftOrderEntity>orders = JSON.parseArray(result,GiftOrderEntity.class);
							if(orders !=null && orders.size()>0)
							{
							    // With mPageSize 5, a first page of 3 orders clears loadMoreFlag
							    // so load-more makes no request; a page of exactly 5 keeps it set.
							    if(orders.size() < mPageSize)
							    {
							    	loadMoreFlag =false;
							    }else{
							    	loadMoreFlag =true;
							    }
							    
							    initListView((ArrayList<GiftOrderEntity>)orders);
							    // After page 1 is shown mPageNo becomes 2, which the next
							    // load-more request sends.
							    mPageNo++;
							    showController(false,false);
						}else{
							// An empty first page shows the failed view with its go-to-mall button
							// rather than an empty list.
							showController(false,true);
							loadMoreFlag =false;
						}
						
					 }catch (Exception e) {
						System.out.println(e.getMessage());
						showController(false,true);
					 }
				   }
			 }
			}.execute(new String[] { Integer.toString(FenriVelApp.getAuthor().userId),Integer.toString(mPageNo),Integer.toString(mPageSize) });
	 }
	 
	 /**
	  * A true show_failed wins over show_loading: it hides the list and loading views, sets the
	  * failure text, hides the failure image and shows the mall button. Otherwise the failed view
	  * is hidden and exactly one of loading and list is visible, e.g. (true,false) while the first
	  * page loads and (false,false) once it is shown.
	  */
	 public  void showController(boolean show_loading,boolean show_failed){
			if(show_failed){
				failedLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				TextView tView = (TextView)failedLayout.findViewById(R.id.loading_failed_text);
				tView.setText(getString(R.string.exchange_gift_order_load_failed));
				failedLayout.findViewById(R.id.loading_failed_img).setVisibility(View.GONE);
				mGoMall.setVisibility(View.VISIBLE);
			}else{
			    failedLayout.setVisibility(View.GONE);
			    if(show_loading){
			    	loadingLayout.setVisibility(View.VISIBLE);
			    	mListView.setVisibility(View.GONE);
			    }else{
			    	loadingLayout.setVisibility(View.GONE);
			    	mListView.setVisibility(View.VISIBLE);
			    }
			}
		}
	

	@Override
	public void onDownPullRefresh() {
		
	}

	@Override
	public void onLoadingMore() {
		// Without network, with paging finished or with no valid user, the footer is hidden at
		// once so the loading indicator does not stay on screen.
		if(!FenriVelCommon.netWorkStatusCheck(this)||!loadMoreFlag||FenriVelApp.getAuthor().userId < 0){
			mListView.hideFooterView();
			return;
		}
		new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "null";
				try {
					result = HttpClientHelper.loadingGiftOrderList(params[0],params[1],params[2]);
				} catch (Exception e) {
					// the "null" result makes onPostExecute hide the footer on the UI thread
					e.printStackTrace();
					loadMoreFlag =false;
				}
				
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (ActivityMyGiftOrderList.this == null)
					return;
				// An empty or failed response ends paging; the parse step below is then skipped
				// and the no-more view is shown.
				if (result.equals("null") || result.equals("")) {
					loadMoreFlag =false;
				}
				if (result != null && !TextUtils.isEmpty(result)
						&& !result.equals("null")) {
					try {
						List<GiftOrderEntity>orders = JSON.parseArray(result,GiftOrderEntity.class);
						if(orders !=null && orders.size()>0){
							// Same end test as the first page: fewer than mPageSize items means
							// this was the last page.
							if(orders.size() < mPageSize){
								loadMoreFlag =false;
							}
							else{
								loadMoreFlag =true;
							}
							addLastListView((ArrayList<GiftOrderEntity>)orders);
							// Advanced only for a non-empty page, so the next request asks for the
							// following page.
							mPageNo++;
						}else{
							loadMoreFlag =false;
						}
					}catch (Exception e) {
						// A parse error leaves loadMoreFlag and mPageNo unchanged, so the next
						// load-more asks for the same page again.
						System.out.println(e.getMessage());
					}
				}
				// The no-more view mirrors loadMoreFlag after this page is handled.
				if (!loadMoreFlag) {
					mListView.showNoMoreView();
				} else {
					mListView.hideNoMoreView();
				}
				// The footer is hidden on every path once the response is handled.
				mListView.hideFooterView();
				
			}

		}.execute(new String[] { Integer.toString(FenriVelApp.getAuthor().userId),Integer.toString(mPageNo),Integer.toString(mPageSize) });
		
	}
	
	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int position,
	 		long id) {
	 }
	
	/**
	 * Renders GiftOrderEntity rows using one row layout, hence a single view type.
	 */
	public class MyListAdapter extends KEBaseLinkedListAdapter {

		private LayoutInflater layoutInflater;
		private Context context;

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		public MyListAdapter(Context context) {
			super();
			this.context = context;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold = null;
			GiftOrderEntity obEntity = (GiftOrderEntity) getItem(position);
			// A row layout is inflated and its subviews looked up only once; recycled rows reuse
			// the ViewHold kept in the tag.
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = layoutInflater.inflate(
						R.layout.listitem_gift_orders, null);
				viewHold.orderImage = (ImageView) convertView
						.findViewById(R.id.listitem_gift_orders_image);
				viewHold.orderName = (TextView) convertView
						.findViewById(R.id.listitem_gift_orders_name);
				viewHold.orderDate = (TextView) convertView
						.findViewById(R.id.listitem_gift_orders_date);
				viewHold.orderCount = (TextView) convertView
						.findViewById(R.id.listitem_gift_orders_count);
				viewHold.orderConsignee = (TextView) convertView
						.findViewById(R.id.listitem_gift_orders_consignee);
				viewHold.orderAddress = (TextView) convertView
						.findViewById(R.id.listitem_gift_orders_address);
				viewHold.orderMobile = (TextView) convertView
						.findViewById(R.id.listitem_gift_orders_mobile);
				viewHold.orderStatus= (TextView) convertView
						.findViewById(R.id.listitem_gift_orders_status);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
		
			// The image view is tagged with the same small-image URL that is queued for it, so a
			// recycled row carries the URL of the order it now shows.
			viewHold.orderImage.setTag(FenriVelCommon.obtainSmallImage(obEntity.gift_image));
			mImgLoader.addTask(
					FenriVelCommon.obtainSmallImage(obEntity.gift_image),
					viewHold.orderImage);
			// The queued load is started for each row as it is bound.
			mImgLoader.doTask();
			
			viewHold.orderName.setText(obEntity.gift_name);
			viewHold.orderDate.setText(obEntity.create_date);
			viewHold.orderCount.setText(Integer.toString(obEntity.gift_count));
			viewHold.orderConsignee.setText(obEntity.username);
			viewHold.orderAddress.setText(obEntity.getAddress());
			viewHold.orderMobile.setText(obEntity.mobile);
			// Status 1 has its own text; 0 and any other value show the status_0 text.
			switch (obEntity.status) {
		    case 0:
		    	viewHold.orderStatus.setText(getResources().getString(R.string.exchange_gift_order_status_0));
		    	break;
		    case 1:
		    	viewHold.orderStatus.setText(getResources().getString(R.string.exchange_gift_order_status_1));
		    	break;
		    default:
		    	viewHold.orderStatus.setText(getResources().getString(R.string.exchange_gift_order_status_0));		
			}
			return convertView;
		}

		/**
		 * Holds the subviews found once per inflated row so binding does not search the layout
		 * again.
		 */
		class ViewHold {
			public TextView orderName;
			public ImageView orderImage;
			public TextView orderDate;
			public TextView orderCount;
			public TextView orderConsignee;
			public TextView orderAddress;
			public TextView orderMobile;
			public TextView orderStatus;
		}

	}

}
