/*
 * Drop-down menu for a station detail screen that adds the station to, or removes it from, the
 * user's collection on the server. The constructor records ids and names, reads the user id from
 * FenriVelApp and wraps the window to its content. It also closes the window when a touch ends
 * above the menu body. initView derives the collected state from the store id, and
 * setCollectionState keeps the button's selected state and label in line with mIsCollection. A
 * collect tap either opens the login screen or, when logged in and online, runs an AsyncTask that
 * calls HttpClientHelper off the main thread and updates state and UI in onPostExecute.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityLogin;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

public class PopupWindowSubstMore extends PopupWindow implements View.OnClickListener{
	
	private Activity mContext;
	private View mView;
	
	/**
	 * -1 marks an id not yet supplied; the constructor overwrites all three.
	 */
	private int mUserId = -1, mSubstId = -1, mStoreId = -1;
	private String mSubstName = "示例电站";
	/**
	 * Sent as the type argument of the add request; it stays 0 throughout this class.
	 */
	private byte storeType = 0;
	private String mImageurl = "";
	
	/**
	 * Public so the caller can read whether the station is collected; a store id of 0 means not
	 * collected.
	 */
	public boolean mIsCollection = false;
	private LinearLayout mCollectRl;
	private TextView mCollectText;
	
	public PopupWindowSubstMore(Activity context,int substId,int storeId,String substName,String imageurl) {
		super(context);
		this.mContext = context;
		// Requires an author object to be present in FenriVelApp at construction, even though
		// login is only checked later in onClick.
		this.mUserId = FenriVelApp.getAuthor().getUserId();
		this.mSubstId = substId;
		this.mStoreId = storeId;
		this.mSubstName = substName;
		this.mImageurl = imageurl;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		mView = inflater.inflate(R.layout.popup_subst_detail_more_menu, null);
		
		int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
		initView();
		
		// 设置弹出窗体的View
		this.setContentView(mView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体可点击
		this.setFocusable(true);

		// Unlike the other popups in this package, this one wraps its content and uses the
		// MyPopAnimStyle animation.
		this.setAnimationStyle(R.style.MyPopAnimStyle);
		
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		// 点击菜单上方区域时关闭窗体
		mView.setOnTouchListener(new View.OnTouchListener() {

    		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of the menu body within mView is the boundary. With the body's top at
				// 120, a touch released at y = 40 closes the window, while one released at y = 200
				// does not. Returning true consumes every touch on mView.
				int h = mView.findViewById(R.id.popup_subst_detail_ll).getTop();
				int y=(int) event.getY();
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(y<h){
						dismiss();
					}
				}
				return true;
			}        
        });
	}

	private void initView() {
		// 收藏
		mCollectRl = (LinearLayout) mView.findViewById(R.id.popup_subst_detail_collect);
		mCollectRl.setOnClickListener(this);
		mCollectText = (TextView) mView.findViewById(R.id.popup_subst_detail_collect_text);
		
		// Any non-zero store id is taken as an existing collection entry.
		if(mStoreId == 0)
			this.mIsCollection = false;
		else
			this.mIsCollection = true;
		
		setCollectionState();
	}
	
	private void setCollectionState(){
		if(mIsCollection){
			mCollectRl.setSelected(true);
			mCollectText.setText(mContext.getString(R.string.delete_collection));
		}else{
			mCollectRl.setSelected(false);
			mCollectText.setText(mContext.getString(R.string.add_collection));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_subst_detail_collect:
			if(FenriVelApp.getIsLogin())
				// 处理添加收藏事宜
				commitCollection();
			else{
				Intent intent = new Intent();
				intent.setClass(mContext, ActivityLogin.class);
				// The login screen is started for a result with request code 4002 on the activity,
				// and the menu closes.
				mContext.startActivityForResult(intent, 4002);
				this.dismiss();
			}
			break;
		}
	}
	
	private void commitCollection(){
		// Without network the tap does nothing further in this class.
		if(!FenriVelCommon.netWorkStatusCheck(mContext))
			return;
		
		// The same store id that set mIsCollection also picks add or remove, so the two stay in
		// step.
		if(mStoreId == 0){
			// 添加收藏
			new AsyncTask<String,Void,String>(){
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				
				@Override
				protected String doInBackground(String... params) {
					String strPram = "null";

					try {
						// Parameters arrive in execute order: user id, store type, station id,
						// station name, image url.
						strPram = HttpClientHelper.addStore(params[0], params[1],params[2],params[3],params[4]);
						
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception is turned into the text "null", which then fails the
						// success check in onPostExecute.
						strPram = "null";
					}

					return strPram;
				}
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if(mContext != null){
						
						// Only the exact response text "success" with its surrounding double
						// quotes counts as success. On success the button switches to the remove
						// label before the window closes; anything else shows the failure toast
						// and leaves the window open.
						if(result != null && !TextUtils.isEmpty(result) && result.equals("\"success\"")){
							FenriVelCommon.showToast(mContext,
									mContext.getString(R.string.activity_collect_commit_success), Toast.LENGTH_SHORT);
							
							mIsCollection = true;
							setCollectionState();
							
							dismiss();
						}else{
							FenriVelCommon.showToast(mContext,
									mContext.getString(R.string.activity_collect_commit_failed), Toast.LENGTH_SHORT);
						}
					}
				}
				
			}.execute(Integer.toString(mUserId),Byte.toString(storeType),Integer.toString(mSubstId),mSubstName,mImageurl);
		}else{
			// 删除收藏
			new AsyncTask<String,Void,String>(){
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				
				@Override
				protected String doInBackground(String... params) {
					String strPram = "null";

					try {
						// Removal needs only the store id, passed as its decimal string.
						strPram = HttpClientHelper.removeStore(params[0]);
						
					} catch (Exception e) {
						e.printStackTrace();
						strPram = "null";
					}

					return strPram;
				}
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// On any other result, including the "null" fallback, only a toast shows;
					// mIsCollection stays true and the window stays open.
					if(mContext != null &&
							result != null && !TextUtils.isEmpty(result) && result.equals("\"success\"")){
						
						mIsCollection = false;
						setCollectionState();
						
						dismiss();
					}else if(mContext != null){
						FenriVelCommon.showToast(mContext,
								mContext.getString(R.string.my_store_subst_remove_fail), Toast.LENGTH_SHORT);
					}
				}
				
			}.execute(Integer.toString(mStoreId));
		}
	}
}
