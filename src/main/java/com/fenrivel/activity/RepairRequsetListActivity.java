/*
 * Shows the signed-in user's repair requests as a paged list that grows downward and can take
 * newly added requests at its top. loadRequestList fetches pageSize items after bottomId, then
 * either fills the list (first page) or appends to it. onLoadingMore asks for further pages only
 * while loadMoreFlag holds. The add button opens ActivityRepairsRequest, and a RESULT_OK return
 * makes onActivityResult fetch the items newer than topId and put them at the top. These callbacks
 * share pageNo, bottomId, topId and loadMoreFlag, while loadingProc switches between the loading,
 * failed and list views.
 */
package com.fenrivel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.RepairListEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.pulltorefreshlistview.OnRefreshListener;
import com.fenrivel.pulltorefreshlistview.RefreshListView;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class RepairRequsetListActivity extends KEBaseActivity
        implements OnRefreshListener, View.OnClickListener {
	
	/**
	 * Constants for getItemViewType; NORMAL is the only type, which matches getViewTypeCount
	 * returning 1.
	 */
	public interface HoldType {
		public static final int NORMAL = 0;
	}
	
	private MyListAdapter mListAdapter;
	private RefreshListView mListView;
	private LinearLayout mLoadingLayout;
	private LinearLayout mLoadingFailed;
	private ImageLoader mImageLoader;
	
	/**
	 * Items asked for per page; a reply shorter than this marks the last page, e.g. 3 items with
	 * pageSize 5 clears loadMoreFlag and shows the no-more view.
	 */
	public int pageSize = 5;
	/**
	 * A value of 1 means the next reply is the first page, which replaces the list and leaves the
	 * full-screen loading view; it grows by one after each non-empty reply.
	 */
	public int pageNo = 1;
	/**
	 * Id of the last row shown, sent as the cursor for the next page; it is -1 before any page has
	 * arrived.
	 */
	public long bottomId = -1;
	/**
	 * Id of the newest row, sent as the cursor when fetching requests added on the add screen; it
	 * is -1 until the first page sets it.
	 */
	public long topId = -1;
	/**
	 * Gates onLoadingMore; it is cleared when a reply is shorter than pageSize or empty, and set
	 * again by a full page.
	 */
	private boolean loadMoreFlag = true;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_requset_list);
        initView();
    }
    
    /**
     * The image loader is set up before the adapter exists, because getView calls mImageLoader for
     * every row. Down refresh is disabled, so only the bottom load-more callback fetches pages
     * after the first one, which is requested at the end of this method.
     */
    private void initView() {  	  
		mImageLoader = new ImageLoader();
		mImageLoader.setContext(this);
		mImageLoader.setDefaultResId(R.drawable.my_infopage_defaulthead);
				
		RelativeLayout btn = (RelativeLayout) findViewById(R.id.activity_repairs_request_list_back);
		btn.setOnClickListener(this);
		
		btn = (RelativeLayout) findViewById(R.id.activity_repairs_request_list_add);
		btn.setOnClickListener(this);
		
		mLoadingLayout = (LinearLayout) findViewById(R.id.repair_request_list_loading);
		mLoadingFailed = (LinearLayout) findViewById(R.id.repair_request_list_loading_failed);
		
		mListAdapter = new MyListAdapter(this);
		mListView = (RefreshListView) findViewById(R.id.repair_request_listview);
		mListView.setAdapter(mListAdapter);
		mListView.setOnRefreshListener(this);
		mListView.disableDownRefresh();
		
		loadRequestList();
	}
    
    public void loadRequestList() {	
		// Without a network the request is never sent, and no failed view is shown either.
		if (!FenriVelCommon.netWorkStatusCheck(this)) {
			return;
		}
		
		AjaxCallBack<String> callback = new AjaxCallBack<String>() {
			@Override
			public void onStart() {
        		super.onStart();
				// Only the first page uses the full-screen loading view; later pages rely on the
				// list's footer.
				if (pageNo == 1) {
					loadingProc(true, false);
				}		
        	}
        	
            @Override
            public void onSuccess(String content) {                    	
                super.onSuccess(content);
                
                // An empty body or the literal text "null" counts as a failed load, the same as a
                // network error.
                if (content == null
        				|| TextUtils.isEmpty(content)
        				|| content.equals("null") ){
        			showLoadFailed();
    			}
    			else {
                	try {
                		List<RepairListEntity> list = JSON.parseArray(content, RepairListEntity.class);
        			
                		if (list != null && list.size() > 0) {
                			
                			// Short page: there is nothing after it, so load-more stops. Full
                			// page: more may follow, so load-more stays on.
                			if (list.size() < pageSize) {
                				loadMoreFlag = false;
                				mListView.showNoMoreView();
                			}
                			else {
                				loadMoreFlag = true;
                				mListView.hideNoMoreView();
                			}
                			
                			// The first page replaces all rows and records both cursors; later
                			// pages append and move only bottomId, so topId keeps pointing at the
                			// newest row.
                			if (pageNo == 1) {
                				loadingProc(false, false);    
                				
                				freshListView((ArrayList<RepairListEntity>)list);
                				
                				/* Set bottom id*/
                				bottomId = list.get(list.size() - 1).getId();
                				topId = list.get(0).getId();
                			}
                			else {    
                				mListView.hideFooterView();
                				addLastListView((ArrayList<RepairListEntity>)list);
                			
                				/* Set bottom id*/
                				bottomId = list.get(list.size() - 1).getId();
                			}
                			// pageNo advances only when items arrived, so an empty, failed or
                			// unparsable reply leaves the same page to be asked for again.
                			pageNo++;
	
                		}
                		else {
                			// An empty first page shows the failed view; an empty later page means
                			// the list has ended.
                			if (pageNo == 1) {
                				/* display failed view */
                				loadingProc(false, true);    
                			}
                			else {
                				loadMoreFlag = false;
                				mListView.showNoMoreView();
                				mListView.hideFooterView();
                			}
                		}
                	} catch (Exception e) {
                		// Parse errors are printed and leave the paging state as it was.
                		showLoadFailed();
                		System.out.println(e.getMessage());              	
                	} 
    			}
            }

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
        		super.onFailure(t, errorNo, strMsg);
        		showLoadFailed();
			}

			// On the first page a failure replaces the screen with the failed view; on later pages
			// it only hides the footer, so the rows already loaded stay visible.
			private void showLoadFailed() {
        		if (pageNo == 1) {
        			/* display failed view */
        			loadingProc(false, true);    
        		}
        		else {
        			mListView.hideFooterView();
        		}
			}
        };
        
        /* Load the next page of repair requests from the server */
        HttpClientHelper.loadRepairList(Integer.toString(FenriVelApp.getAuthor().getUserId()), 
        		Long.toString(bottomId), 
        		Integer.toString(pageSize), callback);
    }
    
    @Override
    public void onClick(View v) {
    	Intent intent = null;
        switch (v.getId()) {
	        case R.id.activity_repairs_request_list_add:
	        	intent = new Intent();
	        	intent.setClass(this, ActivityRepairsRequest.class);
	        	// Request code 1401 is the one onActivityResult checks for before fetching new
	        	// items.
	        	startActivityForResult(intent, 1401);
	            break;
	        case R.id.activity_repairs_request_list_back:	        	
	            finish();	
	        	break;
	        default:
	        	break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     
        super.onActivityResult(requestCode, resultCode, data);
     
        // Only a RESULT_OK return from the add screen triggers a fetch; any other result leaves
        // the list unchanged.
        if (requestCode == 1401) {
        	if (resultCode == RESULT_OK) {   
        		AjaxCallBack<String> callback = new AjaxCallBack<String>() {
        	            
        			@Override
        			public void onSuccess(String content) { 
        				super.onSuccess(content);
        				
        				if ( content != null
        						&& !content.equals("null")
        						&& !content.equals("") 
        						&& !TextUtils.isEmpty(content)
        						&& !content.equals("null") ){    
        					try {
        						List<RepairListEntity> values = JSON.parseArray(content, RepairListEntity.class);
        						
        						if (values != null && values.size() > 0) {    
        							// The reply is newest first: topId is the first item's id, and
        							// the items are reversed so that prepending leaves the newest on top.
        							topId = values.get(0).getId();
        							Collections.reverse(values);
        							// addFirstListView puts each item at the front in turn, so a
        							// reply of ids 9, 8, 7, reversed to 7, 8, 9, ends up as 9, 8,
        							// 7 above the old rows.
        							addFirstListView((ArrayList<RepairListEntity>)values);
        						}
        					} catch (Exception e) {
        						System.out.println(e.getMessage());        			
        					}
        				}

        				/* Is there has some more messages */
    					if (!loadMoreFlag) {
    						mListView.showNoMoreView();
    					}
    					else {
    						mListView.hideNoMoreView();
    					}
        				
        				// Runs on every successful response, even an empty or unparsable one, so
        				// the footer is always hidden and the no-more view follows the unchanged
        				// loadMoreFlag.
        				mListView.hideFooterView();         				
        			}

        			@Override
        			public void onFailure(Throwable t, int errorNo, String strMsg) {
        				// A failed fetch changes nothing on screen or in the paging state.
        				super.onFailure(t, errorNo, strMsg);
        			}
        		};
        		
        		/* A new request has been added; load the requests newer than topId */
        		HttpClientHelper.loadNewRepairList(
        				Integer.toString(FenriVelApp.getAuthor().getUserId()), 
        				Long.toString(topId), callback);
        	}
        }
    }
    
    /**
     * Renders RepairListEntity rows from the linked list kept by KEBaseLinkedListAdapter; the
     * activity's freshListView, addFirstListView and addLastListView fill it and call
     * notifyDataSetChanged.
     */
    public class MyListAdapter extends KEBaseLinkedListAdapter {
        
        private LayoutInflater layoutInflater;
        private Context context;
        
        public MyListAdapter(Context context) {
            this.context = context;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
            
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
        	RepairListEntity mRepairListEntity;
        	ViewHold holdView = null;
        	// getItem returns null for a position outside the list, so this cast relies on the
        	// list view asking only for positions below getCount.
        	mRepairListEntity = (RepairListEntity)getItem(position); 
        
            // A row is inflated and its child views cached in a ViewHold tag only when no recycled
            // view is passed; otherwise the cached holder is reused. Every field is set again
            // below, so a recycled row never keeps old text.
            if (view == null) {
                holdView = new ViewHold();
                                
              	view = layoutInflater.inflate(R.layout.listitem_repair_request, null);
               	
              	holdView.usericon = (RoundedImageView) view.findViewById(R.id.repair_request_user_icon);
              	holdView.content = (TextView) view.findViewById(R.id.repair_request_content);
             	holdView.response = (TextView) view.findViewById(R.id.repair_request_response);
             	holdView.create_date = (TextView) view.findViewById(R.id.repair_request_create_date);
              	
              	view.setTag(holdView);
            } else {
                holdView = (ViewHold) view.getTag();
             }
            
    		// load the user icon.
    		holdView.usericon.setTag(FenriVelApp.getMheadUrl());
    		// Every row gets the same icon from FenriVelApp.getMheadUrl(), not one per request.
    		// doTask runs on each bind.
    		mImageLoader.addTask(FenriVelApp.getMheadUrl(), holdView.usericon);
    		mImageLoader.doTask();
 
    		holdView.content.setText(mRepairListEntity.getContent());
    		holdView.response.setText(mRepairListEntity.getResponse());
    		holdView.create_date.setText(mRepairListEntity.getCreate_date());
        	
            return view;
        }
        
        /**
         * The child views of one row, stored as that row's tag so a recycled row needs no
         * findViewById calls.
         */
        class ViewHold {
        	public RoundedImageView usericon;
        	public TextView content;
        	public TextView response;
        	public TextView create_date;
         }
        
        @Override
        public int getViewTypeCount() {
            // With a single view type, any recycled row can be bound to any position.
            return 1;
        }
    
        @Override
        public int getItemViewType(int position) {
            return HoldType.NORMAL;
        }
    }

	
	/**
	 * Replaces every row with entities, keeping their order; a null list or a missing adapter
	 * leaves the rows as they were.
	 */
	public void freshListView(ArrayList<RepairListEntity> entities)
	{
		if (entities == null)
			return;
		
		if (mListAdapter == null) {
			return;
		}
		
		mListAdapter.removeAll();
		for (int i = 0; i < entities.size(); i++) {
			mListAdapter.addObject(entities.get(i));
		}

		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Each item goes to the front in turn, so the last element of entities ends up as the top row.
	 */
	public void addFirstListView(ArrayList<RepairListEntity> entities)
	{
		if (entities == null)
			return;
		
		if (mListAdapter== null)
			return;
		
		for (int i = 0; i < entities.size(); i++) {
			mListAdapter.addFirst(entities.get(i));
		}
		
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Appends in the given order, so the server's order continues below the existing rows.
	 */
	public void addLastListView(ArrayList<RepairListEntity> entities)
	{
		if (entities == null)
			return;
		
		if (mListAdapter== null)
			return;
		
		for (int i = 0; i < entities.size(); i++) {
			mListAdapter.addLast(entities.get(i));
		}
		
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows exactly one of the three views: isLoadFailed wins over isLoading, (true, false) shows
	 * the loading view, and (false, false) shows the list.
	 */
	public void loadingProc(boolean isLoading, boolean isLoadFailed)
	{
		if (isLoadFailed) {
    		mLoadingFailed.setVisibility(View.VISIBLE);
    		mLoadingLayout.setVisibility(View.GONE);
    		mListView.setVisibility(View.GONE);
		}
		else {
			mLoadingFailed.setVisibility(View.GONE);
        	if (isLoading) {
        		mLoadingLayout.setVisibility(View.VISIBLE);
        		mListView.setVisibility(View.GONE);
        	}
        	else {
        		mLoadingLayout.setVisibility(View.GONE);
        		mListView.setVisibility(View.VISIBLE);
        	}
		}
	}
	
	/**
	 * Fetches the next page only with a network and while loadMoreFlag holds; otherwise it hides
	 * the footer so it does not stay on screen.
	 */
	@Override
	public void onLoadingMore() {
		/* Net work is unable or there is no more message */
		if (FenriVelCommon.netWorkStatusCheck(this) && loadMoreFlag) {
			loadRequestList();
		}
		else {
			/* Hide footer view */
			mListView.hideFooterView();
		}
	}

	/**
	 * Has no body; initView disables down refresh.
	 */
	@Override
	public void onDownPullRefresh() {
		
	}
}
