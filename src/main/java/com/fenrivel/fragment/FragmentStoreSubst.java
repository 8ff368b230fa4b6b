/*
 * Shows the signed-in user's stored items as a paged list and keeps it in step with the server.
 * Each load runs on an AsyncTask: HttpClientHelper fetches a JSON array, fastjson parses it into
 * MyStoreEntity objects, and the adapter is refilled on the first load or appended to on
 * load-more. The first load records the first entry's storeid in initLoadId, and every later page
 * request sends that id as its anchor. A long press stores the row's index in mLongClickPos, which
 * the context menu then reads to share or remove that entry. Tapping a row opens the details
 * screen for a result, and an index it sends back removes that row here.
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
import com.fenrivel.activity.ActivitySubstDetails;
import com.fenrivel.base.KEBaseFragment;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.MyStoreEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.pulltorefreshlistview.OnRefreshListener;
import com.fenrivel.pulltorefreshlistview.RefreshListView;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FragmentStoreSubst extends KEBaseFragment implements AdapterView.OnItemClickListener,
                                                                 OnRefreshListener
{
	/**
	 * Sent to the details screen as the "LastPage" extra.
	 */
	public static String TAG = FragmentStoreSubst.class.getSimpleName();
	private MyListAdapter mListAdapter;
	private ImageLoader mImgLoader;
	private LinearLayout mLoadingLayout;
	private RefreshListView mListView;
	
	//暂无收藏项目
	private TextView mNoCollectSubst = null;
	
	/**
	 * A page reply with fewer entries than this marks the list as complete.
	 */
	public int pageSize = 10;  //每页显示的数量
	/**
	 * Starts at 1; load-more asks for pageNo + 1 and only increments this after a non-empty page
	 * arrives.
	 */
	public int pageNo = 1;	   //当前的页码
	
	/**
	 * Stays -1 until onViewCreated reads it from the signed-in author.
	 */
	private int userId = -1;
	private byte storeType = 0;
	
	/**
	 * Set to the storeid of the first entry of the initial load and sent as the first parameter of
	 * every load-more request.
	 */
	public long initLoadId = -1;   //初始化加载的ID，上滑O翻页加载
	public long pullRefreshId = -1;//上拉刷新ID
	
	/**
	 * Adapter index of the last long-pressed row, or -1 before any long press; read by the context
	 * menu and by removeStoreSubst.
	 */
	private int mLongClickPos = -1;
	
	/**
	 * Shared by the initial load and load-more; decides whether the "no more" footer shows and
	 * whether further pages are requested.
	 */
	private boolean loadMoreFlag = true;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        View rootView = inflater.inflate(R.layout.fragment_store_subst, container, false);
        
        return rootView;
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// This must run before initView, because initView starts the first load, which sends
		// userId.
		userId = FenriVelApp.getAuthor().getUserId();
		 
		initView();
	}
	
    protected void initView()
    {
    	mLoadingLayout = (LinearLayout) getView().findViewById(R.id.fragment_store_subst_loading);
    	
    	mNoCollectSubst = (TextView) getView().findViewById(R.id.fragment_store_subst_no_store);
    	
    	//init ImgLoader
        mImgLoader = new ImageLoader();
        mImgLoader.setContext(getActivity());
        
    	mListAdapter = new MyListAdapter(getActivity());
    	mListView = (RefreshListView) getView().findViewById(R.id.fragment_store_subst_listview);
    	mListView.setAdapter(mListAdapter);
    	mListView.setOnRefreshListener(this);
    	mListView.setOnItemClickListener(this);
    	// Only loading more on upward scroll is used, so onDownPullRefresh does nothing.
    	mListView.disableDownRefresh();
    	
    	//设置项目的操作菜单
        mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
        {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo)
			{
				// Item id 0 is handled as "share" and id 1 as "remove" in onContextItemSelected.
				menu.add(0, 0, 0, "分享");
				MenuItem item = menu.add(0, 1, 0, "取消收藏");
				
			}

        });
        
      //增加长按菜单事件
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// Row positions run one ahead of adapter indices here, so position 1 maps to index
				// 0; returning true consumes the press, so no context menu opens.
				if(position > mListAdapter.getList().size())//最后一行或者其他为非列表理现
					return true;
				
				LinkedList<Object> list = (LinkedList<Object>)mListAdapter.getList();
				MyStoreEntity ms = (MyStoreEntity)list.get(position - 1);
				if(ms == null)
				{
					return true;
				}
				
				// Returning false lets the list go on to open the context menu built above for
				// this row.
				mLongClickPos = position - 1;//from 0; 
				
				return false;
			}
        	
        });
    	
		initLoadStoreSubstList();//加载初始的数据
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
    	//取消关注
    	if(mLongClickPos < 0)
    		FenriVelCommon.showToast(getActivity(), getActivity().getResources().getString(R.string.my_store_subst_remove_fail), Toast.LENGTH_SHORT);
    	
    	// Reads the entry saved by the long-press listener, so both menu items act on the same
    	// row.
    	MyStoreEntity ms = (MyStoreEntity)mListAdapter.getList().get(mLongClickPos);
    	
        switch (item.getItemId())
        {
        case 0:
        	FenriVelCommon.showAlert(getActivity(), "分享功能稍后为您开放哦~");
        	break;
        
        case 1:
        	// The entity's id field, not storeid, is the key sent for removal.
        	removeStoreSubst(ms.id);
            break;
        
        default:
        }
        return super.onContextItemSelected(item);
    }
    
    private void removeStoreSubst(int s_id)
    {
    	// The entry object is captured now, so its current index can be found again when the reply
    	// arrives, even if the list has shifted meanwhile.
    	final Object removeItem = mLongClickPos < 0 ? null : mListAdapter.getList().get(mLongClickPos);
      // When offline, no request is made and nothing is shown to the user.
      boolean netWorkStatus = FenriVelCommon.netWorkStatusCheck(getActivity());
      if(!netWorkStatus)
    	return ;
      
    	
    	AsyncTask<String, Void, String> loadingStorelist = new AsyncTask<String, Void, String>() 
    	{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... params)
			{
//				params[0]   项目编号
				String ret = "null";
				try
				{
					ret = (String) HttpClientHelper.removeStore(params[0]);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				
				return ret;
			}
			
			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				
				Activity aty = getActivity();
				
				// Success means the raw reply is exactly the quoted JSON string success; any other
				// reply leaves the list unchanged.
				if(result != null && !TextUtils.isEmpty(result) && result.equals("\"success\"") && aty != null)//成功
				{
					// If the entry is already gone, for example removed through the details
					// screen, indexOf returns -1 and nothing is removed.
					int removePos = mListAdapter.getList().indexOf(removeItem);
					if(removePos < 0)
						return ;
					
					// The item is taken when the request starts, so the row removed is the one
					// sent to the server.
					removeListViewByPos(removePos);//移出对应的收藏项
				}
			}
			
		} ;
		
		loadingStorelist.execute(Integer.toString(s_id));
    }
    
    /**
     * 加载指定页的关注项目
     */
    public void initLoadStoreSubstList()
    {
      boolean netWorkStatus = FenriVelCommon.netWorkStatusCheck(getActivity());
      if(!netWorkStatus)
    	return ;
      
      // Hides the empty message before loading, so it only reappears if the reply turns out to be
      // empty.
      showNoCollect(false);
      
    	AsyncTask<String, Void, String> loadingStorelist = new AsyncTask<String, Void, String>() 
    	{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				// Hides the list and shows the loading layout until onPostExecute calls
				// loadingProc(false).
				loadingProc(true);
			}
			@Override
			protected String doInBackground(String... params)
			{
//				params[0]   pageSize
//				params[1]   pageNo
//				params[2]   uesrId
//				params[3]   storeType
				String ret = "null";
				try
				{
					// If the request throws, null is returned, which is kept apart from an
					// empty reply.
					ret = (String) HttpClientHelper.loadingStoreList(params[0], params[1], params[2], params[3]);
				} catch (Exception e)
				{
					e.printStackTrace();
					ret = null;
				}
				
				return ret;
			}
			
			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				// If the fragment has lost its activity, the reply is ignored.
				if(getActivity() == null)
					return ;
				
				// A literal "null" text or an empty reply means the user has no stored items; a
				// null result comes from a failed request and shows nothing.
				if(result != null && (result.equals("null") || result.equals("")))
				{
					showNoCollect(true);
				}
				
				if (result != null && !TextUtils.isEmpty(result) && !result.equals("null"))
				{
						
					try
					{
						//原文解析
						List<MyStoreEntity> listss = JSON.parseArray(result, MyStoreEntity.class);
						
						if (listss != null && listss.size() > 0)
						{
							// With pageSize 10, a reply of 7 entries clears the flag and a reply
							// of 10 keeps paging on.
							if(listss.size() < pageSize)
								loadMoreFlag = false;
							else 
								loadMoreFlag = true;
							
							// Replaces every current row with this page.
							freshListView((ArrayList<MyStoreEntity>) listss);
							initLoadId = listss.get(0).storeid;
							pullRefreshId = initLoadId;
						}
					}
					catch(Exception e)
					{
						System.out.println(e.getMessage());
					}
				}
				
				// Runs even when parsing failed, so the footer always matches the current flag.
				if(!loadMoreFlag)
				{
					mListView.showNoMoreView();
				}
				else 
				{
					mListView.hideNoMoreView();
				}
				
				loadingProc(false);
			}
			
		} ;
		
		loadingStorelist.execute(Integer.toString(pageSize), Integer.toString(pageNo), Integer.toString(userId), Byte.toString(storeType));
    }
    
    @Override
    public void onLoadingMore()
    {
    	
      boolean netWorkStatus = FenriVelCommon.netWorkStatusCheck(getActivity());
      if(!netWorkStatus)
      {
    	// The footer is hidden on every early return, so the list does not stay in its loading
    	// state.
    	mListView.hideFooterView();
    	return ;
      }
      
      if(loadMoreFlag == false){
    	  mListView.hideFooterView();
    	  return ;
      }
      
    	AsyncTask<String, Void, String> loadingMoreStoreList = new AsyncTask<String, Void, String>() 
    	{
			@Override
			protected String doInBackground(String... params)
			{
//				params[0]   storeid
//				params[1]   pageSize
//				params[2]   pageno
//              params[3]   uesrId
//              params[4]   storeType
				String ret = "null";
				try
				{
					ret = (String) HttpClientHelper.loadingMoreStoreList(params[0], params[1], params[2], params[3], params[4]);
				} catch (Exception e)
				{
					e.printStackTrace();
					ret = null;
				}
				
				return ret;
			}
			
			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				
				if(getActivity() == null)
					return ;
				
				// A "null" or empty reply ends paging.
				if(result != null && (result.equals("null") || result.equals("")))
				{
					loadMoreFlag = false;//没有更多
				}
				
				if (result != null && !TextUtils.isEmpty(result) && !result.equals("null"))
				{
					try
					{
						//原文解析
						List<MyStoreEntity> listss = JSON.parseArray(result, MyStoreEntity.class);
						
						if (listss != null && listss.size() > 0)
						{
							
							 // Same rule as the first load: a short page means this was the last
							 // one.
							 if(listss.size() < pageSize)
								 loadMoreFlag = false;
							 else 
								 loadMoreFlag = true;
							
							addLastListView((ArrayList<MyStoreEntity>) listss);
							// Example: after the first load pageNo is 1, this request asked for
							// page 2, and pageNo becomes 2, so the next request asks for page 3.
							pageNo++;
						}
						else 
						{
							// An empty JSON array also ends paging.
							loadMoreFlag = false;
						}
						
					}
					catch(Exception e)
					{
						System.out.println(e.getMessage());
					}
					

				}
				
				if(!loadMoreFlag)
				{
					mListView.showNoMoreView();
				}
				else 
				{
					mListView.hideNoMoreView();
				}
				
				// Hides the loading footer for every reply once the activity check has passed.
				mListView.hideFooterView();
				
			}
			
		} ;
		
		// The parameter order must match the params comments in doInBackground above.
		loadingMoreStoreList.execute(Long.toString(initLoadId), Integer.toString(pageSize), Integer.toString(pageNo+1), Integer.toString(userId), Byte.toString(storeType));
    
    }
    
    
    /**
     * Binds MyStoreEntity rows from the adapter's linked list to the item layout, showing the name
     * and creation date.
     */
    public class MyListAdapter extends KEBaseLinkedListAdapter
    {
    	private Context context;
        private LayoutInflater layoutInflater;
        
	    class ViewHold
	    {
	    	public ImageView image;
	    	public TextView nameView;
	    	public TextView dateView;
	    	
	    }
	    
	    public MyListAdapter(Context context)
    	{
    		this.context = context;
    		layoutInflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    	}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent)
    	{
    		ViewHold holder = null;	
    		
    		// New rows are inflated once and their views cached in a ViewHold tag; recycled rows
    		// reuse that holder.
    		if(convertView == null)
    		{
    			holder = new ViewHold();
    			
    			convertView = layoutInflater.inflate(R.layout.listitem_my_store, null);
            
    			holder.image = (ImageView) convertView.findViewById(R.id.my_store_item_icon);
    			holder.nameView = (TextView)convertView.findViewById(R.id.my_store_name);
    			holder.dateView = (TextView)convertView.findViewById(R.id.my_store_date);
    		
    			convertView.setTag(holder);
    		}
            else 
            {   
            	holder = (ViewHold)convertView.getTag();
            }
    		
    		MyStoreEntity itemInfo = (MyStoreEntity) getItem(position);
    		
    		holder.nameView.setText(itemInfo.storename);
    		holder.dateView.setText(itemInfo.create_date);
    			
    		return convertView;
    	}
    }
    
	@Override
	public void onDownPullRefresh()
	{
	}
    
    /**
     * pos is an adapter index from 0; when the last row goes, the empty message shows and the "no
     * more" footer is hidden.
     */
    public void removeListViewByPos(int pos)
    {
    	mListAdapter.removeObject(pos);
    	mListAdapter.notifyDataSetChanged();
    	
	    //读取完毕后在没有数据，隐藏上滑
		if(mListAdapter.getCount() == 0)
		{
			showNoCollect(true);
			mListView.hideNoMoreView();
		}	
		else
		{
			showNoCollect(false);
		}
    	
    }
    
    /**
     * Clears the adapter and adds entries in the order given; does nothing if the list or adapter
     * is null.
     */
    public void freshListView(ArrayList<MyStoreEntity> list)
    {
    	if(list == null)
    		return ;
    	
    	
		if(mListAdapter == null)
			return ;
		
		mListAdapter.removeAll();
		
		for(int j = 0; j<list.size(); j++)
		{
			mListAdapter.addObject(list.get(j));
		}
		
		mListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Each entry is pushed onto the front, so [a, b, c] ends up shown as c, b, a above the old
     * rows.
     */
    public void addFirstListView(ArrayList<MyStoreEntity> list)
    {
    	if(list == null)
    		return ;
    	
		if(mListAdapter == null)
			return ;
		
		for(int j = 0; j<list.size(); j++)
		{
			mListAdapter.addFirst(list.get(j));
		}
		
		mListAdapter.notifyDataSetChanged();	
    }
    
    /**
     * Appends entries after the existing rows, keeping the reply's order.
     */
    public void addLastListView(ArrayList<MyStoreEntity> list)
    {
    	if(list == null)
    		return ;
    	
		if(mListAdapter == null)
			return ;
		
		for(int j = 0; j<list.size(); j++)
		{
			mListAdapter.addLast(list.get(j));
		}
		
		mListAdapter.notifyDataSetChanged();
    }
    
    /**
     * true shows the loading layout in place of the list; false restores the list.
     */
    public void loadingProc(boolean pFlag)
    {
    	if(pFlag == true)
    	{
    		//数据加载中.
			mLoadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
    	}
    	else 
    	{
    		mLoadingLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
    	}
    }
    
    private void showNoCollect(boolean show)
	{
		if(show == true)
		{
			mNoCollectSubst.setVisibility(View.VISIBLE);
		}
		else 
		{
			mNoCollectSubst.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Uses the same position mapping as the long-press listener: row position minus one is the
		// adapter index.
		if(position > mListAdapter.getList().size())//最后一行或者其他为非列表理现
			return ;
		
		LinkedList<Object> list = (LinkedList<Object>)mListAdapter.getList();
		int listPos = position - 1;//from 0;
		MyStoreEntity ms = (MyStoreEntity)list.get(listPos);
		
		if(ms == null)
		{
			return ;
		}
		
		Intent intent = new Intent();
		// Sends the storeid, the adapter index and this fragment's TAG, so the details screen can
		// report back which index to remove.
		intent.putExtra("substId", ms.storeid);
		intent.putExtra("ItemPosition", listPos);
		intent.putExtra("LastPage", TAG);
		
		intent.setClass(getActivity(), ActivitySubstDetails.class);
		
		// 3001 is the request code that onActivityResult matches.
		startActivityForResult(intent, 3001);//跳转到详情
	}
	
	 @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)
		{
		case 3001:
			Activity aty = getActivity();
			if(resultCode == Activity.RESULT_OK)//从详情页面返回
			{
				if(data != null)
				{
					//删除对应的收藏项
					int position = data.getIntExtra("ItemPositionDelete", -1);
					
					if(position > -1)
					{
						this.removeListViewByPos(position);
					}
				}
			}
			break;

		default:
			break;
		}

	}
	
}
