/*
 * Offers a fixed list of capacity ranges sized to fit against an anchor in the host activity, and
 * records the chosen range. initView builds two parallel lists: display labels fed to the adapter
 * and matching "low;high" strings, kept aligned by index. A row tap copies the matching range
 * string into the public mDistrictResult and dismisses. Tapping the root layout dismisses without
 * changing the result, which stays "" unless a row was chosen.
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

public class PopupWindowCapacityFilter extends PopupWindow implements View.OnClickListener {
	private Activity 			mContext;
	private View 				mView;
	
	/**
	 * Holds the selected "low;high" string after a row tap, or "" if the popup closed without a
	 * choice.
	 */
	public	String				mDistrictResult = "";

	private ArrayList<String> 	mCapacityArrayList = null;
	private ArrayList<String> 	mCapacityScaleList = null;
	private ListView 			mCapacityListView = null;
	private CapacityListAdapter	mCapacityListAdapter;
	

	public PopupWindowCapacityFilter(Activity context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView  = inflater.inflate(R.layout.popup_capacity_filter, null);
		
		
		// The anchor is looked up in the host activity, not in the popup, and passed with the
		// display metrics to FenriVelCommon.getScreenHeight to get the popup height; the width is
		// the full display width.
		LinearLayout layout = (LinearLayout)mContext.findViewById(R.id.common_district_filter_city_area_anchor);
				
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int h = FenriVelCommon.getScreenHeight(dm, layout);
		int w = dm.widthPixels;
		// 设置弹出窗体的View
		this.setContentView(mView);
		// 设置弹出窗体的宽
		this.setWidth(w);
		// 设置弹出窗体的高
		this.setHeight(h);
		
		// 初始化
		initView();
		
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
	
	private void initView(){
		RelativeLayout layout = (RelativeLayout)mView.findViewById(R.id.popup_capacity_filter);
		layout.setOnClickListener(this);
		
		mCapacityListAdapter = new CapacityListAdapter(mContext);
		mCapacityListView = (ListView)mView.findViewById(R.id.popup_capacity_select);
		mCapacityListView.setAdapter(mCapacityListAdapter);
		mCapacityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The same position indexes both lists, so a label and its range must always be
				// added together; tapping the second row, for example, stores "0;3".
				mDistrictResult = mCapacityScaleList.get(position);
				dismiss();
			}
			
		});
		
		mCapacityArrayList = new ArrayList<String>();
		mCapacityScaleList = new ArrayList<String>();
		// The first row maps to "-1;-1" and the last to "1000;" with nothing after the separator,
		// so any reader of mDistrictResult has to handle both forms.
		mCapacityArrayList.add("全部");
		mCapacityScaleList.add("-1;-1");
		mCapacityArrayList.add("3kW及以下");
		mCapacityScaleList.add("0;3");
		mCapacityArrayList.add("3kW        ~    10kW");
		mCapacityScaleList.add("3;10");
		mCapacityArrayList.add("10kW     ~    100kW");
		mCapacityScaleList.add("10;100");
		mCapacityArrayList.add("100kW   ~    1000kW");
		mCapacityScaleList.add("100;1000");
		mCapacityArrayList.add("1000kW及以上");
		mCapacityScaleList.add("1000;");
		freshCapacityListView(mCapacityArrayList);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.popup_capacity_filter:
			dismiss();
			break;
		}
	}
	
	/**
	 * Clears the adapter and appends each label in order before refreshing; a null list or a
	 * missing adapter leaves it unchanged.
	 */
	public void freshCapacityListView(ArrayList<String> list){
		if(list == null){
			return;
		}
		
		if(mCapacityListAdapter == null){
			return;
		}
		
		mCapacityListAdapter.removeAll();
        for(int i=0;i<list.size();i++){
        	mCapacityListAdapter.addObject(list.get(i));
        }
        mCapacityListAdapter.notifyDataSetChanged();
	}
	
	public class CapacityListAdapter extends KEBaseLinkedListAdapter {
		
		private LayoutInflater 	layoutInflater;
		private Context 		context = null;
		
		
		
		public CapacityListAdapter(Context context) {
			this.context = context;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * A row is inflated only when convertView is null, and its holder is reused from the tag
		 * otherwise; the label text is set on both new and reused rows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewholder = null;
			if (convertView == null) {
				viewholder = new ViewHold();
				convertView = layoutInflater.inflate(R.layout.listitem_capacity, null);

				viewholder.capacity = (TextView) convertView.findViewById(R.id.listitem_capacity_tv);

				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHold) convertView.getTag();
			}
			String capacity = (String)getItem(position);
			viewholder.capacity.setText(capacity);
			
			return convertView;
		}
		
		class ViewHold {
			public TextView capacity;
		}
	}

}
