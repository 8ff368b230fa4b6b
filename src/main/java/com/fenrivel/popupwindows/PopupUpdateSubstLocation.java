/*
 * Shows a full-screen list of the current user's substations and, when one is tapped, sends the
 * location held by the popup to the server for that substation. The constructor stores longitude,
 * latitude and address, wires the views in initView, then starts loadMySubst. That background
 * request fills the adapter through initListView and switches between the list and the error text
 * with showList. A tap in onItemClick starts a second background request and dismisses the popup
 * at once, so its result toast is shown against the activity rather than the popup.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.SubstLocationEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;
import java.util.List;

public class PopupUpdateSubstLocation extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private Activity 			mContext;
	private View 				mView;
	
	private TextView			mErrorText;
	private ListView			mListView;
	private MyListAdapter		mListAdapter;
	private String				mLongitude = "";
	private String				mLatitude = "";
	private String				mAddress = "";
	

	public PopupUpdateSubstLocation(Activity context, String longitude, String latitude, String address) {
		super(context);
		mContext = context;
		mLongitude = longitude;
		mLatitude = latitude;
		mAddress = address;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView  = inflater.inflate(R.layout.popup_update_subst_location, null);
		
		int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(mView);
		// 设置弹出窗体的宽
		this.setWidth(w);
		// 设置弹出窗体的高
		this.setHeight(h);
		this.setFocusable(true);
		// The background has alpha 0, so it is fully transparent and the inflated layout provides
		// everything that is visible.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		
		// initView must run before loadMySubst because the load result goes to mListAdapter, which
		// initView creates; initListView quietly returns while the adapter is null.
		initView();
		
		loadMySubst();
	}
	
	private void initView(){
		mView.findViewById(R.id.cancel).setOnClickListener(this);
		
		mErrorText = (TextView)mView.findViewById(R.id.update_subst_location_text);
		
		mListAdapter = new MyListAdapter(mContext);
		mListView = (ListView)mView.findViewById(R.id.update_subst_location_listview);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel:
			this.dismiss();
			break;
		}
	}
	
	/**
	 * Exactly one of the two views is visible: true shows the list, false shows the error text.
	 */
	private void showList(boolean show){
		if(show){
			mErrorText.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}else{
			mErrorText.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Replaces the adapter's contents with the given entities in order, then refreshes the list; a
	 * null list or a missing adapter leaves the current rows untouched.
	 */
	public void initListView(ArrayList<SubstLocationEntity> list){
		if(list == null){
			return;
		}
		
		if(mListAdapter == null){
			return;
		}
		
		mListAdapter.removeAll();
        for(int i=0;i<list.size();i++){
        	mListAdapter.addObject(list.get(i));
        }
        mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// All three location values must be non-empty; otherwise an alert is shown, no request is
		// sent and the popup stays open.
		if(TextUtils.isEmpty(mLongitude) || TextUtils.isEmpty(mLatitude) || TextUtils.isEmpty(mAddress)){
			FenriVelCommon.showAlert(mContext, mContext.getString(R.string.activity_location_tool_current_location_error));
			return;
		}
		
		SubstLocationEntity entity = (SubstLocationEntity)mListAdapter.getItem(position);
		
		new AsyncTask<String, Void, String>() {
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... arg0) {
				try {
					// Arguments arrive in the order given to execute: substation id as text,
					// longitude, latitude, address.
					return HttpClientHelper.updateSubstLocation(arg0[0], arg0[1], arg0[2], arg0[3]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any exception turns into the literal text "null", which onPostExecute treats as
				// a failure because it is not the success marker.
				return "null";
			}

			protected void onPostExecute(String str) {
				super.onPostExecute(str);

				if (mContext != null) {
					// Success needs the body to be exactly "success" with its double quotes, a
					// JSON string literal; any other body, including "null" from a failed call,
					// gives the error toast.
					if (str != null && !TextUtils.isEmpty(str) && str.equals("\"success\"")) {
						FenriVelCommon.showToast(mContext, mContext.getString(R.string.activity_location_tool_update_location_success), Toast.LENGTH_SHORT);
					} else {
						FenriVelCommon.showToast(mContext, mContext.getString(R.string.activity_location_tool_update_location_error), Toast.LENGTH_SHORT);
					}
				}
			}
		}.execute(Integer.toString(entity.substid), 
				mLongitude, 
				mLatitude, 
				mAddress);
		
		// Dismissal happens as soon as the request starts, without waiting for its result.
		this.dismiss();
	}
	
	/**
	 * Requests the substation list for the bound user id from FenriVelApp.getAuthor() in the
	 * background, then on the UI thread shows either the list or the error text.
	 */
	private void loadMySubst(){
		new AsyncTask<String, Void, String>() {
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... arg0) {
				try {
					return HttpClientHelper.loadSubsLocationtList(arg0[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "null";
			}

			protected void onPostExecute(String str) {
				super.onPostExecute(str);

				if (mContext != null) {
					// A null, empty or "null" response shows the error text without any parse
					// attempt.
					if (str == null || TextUtils.isEmpty(str) || str.equals("null")) {
						showList(false);
						return;
					}

					if (mContext == null) {
						return;
					}

					try {
						// fastjson reads the body as a JSON array of SubstLocationEntity; an empty
						// array, a null result or a parse exception all end with the error text.
						List<SubstLocationEntity> entity = JSON.parseArray(str, SubstLocationEntity.class);
						if (entity != null && entity.size() > 0) {
							initListView((ArrayList) entity);
							showList(true);
						} else {
							showList(false);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						showList(false);
					}
				}
			}
		}.execute(Integer.toString(FenriVelApp.getAuthor().bindUserId));
	}
	
	/**
	 * Only one row type exists, so getViewTypeCount returns TYPE_NORMAL + 1 = 1 and
	 * getItemViewType always returns 0.
	 */
	public interface BreakdownType {
		int TYPE_NORMAL = 0;
	}
	
	public class MyListAdapter extends KEBaseLinkedListAdapter {
		
		private LayoutInflater 	layoutInflater;
		private Context 		context = null;
				
		public MyListAdapter(Context context) {
			this.context = context;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getViewTypeCount() {
			return BreakdownType.TYPE_NORMAL + 1;
		}

		public int getItemViewType(int position) {
			return BreakdownType.TYPE_NORMAL;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated and its TextView cached in the tag only when convertView is null;
			// reused rows take the cached holder, and the name is set in both cases.
			ViewHold viewholder = null;
			SubstLocationEntity entity = (SubstLocationEntity)getItem(position);
			if (convertView == null) {
				viewholder = new ViewHold();
				convertView = layoutInflater.inflate(R.layout.listitem_update_subst_location, null);
				
				viewholder.substName = (TextView)convertView.findViewById(R.id.substlocation_item_name);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHold) convertView.getTag();
			}
			
			viewholder.substName.setText(entity.substname);
			
			return convertView;
		}
		
		class ViewHold {
			public TextView substName;
		}
	}

}
