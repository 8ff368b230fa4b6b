/*
 * Shows the user's substation list in a pull-to-refresh list, fetched page by page through
 * AsyncTaskSubstSelectionSearch, and hands the tapped substation back to ActivitySubstSelection.
 * Results are not returned by the search call; they come back as a local broadcast
 * "action.notifyMysubst" whose "SearchSubstList" extra holds a JSON array. UpdateSubstListReceiver
 * either replaces the list or appends to it, depending on the static loadingMoreFlag. For
 * professional user type 10 a filter bar offers district, capacity and fault popups; choosing one
 * clears the other filters and starts a fresh page-1 search. The filter fields, mSearchKey and
 * pageNo are shared state that onLoadingMore reads, so each next page keeps the current filter.
 */
package com.fenrivel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.activity.ActivitySubstSelection;
import com.fenrivel.base.KEBaseFragment;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.SubstEntityData;
import com.fenrivel.popupwindows.PopupWindowCapacityFilter;
import com.fenrivel.popupwindows.PopupWindowDistrictFilter;
import com.fenrivel.popupwindows.PopupWindowFaultFilter;
import com.fenrivel.pulltorefreshlistview.OnRefreshListener;
import com.fenrivel.pulltorefreshlistview.RefreshListView;
import com.fenrivel.task.AsyncTaskSubstSelectionSearch;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**********************************************
*
* @definition 1 地区选择后，发起请求；
*
 **********************************************/

public class FragmentSubstSelectionMySubst extends KEBaseFragment implements AdapterView.OnItemClickListener,
        OnRefreshListener, View.OnClickListener
{

    public static String TAG = FragmentSubstSelectionMySubst.class.getSimpleName();

    /**
     * Shown in place of the list while a fresh search runs; loadingProc switches between the two.
     */
    private LinearLayout mLoadingLayout;
    private RefreshListView mListView;
    private MyListAdapter mListAdapter;
    /**
     * Static, so every instance of this fragment shares it. True means the next broadcast answers
     * a load-more request and is appended; false means it replaces the list. onLoadingMore sets it
     * true, and the filter methods and onStop set it false.
     */
    public static boolean loadingMoreFlag = false;


    /**
     * Kept so that unregisterBroadCast, called from onDestroy, removes the same instance that
     * initView registered.
     */
    private UpdateSubstListReceiver broadcastReceiver;

    /************************province选择项***********************/
    private LinearLayout mAnchorLinearLayout;

    /**
     * Each flag tracks whether its popup counts as open. It is flipped when the popup is shown and
     * flipped again in its dismiss listener, and it picks the highlight colour of the matching
     * label.
     */
    private boolean mPopupDistrictFlag = false;
    private boolean mPopupCapacityFlag = false;
    private boolean mPopupFaultFlag = false;

    /**
     * Assigned only in initFilter when the user type is 10. The colour setters use them and are
     * reached only from click listeners set up in that same branch.
     */
    private TextView mDistrictTextView;
    private TextView mCapacityTextView;
    private TextView mFaultTextView;

    /***************************************************/

    private int professionUserType = -1;
    /**
     * Both values stay -1 until onViewCreated reads them from FenriVelApp. Every search then sends
     * them as strings.
     */
    private int professionUserId = -1;
    /**
     * True while the last page came back full, so another page may exist; onLoadingMore only sends
     * a request when it is true. With pageSize 10, a page of 10 rows keeps it true, and a page of
     * 7 sets it false and shows the no-more view.
     */
    private boolean loadMoreFlag = true;


    /**
     * Sent only by onLoadingMore; onActivityResult sets it.
     */
    private String mSearchKey = "";


    /**
     * "-1" is the value every filter method writes to clear a field. The district pair, capacity
     * range and fault id are sent together with each search.
     */
    private String mProvinceId = "-1";
    private String mCityId = "-1";


    /***************************************************/
    private String mMinCapacity = "-1";
    /**
     * Min and max are filled together by capacityFilter from one "min;max" string.
     */
    private String mMaxCapacity = "-1";
    private String mFaultId = "-1";


    /***************************************************/

    public int pageSize = 10;
    /**
     * Counts the pages already shown. The receiver resets it to 1 when a fresh result replaces the
     * list, it grows by one after each appended page, and onLoadingMore asks for pageNo + 1.
     */
    public int pageNo = 1;
    private ViewStub mViewStub = null;

    /**
     * The three filter methods pass this as the search type; initView and onLoadingMore pass a
     * literal 0 instead.
     */
    private byte mSearchType = 0;
    

    @Override
    public View onCreateView(android.view.LayoutInflater inflater,android.view.ViewGroup container, android.os.Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_substselection_mysubst, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The user type and id must be read before initView, which sends them in the first search,
        // and before initFilter, which checks the type.
        professionUserType = FenriVelApp.getProfessionalUserType();
        professionUserId = FenriVelApp.getProfessionalUserID();

        initView();
        initFilter(view);
    }

    /**
     * Wires up the list, registers the result receiver, then shows the loading view and sends the
     * first, unfiltered search for page 1. The receiver is registered before the request so the
     * result broadcast has somewhere to go.
     */
    protected void initView()
    {
    	mLoadingLayout = (LinearLayout)this.getView().findViewById(R.id.fragment_substselection_mysubst_loading);
    	mListAdapter = new MyListAdapter(getActivity());
        mListView = (RefreshListView) getView().findViewById(R.id.fragment_substselection_mysubst_listview);
        mListView.setAdapter(mListAdapter);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        
        /** 注册电站列表更新广播接收者 */
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // The action string must match the one the search task broadcasts, or results are never
        // shown.
        intentFilter.addAction("action.notifyMysubst");
        broadcastReceiver = new UpdateSubstListReceiver();
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);

        /** 第一次初始化 */
        loadingProc(true);

        /** 发起完全搜索 */
		new AsyncTaskSubstSelectionSearch().substSearch(
                mProvinceId,
                mCityId,
                "",
                Integer.toString(professionUserType),
                Integer.toString(professionUserId),
                Integer.toString(pageSize),
                Integer.toString(pageNo),
                mMinCapacity,
                mMaxCapacity,
                (byte)0,//搜索的不一定是用户输入
                mFaultId);
    }

    /**
     * The filter bar lives in a ViewStub that is inflated only for user type 10. Other user types
     * get no filter bar and no click listeners, so the select methods and colour setters are not
     * reached for them.
     */
    private void initFilter(View view) {

        if (professionUserType == 10) {
            mViewStub = (ViewStub) view.findViewById(R.id.fragment_mysubst_district_filter);
            mViewStub.inflate();

            /**地区选择，设备容量选择，故障筛选*/
            RelativeLayout mRelativeLayoutDistrict = (RelativeLayout) view.findViewById(R.id.common_district_filter_city_area_rl);
            mRelativeLayoutDistrict.setOnClickListener(this);
            RelativeLayout mRelativeLayoutCapacity = (RelativeLayout) view.findViewById(R.id.common_district_filter_capacity_rl);
            mRelativeLayoutCapacity.setOnClickListener(this);
            RelativeLayout mRelativeLayoutFault = (RelativeLayout) view.findViewById(R.id.common_district_filter_fault_rl);
            // The fault cell is switched to visible here, alongside the district and capacity
            // cells.
            mRelativeLayoutFault.setVisibility(View.VISIBLE);
            mRelativeLayoutFault.setOnClickListener(this);
            // The same anchor is used as the drop-down anchor for all three popups.
            mAnchorLinearLayout = (LinearLayout) view.findViewById(R.id.common_district_filter_city_area_anchor);
            mDistrictTextView = (TextView) view.findViewById(R.id.common_district_filter_city_area);
            mCapacityTextView = (TextView) view.findViewById(R.id.common_district_filter_capacity);
            mFaultTextView = (TextView) view.findViewById(R.id.common_district_filter_fault);
        }
    }

    /**
     * Shows the district popup below the anchor and, when it is dismissed, applies its result
     * through districtFilter. The flag flips once here and once more in the dismiss listener, so a
     * show-then-dismiss cycle leaves it false again and the label returns to the normal colour.
     */
    private void selectDistrict() {
        final PopupWindowDistrictFilter mPopupWindowDistrict = new PopupWindowDistrictFilter(getActivity(), mAnchorLinearLayout);
        if (mPopupDistrictFlag) {
            mPopupWindowDistrict.dismiss();
        } else {
            mPopupWindowDistrict.showAsDropDown(mAnchorLinearLayout, 0, 0);
            mPopupWindowDistrict.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The popup's choice is read only when it closes; an empty result makes
                    // districtFilter return without searching.
                    districtFilter(mPopupWindowDistrict.mDistrictResult);
                    mPopupDistrictFlag = !mPopupDistrictFlag;
                    setDistrictTextViewColor(mPopupDistrictFlag);
                }
            });
        }
        mPopupDistrictFlag = !mPopupDistrictFlag;
        setDistrictTextViewColor(mPopupDistrictFlag);
    }

    /**
     * Same flow as selectDistrict: show, highlight the label, then apply the choice and restore
     * the colour on dismiss.
     */
    private void selectCapacity() {
        final PopupWindowCapacityFilter mPopupWindowCapacity = new PopupWindowCapacityFilter(getActivity());
        if (mPopupCapacityFlag) {
            mPopupWindowCapacity.dismiss();
        } else {
            mPopupWindowCapacity.showAsDropDown(mAnchorLinearLayout, 0, 0);
            mPopupWindowCapacity.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The capacity popup's choice is read from its mDistrictResult field and
                    // passed on as a "min;max" string.
                    capacityFilter(mPopupWindowCapacity.mDistrictResult);
                    mPopupCapacityFlag = !mPopupCapacityFlag;
                    setCapacityTextViewColor(mPopupCapacityFlag);
                }
            });
        }
        mPopupCapacityFlag = !mPopupCapacityFlag;
        setCapacityTextViewColor(mPopupCapacityFlag);
    }

    /**
     * Same flow again; the fault popup's mDistrictResult is passed to faultFilter as a fault id.
     */
    private void selectFault() {
        final PopupWindowFaultFilter mPopupWindowFaultFilter = new PopupWindowFaultFilter(getActivity());
        if (mPopupFaultFlag) {
            mPopupWindowFaultFilter.dismiss();
        } else {
            mPopupWindowFaultFilter.showAsDropDown(mAnchorLinearLayout, 0, 0);
            mPopupWindowFaultFilter.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    faultFilter(mPopupWindowFaultFilter.mDistrictResult);
                    mPopupFaultFlag = !mPopupFaultFlag;
                    setFaultTextViewColor(mPopupFaultFlag);
                }
            });
        }
        mPopupFaultFlag = !mPopupFaultFlag;
        setFaultTextViewColor(mPopupFaultFlag);
    }

    /**
     * Expects "province;city". For example, "11;1101" gives mProvinceId "11" and mCityId "1101".
     * The separator must be at index above 0, so a string with no ';' (-1) or a leading ';' (0)
     * does nothing. Capacity, fault and search key are cleared, so only the district filter
     * applies.
     */
    private void districtFilter(String provinceCity) {
        if (TextUtils.isEmpty(provinceCity)) {
            return;
        } else {
            int splitNumber = -1;
            splitNumber = provinceCity.indexOf(";");
            if (splitNumber > 0) {
                mProvinceId = provinceCity.substring(0, splitNumber);
                mCityId = provinceCity.substring(splitNumber + 1);
                mMinCapacity = "-1";
                mMaxCapacity = "-1";
                mFaultId = "-1";
                mSearchKey = "";
                // With this false, the receiver resets pageNo to 1 and replaces the list instead
                // of appending.
                loadingMoreFlag = false;

                loadingProc(true);

                // Page "1" is sent as a literal; pageNo itself is reset only when the receiver
                // handles the result.
                new AsyncTaskSubstSelectionSearch().substSearch(
                        mProvinceId,
                        mCityId,
                        "",
                        Integer.toString(professionUserType),
                        Integer.toString(professionUserId),
                        Integer.toString(pageSize),
                        "1",
                        mMinCapacity,
                        mMaxCapacity,
                        mSearchType,
                        mFaultId);
            }
        }
    }

    /**
     * Uses the same "a;b" format as districtFilter. For example, "0;500" gives mMinCapacity "0"
     * and mMaxCapacity "500", while district and fault are reset to "-1". Both parts are passed on
     * as strings without any numeric check.
     */
    private void capacityFilter(String capacityVal) {
        if (TextUtils.isEmpty(capacityVal)) {
            return;
        } else {
            int splitNumber = -1;
            splitNumber = capacityVal.indexOf(";");
            if (splitNumber > 0) {
                mProvinceId = "-1";
                mCityId = "-1";
                mMinCapacity = capacityVal.substring(0, splitNumber);
                mMaxCapacity = capacityVal.substring(splitNumber + 1);
                mFaultId = "-1";
                mSearchKey = "";
                loadingMoreFlag = false;

                loadingProc(true);
                new AsyncTaskSubstSelectionSearch().substSearch(
                        mProvinceId,
                        mCityId,
                        "",
                        Integer.toString(professionUserType),
                        Integer.toString(professionUserId),
                        Integer.toString(pageSize),
                        "1",
                        mMinCapacity,
                        mMaxCapacity,
                        mSearchType,
                        mFaultId);
            }
        }
    }

    /**
     * No splitting here: the whole non-empty string becomes mFaultId, and district and capacity
     * are cleared.
     */
    private void faultFilter(String faultId) {
        if (TextUtils.isEmpty(faultId)) {
            return;
        } else {
            mProvinceId = "-1";
            mCityId = "-1";
            mMinCapacity = "-1";
            mMaxCapacity = "-1";
            mFaultId = faultId;
            mSearchKey = "";
            loadingMoreFlag = false;

            loadingProc(true);
            new AsyncTaskSubstSelectionSearch().substSearch(
                    mProvinceId,
                    mCityId,
                    "",
                    Integer.toString(professionUserType),
                    Integer.toString(professionUserId),
                    Integer.toString(pageSize),
                    "1",
                    mMinCapacity,
                    mMaxCapacity,
                    mSearchType,
                    mFaultId);
        }
    }

    /**
     * The parameter shadows the field of the same name, so the value passed in picks the pressed
     * or normal colour.
     */
    private void setDistrictTextViewColor(boolean mPopupDistrictFlag) {
        if (mPopupDistrictFlag) {
            mDistrictTextView.setTextColor(getResources().getColor(R.color.district_filter_pressed));
        } else {
            mDistrictTextView.setTextColor(getResources().getColor(R.color.district_filter_normal));
        }

    }

    private void setCapacityTextViewColor(boolean mPopupCapacityFlag) {
        if (mPopupCapacityFlag) {
            mCapacityTextView.setTextColor(getResources().getColor(R.color.district_filter_pressed));
        } else {
            mCapacityTextView.setTextColor(getResources().getColor(R.color.district_filter_normal));
        }
    }

    private void setFaultTextViewColor(boolean mPopupFaultFlag) {
        if (mPopupFaultFlag) {
            mFaultTextView.setTextColor(getResources().getColor(R.color.district_filter_pressed));
        } else {
            mFaultTextView.setTextColor(getResources().getColor(R.color.district_filter_normal));
        }
    }


    /**
     * Called from onDestroy to remove the receiver that initView registered.
     */
    private void unregisterBroadCast(){
    	/** 注销注册的电站列表更新广播 */
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }
    
    /**
     * Every search result arrives here. When loadingMoreFlag is false it resets pageNo to 1,
     * empties the list and refills it via updateSearchList; otherwise updateLoadingMoreSearchList
     * appends the rows.
     */
    private class UpdateSubstListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(loadingMoreFlag == false){
                pageNo = 1;

				removeListView();
				String substationlist = intent.getExtras().getString("SearchSubstList");
				updateSearchList(substationlist);
			}else{
				String substationlist = intent.getExtras().getString("SearchSubstList");
				updateLoadingMoreSearchList(substationlist);
			}
		}
    }

    /**
     * Parses the JSON array with fastjson into SubstEntityData rows that replace the adapter
     * contents. A null string, an empty string, the literal "null" or a detached fragment clears
     * the list and sets loadMoreFlag false. A parse exception is printed, and the list and
     * loadMoreFlag keep their previous values. Every path then sets the no-more footer and hides
     * the loading view.
     */
    public void updateSearchList(String states){
		FragmentActivity activity = getActivity();
    	if(states != null && !TextUtils.isEmpty(states) && !states.equals("null") && activity != null)
    	{
    		try
    		{
    			List<SubstEntityData> substList = JSON.parseArray(states, SubstEntityData.class);
    			if(substList != null && substList.size() > 0)
    			{
    				// Fewer rows than pageSize means this was the last page.
    				if(substList.size() < pageSize){loadMoreFlag = false;}else{loadMoreFlag = true;}

					freshListView((ArrayList<SubstEntityData>) substList);
    			}
    			else
    			{
    				loadMoreFlag = false;
    			}
    		}
    		catch(Exception e)
    		{
    			System.out.println(e.getMessage());
    		}
    	}
    	else
    	{
			removeListView();
			loadMoreFlag = false;
    	}

		/** 提示没有更多 */
		if(loadMoreFlag == false)
		{
			mListView.showNoMoreView();
		}
		else
		{
			mListView.hideNoMoreView();
		}

		/** 隐藏加载视图 */
        loadingProc(false);
    }

    /**
     * Appends a further page to the end of the list. pageNo grows only when at least one row was
     * appended, so an empty or unparsable page leaves it unchanged for the next attempt.
     * loadingProc(false) runs on every path, including when the fragment is detached.
     */
    public void updateLoadingMoreSearchList(String states){
    	if(getActivity() != null){
    		if(states.equals("null") || states.equals("") ){loadMoreFlag = false;}
        	if(states != null && !TextUtils.isEmpty(states) && !states.equals("null"))
        	{
        		try
        		{
        			List<SubstEntityData> substList = JSON.parseArray(states, SubstEntityData.class);
        			if(substList != null && substList.size() > 0)
        			{
        				if(substList.size() < pageSize){loadMoreFlag = false;}else{loadMoreFlag = true;}

						addLastListView((ArrayList<SubstEntityData>) substList);

                        // For example, pageNo 1 means onLoadingMore asked for page 2; after the
                        // append pageNo becomes 2, so the next request asks for page 3.
                        pageNo += 1;
					}
        			else
        			{
						loadMoreFlag = false;
        			}
        		}
        		catch(Exception e)
        		{
        			System.out.println(e.getMessage());
        		}
        	}
        	else
        	{
				loadMoreFlag = false;
        	}

			/** 提示没有更多 */
			if(loadMoreFlag == false)
			{
				mListView.showNoMoreView();
			}
			else
			{
				mListView.hideNoMoreView();
			}
        	
        	/** 隐藏底部加载进度条 */
        	mListView.hideFooterView();
    	}
    	loadingProc(false);
    }

	@Override
	public void onDownPullRefresh() {
		if(FenriVelCommon.netWorkStatusCheck(getActivity())){
			mListView.hideHeaderView();
		}else{
			mListView.hideHeaderView();
		}
	}

	@Override
	public void onLoadingMore() {
        if (FenriVelCommon.netWorkStatusCheck(getActivity()) && loadMoreFlag == true) {
            loadingMoreFlag = true;
            new AsyncTaskSubstSelectionSearch().substSearch(
                    mProvinceId,
                    mCityId,
                    mSearchKey,
                    Integer.toString(professionUserType),
                    Integer.toString(professionUserId),
                    Integer.toString(pageSize),
                    Integer.toString(pageNo + 1),
                    mMinCapacity,
                    mMaxCapacity,
                    (byte)0,//加载更多默认不是输入
                    mFaultId);
        }else{
        	mListView.hideFooterView();
        }
	}
    
    /**
     * Binds SubstEntityData rows to list items; row storage and its add and remove methods come
     * from KEBaseLinkedListAdapter.
     */
    public class MyListAdapter extends KEBaseLinkedListAdapter {
        private LayoutInflater layoutInflater;
        private Context context;

        public MyListAdapter(Context context) {
            this.context = context;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        /**
         * Caches a row's child views in the row's tag, so recycled rows skip the findViewById
         * lookups.
         */
        class ViewHold
        {
            public ImageView image;
            public ImageView stateImage;
            public TextView nameView;
            public TextView describeView;
            public TextView builddateView;
            public TextView capacityView;
            public TextView energyView;
            public TextView browerNumView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHold holderView = null;

            // A new row is inflated only when no recycled view is offered; otherwise its cached
            // holder is reused.
            if (convertView == null) {
                holderView = new ViewHold();
                convertView = layoutInflater.inflate(R.layout.listview_substitem, null);
                holderView.image = (ImageView) convertView.findViewById(R.id.substitem_icon);
                holderView.stateImage = (ImageView) convertView.findViewById(R.id.subst_state);
                holderView.nameView = (TextView) convertView.findViewById(R.id.substitem_name);
                holderView.describeView = (TextView) convertView.findViewById(R.id.substitem_describe);
                holderView.builddateView = (TextView) convertView.findViewById(R.id.substitem_builddate);
                holderView.capacityView = (TextView) convertView.findViewById(R.id.substitem_capacity);
                holderView.energyView = (TextView) convertView.findViewById(R.id.substitem_energy_totay);
                holderView.browerNumView = (TextView)convertView.findViewById(R.id.substitem_browernum);
                convertView.setTag(holderView);
            }
            else {
                holderView = (ViewHold) convertView.getTag();
            }

            SubstEntityData entity = (SubstEntityData)getItem(position);
            
            
            // A state of zero or below shows the state icon; a positive state clears it to
            // transparent, which matters because recycled rows may still carry the icon.
            if(entity.state <= 0){
                holderView.stateImage.setImageResource(R.drawable.substitem_stateicon);
            }else{
                holderView.stateImage.setImageResource(android.R.color.transparent);
            }
        	holderView.nameView.setText(entity.substName);
        	holderView.describeView.setText(entity.describe);
        	holderView.capacityView.setText("装机容量: " + Float.toString(entity.capacity) + " kW");
            // The build date is in seconds and becomes milliseconds here. The cast to long happens
            // before the multiply, so large values do not overflow int. For example, 86400 becomes
            // 86,400,000 ms, which is 1970-01-02 in UTC.
            Date builddate = new Date((long)entity.getBuilddate() * 1000);
            // getYear counts from 1900 and getMonth from 0, hence the +1900 and +1. The fields use
            // the device's default time zone.
            String buildDateString = String.format("建站日期: %04d-%02d-%02d",
                    builddate.getYear() + 1900,
                    builddate.getMonth() + 1,
                    builddate.getDate());
        	holderView.builddateView.setText(buildDateString);
            holderView.energyView.setText("今日电量: " + entity.dayEnergy + " kWh");
            // Shows the view count and the commend count of the row.
            holderView.browerNumView.setText(String.format("浏览 %d    赞 %d",entity.viewcount,entity.commendcount));

            return convertView;
        }
    }

    /**
     * Unregisters the receiver here because initView registered it once for the fragment's life.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadCast();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Resetting the shared flag makes the next broadcast count as a fresh result that replaces the
     * list.
     */
    @Override
    public void onStop() {
        super.onStop();
        loadingMoreFlag = false;
    }

    /**
     * Empties the adapter and refreshes the list view immediately.
     */
    public void removeListView() {
        mListAdapter.removeAll();
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the adapter contents with the given rows; a null list or a missing adapter leaves
     * everything unchanged.
     */
    public void freshListView(ArrayList<SubstEntityData> substlist) {
        if (substlist == null) {return;}
        if (mListAdapter == null) {return;}
        mListAdapter.removeAll();
        for (int i = 0; i < substlist.size(); i++) {
            SubstEntityData entity = substlist.get(i);
            mListAdapter.addObject(entity);
        }
        mListAdapter.notifyDataSetChanged();
    }

    public void addFirstListView(ArrayList<SubstEntityData> substlist) {
        if (substlist == null) {return;}
        if (mListAdapter == null) {return;}
        for (int i = 0; i < substlist.size(); i++) {
            SubstEntityData entity = substlist.get(i);
            mListAdapter.addFirst(entity);
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Appends rows in order after the existing ones; it returns early on a null list or a missing
     * adapter.
     */
    public void addLastListView(ArrayList<SubstEntityData> substlist) {
        if (substlist == null) {return;}
        if (mListAdapter == null) {return;}
        for (int i = 0; i < substlist.size(); i++) {
        	SubstEntityData entity = substlist.get(i);
            mListAdapter.addLast(entity);
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * The loading layout and the list are shown in turn: true shows the loading layout and hides
     * the list, and false does the reverse.
     */
    public void loadingProc(boolean isshow)
    {
    	if(isshow == true)
    	{
    		mLoadingLayout.setVisibility(LinearLayout.VISIBLE);
            mListView.setVisibility(RefreshListView.GONE);
    	}
    	else
    	{
    		mLoadingLayout.setVisibility(LinearLayout.GONE);
            mListView.setVisibility(RefreshListView.VISIBLE);
    	}
    }

	/**
	 * Packs the tapped substation's id, name, capacity, longitude and "dimension" into the result.
	 * It then sets RESULT_OK on ActivitySubstSelection's static instance and finishes it, so the
	 * choice reaches whoever started that activity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
    	// Positions beyond the size of the adapter's list are ignored.
    	if(position > mListAdapter.getList().size()){return;}
        SubstEntityData entity = (SubstEntityData) parent.getAdapter().getItem(position);
        

        // A null row leaves the selection screen open with no result set.
        if (entity == null) {return;}

        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putInt("substid", entity.substId);
        bundle.putString("substname", entity.substName);
        bundle.putFloat("capacity", entity.capacity);
        bundle.putDouble("longitude", entity.longitude);
        bundle.putDouble("dimension", entity.dimension);
        intent.putExtras(bundle);

        ActivitySubstSelection.substSelectionInstance.setResult(Activity.RESULT_OK, intent);
        ActivitySubstSelection.substSelectionInstance.finish();
	}

    /**
     * These three ids only get this listener in the type-10 branch of initFilter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_district_filter_city_area_rl:
                selectDistrict();
                break;
            case R.id.common_district_filter_capacity_rl:
                selectCapacity();
                break;
            case R.id.common_district_filter_fault_rl:
                selectFault();
                break;
        }
    }

    /**
     * Other request codes only reach the superclass. No search starts here; the stored key takes
     * effect on the next onLoadingMore.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                // Request code 3 stores the search key. Only onLoadingMore sends it; the first
                // search and the filter searches send "". The search screen sent no filter, so
                // the filters are cleared for the pages that follow.
                if (resultCode == getActivity().RESULT_OK && data != null) {
                    mSearchKey = data.getStringExtra("SearchSubstKey");
                    mProvinceId = "-1";
                    mCityId = "-1";
                    mMinCapacity = "-1";
                    mMaxCapacity = "-1";
                    mFaultId = "-1";
                }
                break;
        }
    }
}
