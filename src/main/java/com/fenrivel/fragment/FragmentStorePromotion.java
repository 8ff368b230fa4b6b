/*
 * Shows a paged list of the user's saved store promotions, with load-more paging, a details screen
 * on tap and share or delete through a long-press context menu. onViewCreated reads the user id
 * and calls initView, which wires up the RefreshListView and starts loadingInitPromotion.
 * onLoadingMore then appends later pages. Rows are removed either by the context menu's delete
 * request or by a deletion the details screen reports back. The fields pageNo, initLoadId and
 * loadMoreFlag carry paging state between the AsyncTask callbacks, and each callback updates the
 * UI only while the fragment still has an activity.
 */
package com.fenrivel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.activity.ActivityPromotionDetails;
import com.fenrivel.base.KEBaseFragment;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.MyStoreEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.pulltorefreshlistview.OnRefreshListener;
import com.fenrivel.pulltorefreshlistview.RefreshListView;
import com.fenrivel.util.BitmapRecycleUtil;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商家促销活动
 */
public class FragmentStorePromotion extends KEBaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener{
	public static String TAG = FragmentStorePromotion.class.getSimpleName();
	private TextView mNoCollectPromotion = null;
	private LinearLayout mLoadingLayout;
	/**
	 * -1 until onViewCreated fills it from the signed-in author; every list request sends it.
	 */
	private int userId = -1;
	/**
	 * Both list requests send it as their last parameter.
	 */
	private byte storeType = 2;
	public int pageSize = 10;
	/**
	 * Last page loaded into the adapter. Load-more asks for pageNo+1 and increments this only once
	 * that page arrives, so a page that fails is requested again.
	 */
	public int pageNo = 1;
	/**
	 * storeid of the first entry from the initial load, sent as the anchor of each load-more
	 * request; -1 until an initial load returns entries.
	 */
	public long initLoadId = -1;
	public long pullRefreshId = -1;
	private MyListAdapter mListAdapter;
	private RefreshListView mListView;
	/**
	 * Adapter index of the row last long-pressed, read by the context menu handler; -1 until a row
	 * is long-pressed.
	 */
	private int mLongClickPos = -1;
	/**
	 * Turned off by a page shorter than pageSize or by an empty reply; while off, onLoadingMore
	 * does nothing and the no-more view shows.
	 */
	private boolean loadMoreFlag = true;
	private ImageLoader mImgLoader;
	/**
	 * Maps the list view to the ids of the icon views whose bitmaps recycle() frees.
	 */
	Map<View, int[]> recycleViews;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_store_promotion, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// userId must be set before initView, because initView starts the first list request with
		// it.
		super.onViewCreated(view, savedInstanceState);
		userId = FenriVelApp.getAuthor().getUserId();
		initView();
	}
	
	@Override
	public void onDestroy() {
		// Bitmaps are released before the superclass teardown, and a failure is only printed, so
		// teardown always continues.
		try {
			recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}


	@Override
	public void recycle() {
		try {
			BitmapRecycleUtil.recycle(recycleViews);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initView(){
		mLoadingLayout = (LinearLayout)getView().findViewById(R.id.fragment_store_promotion_loading);
		mNoCollectPromotion = (TextView)getView().findViewById(R.id.fragment_store_promotion_no_collect);
		mListAdapter = new MyListAdapter(getActivity());
		mListView = (RefreshListView) getView().findViewById(R.id.fragment_store_promotion_listview);
		mListView.setAdapter(mListAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		// Only load-more at the bottom is used; onDownPullRefresh is empty.
		mListView.disableDownRefresh();
		mImgLoader=new ImageLoader();
		mImgLoader.setContext(getActivity());

		mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo)
			{

				 // Item id 0 is the share action and id 1 the delete action handled in onContextItemSelected.
				 menu.add(0,0,0,"分享");
				 menu.add(0,1,0,"删除");
				
			}
			
		});
		
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				
				// Positions past the last entry are ignored; returning true consumes the press, so
				// no context menu opens.
				if(pos > mListAdapter.getList().size()){
					return true;
				}
				
				MyStoreEntity entity = (MyStoreEntity)mListAdapter.getItem(pos-1);
				if(entity == null){
					return true;
				}
				// List positions run one ahead of adapter indexes, so pos 3 is adapter entry 2.
				// Returning false lets the context menu open for it.
				mLongClickPos = pos-1;
				return false;
			}
		});
		
		loadingInitPromotion();
		
		recycleViews = new HashMap<View, int[]>();
		recycleViews.put(mListView, new int[] { R.id.my_store_item_icon });

	} 
	@Override
    public boolean onContextItemSelected(MenuItem item)
    {

        // With no recorded long-press there is no entry to act on, so the removal failure toast
        // shows.
        if(mLongClickPos < 0){
			FenriVelCommon.showToast(this.getActivity(), this.getActivity().getResources().getString(R.string.my_store_subst_remove_fail), Toast.LENGTH_SHORT);
			return super.onContextItemSelected(item);
        }
       
      
        MyStoreEntity entity = (MyStoreEntity)mListAdapter.getList().get(mLongClickPos);
        switch (item.getItemId())
        {
        case 0:
            FenriVelCommon.showAlert(getActivity(),"分享功能稍后为您开放哦~");		
            break;
        case 1:
           // Deletion is keyed on entity.id, while the details screen is opened with
           // entity.storeid.
           removeStoreActivity(entity.id);
            break;
      
        } 
           
        
        return super.onContextItemSelected(item);
    }
	private void  removeStoreActivity(int id){
		if(!FenriVelCommon.netWorkStatusCheck(this.getActivity()))
			return;
		// Held as the object rather than its index, so onPostExecute can look it up again.
		final Object removeItem = mListAdapter.getList().get(mLongClickPos);
		AsyncTask<String, Void, String> listTask = new AsyncTask<String, Void, String>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
			}

			@Override
			protected String doInBackground(String... params) {
				// The catch leaves this literal "null" in place, so a failed request reaches
				// onPostExecute as "null".
				String strObj = "null";
				try {
					
				    strObj = HttpClientHelper
							.removeStore(params[0]);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				return strObj;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Activity activity = getActivity();
				if(activity == null){
					return;
				}
				
				// Only a reply equal to the quoted JSON string "success" removes a row; "null",
				// empty or any other reply shows the failure toast.
				if (result.equals("null") || result.equals("")) {
					if(activity != null)
					 FenriVelCommon.showToast(activity, activity.getResources().getString(R.string.my_store_subst_remove_fail),Toast.LENGTH_SHORT);
				}else if (result != null && !TextUtils.isEmpty(result)
						&& result.equals("\"success\"")) {
					// The row removed is the entry long-pressed when the request was sent, found
					// again in the list because rows before it may have gone meanwhile.
					int removePos = mListAdapter.getList().indexOf(removeItem);
					if(removePos < 0){			
						 FenriVelCommon.showToast(activity, activity.getResources().getString(R.string.my_store_subst_remove_fail),Toast.LENGTH_SHORT);
					}else{
						removeListViewByPos(removePos);
					}
				}else{
					if(activity != null)
						 FenriVelCommon.showToast(activity, activity.getResources().getString(R.string.my_store_subst_remove_fail),Toast.LENGTH_SHORT);
				}
				
			
			}
		};
		listTask.execute(Integer.toString(id));
		
	}
	public void loadingInitPromotion(){
		if(!FenriVelCommon.netWorkStatusCheck(this.getActivity()))
			return;
		// Hides the empty-list text before the request; onPostExecute shows it again only for a
		// "null" reply.
		showNoCollect(false);
		AsyncTask<String, Void, String> listTask = new AsyncTask<String, Void, String>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingProc(true);
			}

			@Override
			protected String doInBackground(String... params) {
				String strObj = "null";
				try {
					
				    strObj = HttpClientHelper
							.loadingStoreList(params[0],params[1],params[2],params[3]);
					
				} catch (Exception e) {
					e.printStackTrace();
					// Java null, unlike the literal "null" reply, skips both branches in
					// onPostExecute and leaves the rows as they were.
					strObj = null;
				}
				return strObj;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Activity activity = getActivity();
				if(activity == null)
					return;
				// A literal "null" reply means nothing is stored, so the empty text is shown.
				if ("null".equals(result)) {
					showNoCollect(true);
				}else if (result != null && !TextUtils.isEmpty(result)
						&& !result.equals("null")) {
					try {
						
						List<MyStoreEntity> list = JSON.parseArray(result,MyStoreEntity.class);
						if(list != null && list.size() > 0){
							// A page shorter than pageSize is the last one. With pageSize 10, a
							// reply of 7 entries turns loadMoreFlag off, while 10 keeps it on.
							if(list.size() < pageSize){
								loadMoreFlag = false;
							}else{
								loadMoreFlag = true;
							}
							// Replaces the adapter's contents rather than appending to them.
							freshListView((ArrayList<MyStoreEntity>) list);
							//使用初始加载后的第一个？
							initLoadId = list.get(0).storeid;
							pullRefreshId = initLoadId;
						}
					
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
				} 
				// Runs for every reply, failures included, so the no-more view matches
				// loadMoreFlag as this load or an earlier one left it.
				if(!loadMoreFlag){
					mListView.showNoMoreView();
				}else{
					mListView.hideNoMoreView();
				}
				// Shows the list again in place of the loading layout shown in onPreExecute.
				loadingProc(false);
			}
		};
		// Arguments go in the order doInBackground passes them on: pageSize, pageNo, userId,
		// storeType.
		listTask.execute(Integer.toString(pageSize),Integer.toString(pageNo),Integer.toString(userId),Byte.toString(storeType));
	}

	@Override
	public void onDownPullRefresh() {

	}

	@Override
	public void onLoadingMore() {
		// The footer is hidden on this early exit so it does not stay shown while offline or after
		// paging has ended.
		if(!FenriVelCommon.netWorkStatusCheck(this.getActivity()) || !loadMoreFlag){
			mListView.hideFooterView();
			return;
		}
		AsyncTask<String, Void, String> listTask = new AsyncTask<String, Void, String>() {
			

			@Override
			protected String doInBackground(String... params) {
				String strObj = "null";
				try {
				    strObj = HttpClientHelper
							.loadingMoreStoreList(params[0],params[1],params[2],params[3],params[4]);
					
				} catch (Exception e) {
					e.printStackTrace();
					strObj = null;
				}
				return strObj;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Activity activity = getActivity();
				if(activity == null)
					return;
				// An empty reply ends paging until an initial load returns entries again. A failed
				// request (null) leaves it on.
				if (result != null && (result.equals("null") || result.equals(""))) {
					loadMoreFlag = false;
				}else if (result != null && !TextUtils.isEmpty(result)
						&& !result.equals("null")) {
					try {
					
						List<MyStoreEntity> list = JSON.parseArray(result,MyStoreEntity.class);
						if(list != null && list.size() > 0){
							if(list.size() < pageSize){
								loadMoreFlag = false;
							}else{
								loadMoreFlag = true;
							}
							addLastListView((ArrayList<MyStoreEntity>) list);
							// Example: after the initial page 1, this request asked for page 2, so
							// pageNo becomes 2 and the next request asks for page 3.
							pageNo++;
							
						}else{
							// A reply that parses to an empty list ends paging, just as an empty
							// reply does.
							loadMoreFlag = false;
						}
					
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
				} 
				if(!loadMoreFlag){
					mListView.showNoMoreView();
				}else{
					mListView.hideNoMoreView();
				}
				
				// The loading footer is hidden in every branch, so the list can trigger another
				// load-more.
				mListView.hideFooterView();
			}
		};
		// initLoadId anchors every page to the initial load's first entry, and the page number
		// sent is pageNo+1.
		listTask.execute(Long.toString(initLoadId),Integer.toString(pageSize),Integer.toString(pageNo+1),Integer.toString(userId),Byte.toString(storeType));  
	}
	
	/**
	 * pos is an adapter index, not a list position. When the last entry goes, the empty text takes
	 * the place of the no-more view.
	 */
	public void removeListViewByPos(int pos){
		mListAdapter.removeObject(pos);
		mListAdapter.notifyDataSetChanged();
		if(mListAdapter.getCount() == 0){
			showNoCollect(true);
			mListView.hideNoMoreView();
		}else{
			showNoCollect(false);
		}
	}
	
	/**
	 * Clears the adapter and copies the list in order; a null list or a null adapter leaves the
	 * rows untouched.
	 */
	public void freshListView(ArrayList<MyStoreEntity> list){
		if (list == null)
			return;

		if (mListAdapter == null)
			return;
		mListAdapter.removeAll();
		for (int i = 0; i < list.size(); i++) {
			mListAdapter.addObject(list.get(i));
		}
		mListAdapter.notifyDataSetChanged();

	}
	/**
	 * Calls addFirst for each entry in list order, so if addFirst prepends, the batch ends up
	 * reversed above the existing rows.
	 */
	public void addFirstListView(ArrayList<MyStoreEntity> list){
		if (list == null)
			return;

		if (mListAdapter == null)
			return;
		for (int i = 0; i < list.size(); i++) {
			mListAdapter.addFirst(list.get(i));
		}
		mListAdapter.notifyDataSetChanged();

	}

	/**
	 * Appends the entries in list order after the existing rows, as load-more pages need.
	 */
	public void addLastListView(ArrayList<MyStoreEntity> list){
		if (list == null)
			return;

		if (mListAdapter == null)
			return;
		for (int i = 0; i < list.size(); i++) {
			mListAdapter.addLast(list.get(i));
		}
		mListAdapter.notifyDataSetChanged();

	}

	/**
	 * Binds each MyStoreEntity to a listitem_my_store row, reuses inflated rows through ViewHold
	 * tags and requests icons from the fragment's shared ImageLoader.
	 */
	public class MyListAdapter extends KEBaseLinkedListAdapter {
		private Context context;

		private LayoutInflater layoutInflater;

		public MyListAdapter(Context context) {
			this.context = context;
			layoutInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		class ViewHold {
			public ImageView image;
	
			public TextView nameView;
			public TextView dateView;

		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHold mHolder;
			// A new row is inflated once and its child views are cached in a ViewHold tag; a
			// recycled row reuses that tag.
			if (convertView == null) {
				mHolder = new ViewHold();

				convertView = layoutInflater.inflate(
						R.layout.listitem_my_store, null);
				mHolder.image = (ImageView) convertView
						.findViewById(R.id.my_store_item_icon);
				mHolder.nameView = (TextView) convertView
						.findViewById(R.id.my_store_name);
				mHolder.dateView = (TextView) convertView
						.findViewById(R.id.my_store_date);
				
				convertView.setTag(mHolder);

			} else {
				mHolder = (ViewHold) convertView.getTag();
			
			}

			final MyStoreEntity item = (MyStoreEntity) getItem(position);

			if (!TextUtils.isEmpty(item.imageurl)) {
				String url = FenriVelCommon.obtainSmallImage(item.imageurl);
				// The tag records the small-image URL requested for this view. A row without an
				// image has its tag cleared and shows the default drawable.
				mHolder.image.setTag(url);
				mImgLoader.addTask(url, mHolder.image);
			} else {
				mHolder.image.setTag(null);
				mHolder.image.setImageResource(R.drawable.defaultimage);
			}
			
			// Runs for every bound row, whether or not a new task was queued.
			mImgLoader.doTask();
			
			mHolder.nameView.setText(item.storename);
			mHolder.dateView.setText(item.create_date);

			return convertView;
		}

	}
		

	/**
	 * true shows the loading layout in place of the list; false swaps them back.
	 */
	public void loadingProc(boolean flag) {
		if (flag){
			mLoadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}else{
			mLoadingLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}
	
	private void showNoCollect(boolean flag){
		if (flag){
			mNoCollectPromotion.setVisibility(View.VISIBLE);
		}else{
			mNoCollectPromotion.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Same position mapping as the long-press handler: pos-1 is the adapter index.
		if(pos > mListAdapter.getList().size()){
			return;
		}
		
		MyStoreEntity entity = (MyStoreEntity)mListAdapter.getItem(pos-1);
		if(entity == null){
			return;
		}
	
		Intent intent = new Intent();
		intent.setClass(getActivity(), ActivityPromotionDetails.class);
		// ItemPosition lets the details screen return this row's index as ItemPositionDelete.
		intent.putExtra("LastPage", TAG);
		intent.putExtra("ItemPosition",pos-1);
		intent.putExtra("promotionID", entity.storeid);
		// onActivityResult matches this request code 3002.
		startActivityForResult(intent, 3002);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 3002:
			if (getActivity().RESULT_OK == resultCode && data != null) {
				// The default of -1 means the details screen deleted nothing; any index above it
				// removes that row.
				int removePos = data.getIntExtra("ItemPositionDelete", -1);
				if(removePos > -1){
					removeListViewByPos(removePos);
				}
			}
			break;
		default:
			break;

		}
	}
}
