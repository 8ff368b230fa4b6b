/*
 * Full-width popup listing four fixed fault filters. Each label is paired by index with a code
 * string in a parallel list. A row tap copies the matching code into the public mDistrictResult
 * and dismisses, and a tap on the outer layout dismisses without a choice. The window height comes
 * from FenriVelCommon.getScreenHeight, measured against an anchor view looked up in the host
 * activity's layout.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;

public class PopupWindowFaultFilter extends PopupWindow implements View.OnClickListener {
	private Activity mContext;
	private View mView;	
	/**
	 * Holds the chosen filter code as a string; stays "" until a row is tapped.
	 */
	public String mDistrictResult="";
	
	private CapacityListAdapter mFaultListAdapter;
	private ArrayList<String> mFaultArrayList = null;
	/**
	 * Parallel to mFaultArrayList: the code at index i belongs to the label shown at row i.
	 */
	private ArrayList<String> mFaultScaleList=null;
	private ListView mFaultListView = null;

	public PopupWindowFaultFilter(Activity context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popup_fault_filter, null);
		// The anchor is found in the activity's view hierarchy, not in the popup, so the
		// activity's current layout must contain this id.
		LinearLayout anchor=(LinearLayout)mContext.findViewById(R.id.common_district_filter_city_area_anchor);
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height=FenriVelCommon.getScreenHeight(dm,anchor);
		int width = dm.widthPixels;

		setContentView(mView);
		setWidth(width);
		setHeight(height);
		
		initView();

		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
	}
	
	
	private void initView(){
		RelativeLayout popupArea = (RelativeLayout)mView.findViewById(R.id.popup_fault_filter);
		popupArea.setOnClickListener(this);
		
		mFaultListAdapter=new CapacityListAdapter(mContext);
		mFaultListView=(ListView) mView.findViewById(R.id.popup_fault_select);
		mFaultListView.setAdapter(mFaultListAdapter);
		mFaultListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The row position indexes the code list directly, e.g. tapping the third row
				// (position 2) stores "2".
				mDistrictResult=mFaultScaleList.get(position);
				dismiss();
			}
		});		
		
		mFaultArrayList=new ArrayList<String>();
		mFaultScaleList=new ArrayList<String>();
		
		// Labels and codes are appended in matching order; adding or reordering an option requires
		// changing both lists at the same index.
		mFaultArrayList.add("全部");
		mFaultScaleList.add("-1");
		mFaultArrayList.add("采集器离线");
		mFaultScaleList.add("1");
		mFaultArrayList.add("逆变器故障态");
		mFaultScaleList.add("2");
		mFaultArrayList.add("逆变器今日无发电"); 
		mFaultScaleList.add("3");  
		freshCapacityListView(mFaultArrayList);
	}

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.popup_fault_filter:
			dismiss();
			break;
		default:
			break;
		}
	}	
    /**
     * Clears the adapter and re-adds every label in order; a null list, or an adapter not yet
     * created, changes nothing.
     */
    public  void freshCapacityListView(ArrayList<String> matchDatas){
        if(matchDatas == null){
            return;
        }
        if(mFaultListAdapter==null){
            return;
        }
        mFaultListAdapter.removeAll();
        for(int i=0;i<matchDatas.size();i++){
        	mFaultListAdapter.addObject(matchDatas.get(i));
        }
        mFaultListAdapter.notifyDataSetChanged();
    }
    /**
     * Shows each label string as a text row, reusing inflated rows through the ViewHold tag.
     */
    public class CapacityListAdapter extends KEBaseLinkedListAdapter {
		private LayoutInflater layoutInflater;
		private Context context;

		public CapacityListAdapter(Context context) {
			this.context = context;
			layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int position, View convertView,ViewGroup parent) {
			ViewHold viewHold = null;
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = layoutInflater.inflate(R.layout.listitem_fault, null);
				viewHold.fault = (TextView) convertView.findViewById(R.id.listitem_fault_tv);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			
			String strCapacity=(String) getItem(position);
			viewHold.fault.setText(strCapacity);
			return convertView;
		}

		class ViewHold {
			public TextView fault;
		}
	}
}
