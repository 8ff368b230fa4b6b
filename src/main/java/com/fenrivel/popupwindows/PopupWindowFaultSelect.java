/*
 * Full-screen popup listing fault types fetched from HttpClientHelper.queryFaultinfo on a
 * background AsyncTask. The response is parsed with fastjson into FaultInfoEntity objects. The
 * constructor seeds the public result fields with the caller's current name and id, so closing
 * without a pick hands those values back. When the fetch returns the "null" marker or an empty
 * string, or the parse fails or yields null, the not-found text replaces the list. A row tap
 * stores the entity's description and numeric id and dismisses.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseLinkedListAdapter;
import com.fenrivel.entity.FaultInfoEntity;
import com.fenrivel.http.HttpClientHelper;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowFaultSelect extends PopupWindow implements AdapterView.OnItemClickListener, View.OnClickListener {
	private Activity mContext;
	private View mView;

	public String mFaultResult = "";

	/**
	 * Starts as the caller's id and changes only when a row is tapped.
	 */
	public int mFaultId = -1;
	private MyListAdapter mListAdapter;
	private ListView mListView;
	private TextView mFailed;

	public PopupWindowFaultSelect(Activity context,String faultName,int faultId) {
		super(context);
		mContext = context;
		mFaultResult=faultName;
		mFaultId=faultId;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popup_fault_selector, null);

		setContentView(mView);
		int height = context.getWindowManager().getDefaultDisplay().getHeight();
		int width = context.getWindowManager().getDefaultDisplay().getWidth();

		setContentView(mView);
		setWidth(width);
		setHeight(height);

		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		
		// Runs after the window is configured; initView finishes by starting the network fetch, so
		// rows appear only once the task completes.
		initView();
	}

	private void initView() {
		mFailed=(TextView)mView.findViewById(R.id.fault_not_found);
		
		mListAdapter = new MyListAdapter(mContext);
		mListView = (ListView) mView.findViewById(R.id.fault_type_listview);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		
		RelativeLayout popupArea = (RelativeLayout) mView.findViewById(R.id.popupwindow_fault_type);
		popupArea.setOnClickListener(this);
		
		getType();
	}

	private void getType() {
		new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				// Starts as the string "null", which is also returned when the query throws;
				// onPostExecute treats that literal as a failure.
				String response = "null";
				try {
					response=HttpClientHelper.queryFaultinfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (mContext != null) {
					// A "null" or empty response shows the not-found text and hides the list.
					if(result.equals("null")||result.equals(""))
					{
						mFailed.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
					else{
							if (result != null && !TextUtils.isEmpty(result) && !result.equals("null")) {
								List<FaultInfoEntity> faultList=null;
								try {
									// A malformed body throws here, and the catch below switches
									// to the not-found text instead of crashing.
									faultList = (List<FaultInfoEntity>) JSON.parseArray(result,FaultInfoEntity.class);
									if (faultList == null) {
										mFailed.setVisibility(View.VISIBLE);
										mListView.setVisibility(View.GONE);
									} else {
										mFailed.setVisibility(View.GONE);
										mListView.setVisibility(View.VISIBLE);
										initListView((ArrayList<FaultInfoEntity>) faultList);
									}
								} catch (Exception e) {
									System.out.println(e.getMessage());
									mFailed.setVisibility(View.VISIBLE);
									mListView.setVisibility(View.GONE);
								}
									
								
							} else {
								mFailed.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							}
					}
				}
			}
		}.execute();
	}

	public void initListView(ArrayList<FaultInfoEntity> entityList) {
		if (entityList == null) {
			return;
		}
		if (mListAdapter == null) {
			return;
		}
		mListAdapter.removeAll();
		for (int i = 0; i < entityList.size(); i++) {
			mListAdapter.addObject(entityList.get(i));
		}
		mListAdapter.notifyDataSetChanged();
	}

	public interface BreakdownType {
		public final static int TYPE_NORMAL = 0;
	}

	public class MyListAdapter extends KEBaseLinkedListAdapter {
		private LayoutInflater layoutInflater;
		private Context context;

		/**
		 * Every row uses the same layout, so a single view type is reported.
		 */
		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		public MyListAdapter(Context context) {
			this.context = context;
			layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold = null;
			// The entity is fetched before the recycle check, because its description is needed
			// whichever branch runs.
			FaultInfoEntity entity=(FaultInfoEntity) getItem(position);
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = layoutInflater.inflate(R.layout.listitem_fault_pop, null);
				viewHold.type = (TextView) convertView.findViewById(R.id.listitem_breakdown_text);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			viewHold.type.setText(entity.describe_);
			return convertView;
		}

		class ViewHold {
			public TextView type;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
		// Reads the entity from the adapter, not from the clicked view, so the position maps to
		// the same object that was rendered.
		FaultInfoEntity entity=(FaultInfoEntity) mListAdapter.getItem(position);
		mFaultResult = entity.describe_;
		// The id is converted with Integer.valueOf and unboxed into the int field; this replaces
		// the value passed to the constructor.
		mFaultId=Integer.valueOf(entity.id);
		dismiss();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// An outside tap dismisses and keeps the seeded name and id.
		case R.id.popupwindow_fault_type:
			dismiss();
			break;
		}
	}
}
