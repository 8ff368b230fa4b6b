/*
 * Shows the signed-in user's profile page and lets the user edit it. On creation, a background
 * task fetches the profile as JSON and fills the nickname, sex, email, area and head photo; the
 * area id is turned into a name through a local SQLite table. Nickname, email and area are edited
 * in other activities and come back through onActivityResult; sex is edited in a popup. A new head
 * photo goes through permission checks, a crop step (request 2005), a save to header.png and an
 * upload whose response code reaches the handler. Leaving the page returns the nickname and any
 * new head bitmap to the caller.
 */
package com.fenrivel.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.database.DataBaseClientHelper;
import com.fenrivel.entity.UserInfoEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.popupwindows.PopupWindowHead;
import com.fenrivel.popupwindows.PopupWindowSex;
import com.fenrivel.util.RomUtils;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.util.UploadUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ActivityMyInfoPage extends KEBaseActivity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {

	public static String TAG = ActivityMyInfoPage.class.getSimpleName();
	private TextView mNickName;
	private TextView mSex;
	private TextView mEmail;
	private TextView mArea;
	private ImageView mHeadPhoto;
	private ImageLoader mImgLoader;
	private DataBaseClientHelper mDataBase;
	/**
	 * Stays -1 until onCreate reads it from the logged-in author; sent as the user id with both
	 * the profile fetch and the upload.
	 */
	private int mUserID = -1;
	private String requestURL = HttpClientHelper.Basic_PortalUrl + "/android/fileOper/fileUpload!uploadHeadImage.action";
	/**
	 * Last cropped head bitmap, set only in the 2005 branch; while null, showResizeImage does
	 * nothing and exitPage sends no HeadBitmap extra.
	 */
	private Bitmap mData = null;
	private ProgressDialog progressDialog; 

	/**
	 * File URI the crop writes to on MIUI; resizeImage sets it and the 2005 branch reads it back,
	 * so it must be set before that result arrives.
	 */
	private Uri uriTemp; 


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_infopage);
		// Must run before initView, because initView starts getUserInfo, which sends this id.
		mUserID = FenriVelApp.getAuthor().getUserId();
		initView();
	}

	/**
	 * Registers this activity as the click listener for every editable view and opens the database
	 * before getUserInfo runs, since its onPostExecute calls updateArea, which queries mDataBase.
	 */
	protected void initView() {

		mImgLoader = new ImageLoader();
		mImgLoader.setContext(this);
		mImgLoader.setDefaultResId(R.drawable.mypage_header_photo_default);

		RelativeLayout back = (RelativeLayout) findViewById(R.id.activity_my_infopage_back);
		back.setOnClickListener(this);
		
		mHeadPhoto = (ImageView) findViewById(R.id.activity_my_infopage_headphoto);
		mHeadPhoto.setOnClickListener(this);

		mNickName = (TextView) findViewById(R.id.activity_my_infopage_nickname);
		mNickName.setOnClickListener(this);
		
		mSex = (TextView) findViewById(R.id.activity_my_infopage_sex);
		mSex.setOnClickListener(this);

		mEmail = (TextView) findViewById(R.id.activity_my_infopage_email);
		mEmail.setOnClickListener(this);

		mArea = (TextView) findViewById(R.id.activity_my_infopage_area);
		mArea.setOnClickListener(this);

		// Opened here and closed in onDestroy.
		mDataBase = new DataBaseClientHelper(this, "myDataBase.db3", 1);
		
		getUserInfo();
	}

	private void getUserInfo() {
		new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				// The sentinel "null" string stays the result when the request throws, so
				// onPostExecute skips the update.
				String result = "null";
				try {
					// params[0] is the user id string given to execute().
					result = HttpClientHelper.loadingMyPageInfo(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				ActivityMyInfoPage mContext = ActivityMyInfoPage.this;
				// Fills the views only when the response is neither the sentinel "null" nor empty.
				if (!result.equals("null") && !result.equals("") && result != null && !TextUtils.isEmpty(result) 
						&& !result.equals("null") && mContext != null) {
					try {

						UserInfoEntity mUserInfoEntity = JSON.parseObject(result, UserInfoEntity.class);

						if (mUserInfoEntity != null) {

							mHeadPhoto.setTag(mUserInfoEntity.imageurl);
							mImgLoader.addTask(mUserInfoEntity.imageurl, mHeadPhoto);
							mImgLoader.doTask();

							mNickName.setText(mUserInfoEntity.nickname);
							
							// A sex value of 1 shows the female label; any other value, 0
							// included, shows the male label.
							if (mUserInfoEntity.sex == 1) {
								mSex.setText(getString(R.string.activity_my_infopage_sex_female));
							} else  {
								mSex.setText(getString(R.string.activity_my_infopage_sex_male));
							} 

							mEmail.setText(mUserInfoEntity.email);

							updateArea(mUserInfoEntity.area);
						}
					} catch (Exception e) {
						// A parse failure leaves the views as the layout set them.
						System.out.println(e.getMessage());
					}
				}

			}

		}.execute(Integer.toString(mUserID));
	}


	/** onClick 消息事件监听器，统一处理控件点击跳转 */
	@Override
	public void onClick(View v) {

		// One intent serves all branches; only the nickname, email and area cases use it.
		Intent mIntent = new Intent();

		switch (v.getId()) {
			case R.id.activity_my_infopage_back:
				exitPage();
				break;
			case R.id.activity_my_infopage_nickname:
				mIntent.setClass(this, ActivityModifyUserInfoPage.class);
				mIntent.putExtra("Info", mNickName.getText().toString());
				// InfoType tells the modify page which field it edits (0 nickname, 1 email); the
				// new value comes back as the MODIFYINFO extra under the same request code.
				mIntent.putExtra("InfoType", (byte)0);
				startActivityForResult(mIntent, 2001);
				break;
			case R.id.activity_my_infopage_sex:
				sexChoice();
				break;
			case R.id.activity_my_infopage_email:
				mIntent.setClass(this, ActivityModifyUserInfoPage.class);
				mIntent.putExtra("userId", mUserID);
				mIntent.putExtra("Info", mEmail.getText().toString());
				mIntent.putExtra("InfoType", (byte)1);
				startActivityForResult(mIntent, 2002);
				break;
			case R.id.activity_my_infopage_area:
				mIntent.setClass(this, ActivityAreaSelect.class);
				mIntent.putExtra("requestCode", 2006);
				startActivityForResult(mIntent, 2006);
				break;				
			case R.id.activity_my_infopage_headphoto:
				headChoice();
				break;
		}

	}

	/** onActivityResult 处理拍照、相册选图、裁剪以及其他Activity得到的返回值 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Camera result: the thumbnail bitmap in the "data" extra is saved as Header/header.png
		// and then handed to the crop, whose result returns as 2005. The switch below has no 2003
		// case.
		if (resultCode == RESULT_OK && requestCode == 2003) {
			Bundle bundle = data.getExtras();
			Bitmap bm = (Bitmap) bundle.get("data");
			if (FenriVelCommon.savePic(bm,  "header.png", "Header/")) {
				resizeImage(getImageUri());
			}
		}
		
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 2001:
					if (data != null)
						mNickName.setText(data.getStringExtra("MODIFYINFO"));
					break;
				case 2002:
					if (data != null)
						mEmail.setText(data.getStringExtra("MODIFYINFO"));
					break;
				case 2004:
					// Gallery pick: the chosen image URI goes straight to the crop.
					Uri uri = data.getData(); 
					resizeImage(uri);
				break; 
				case 2005:
					Bitmap bmp = null;
					// On MIUI the crop wrote its output to uriTemp, so the bitmap is decoded from
					// that file; on other systems it comes back in the "data" extra.
					if(RomUtils.isMiui()){
						try {  
							InputStream in = getContentResolver().openInputStream(uriTemp);
							try {
								bmp = BitmapFactory.decodeStream(in);
							} finally {
								in.close();
							}
				        } catch (IOException e) {  
				            e.printStackTrace();  
				        }   
					} else {
						if (data != null) {
							Bundle extras = data.getExtras(); 
			                bmp = (Bitmap) extras.get("data");  
						}
					}
				    // Only a decoded bitmap is kept in mData and saved over header.png, which
				    // toUploadFile then uploads.
				    if (bmp != null) {
				        mData = bmp;  
				        if (FenriVelCommon.savePic(bmp, "header.png", "Header/")) {
				        	 toUploadFile();  
				        }
				    }  
					break;
				case 2006:
					if (data != null)
						mArea.setText(data.getStringExtra("MODIFYINFO"));
					break;
			}
		}
    }

	/**
	 * Starts the system crop action for a 1:1 square at 300x300 and waits for request 2005. The
	 * read and write grant flags let the crop app open a FileProvider content URI.
	 */
	public void resizeImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// MIUI 裁剪后写入文件，其他系统直接返回数据
		if(RomUtils.isMiui()){  
		    // MIUI output goes to header.jpg, which is not the header.png path used for saving and
		    // uploading; the 2005 branch reads it only through uriTemp.
		    uriTemp = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/FenriVel/Header/header.jpg");  
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, uriTemp);  
		} else {  
		    intent.putExtra("return-data", true);  
		}  
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
		startActivityForResult(intent, 2005);
	}  
	
	/**
	 * Builds the URI for the saved header.png. From API 24 on, the file is shared as a content URI
	 * through the com.fenrivel.fileprovider authority; earlier versions get a plain file URI.
	 */
	private Uri getImageUri() {
		File file = new File(FenriVelCommon.getSDPath() + "/FenriVel/Header/header.png");

		// SDK_INT greater than M (23) means API 24 and above.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			Uri contentUri = FileProvider.getUriForFile(this, "com.fenrivel.fileprovider", file);
			return contentUri;
		} else {
			return Uri.fromFile(file);
		}
	}

	/**
	 * Runs on the handler when the upload answers with code 1: shows mData as the head photo,
	 * shows the success toast and calls obtainUserInfo.
	 */
	private void showResizeImage() {
		if(mData == null) return;
		BitmapDrawable bitmapDrawable = new BitmapDrawable(mData);

		mHeadPhoto.setImageDrawable(bitmapDrawable);
		FenriVelCommon.showToast(this, "上传成功", Toast.LENGTH_SHORT);

		FenriVelCommon.obtainUserInfo(this);
	}
	
	/**
	 * Shows a progress dialog that onUploadDone dismisses, sets this activity as the listener on
	 * the shared UploadUtil instance, and posts header.png as field "image" with the userId
	 * parameter.
	 */
	private void toUploadFile()  {
		File file = new File(FenriVelCommon.getSDPath() + "/FenriVel/Header/header.png");
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在上传文件...");
		progressDialog.show();
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", Integer.toString(this.mUserID));
		uploadUtil.uploadFile(file, "image", requestURL, params);
	}
	

	/**
	 * From API 23 up, each permission check is handled in turn. When obtainCameraPermission
	 * returns true, a toast shows if the "camera" flag is already set, and otherwise CAMERA is
	 * requested with code 101. Storage is checked the same way with code 102. The head popup opens
	 * only when both checks return false. onRequestPermissionsResult sets the flags, so later taps
	 * show the toast instead of asking again.
	 */
	private void headChoice() {
		if (Build.VERSION.SDK_INT > 22) {
			if(FenriVelCommon.obtainCameraPermission(this)) {
				if (FenriVelCommon.getShowPermission(this, "camera")) {
					FenriVelCommon.showToast(this, "您未授权相机权限，无法使用该功能", Toast.LENGTH_SHORT);
				} else {
					String[] permission = { Manifest.permission.CAMERA };
					requestPermissions(permission, 101);
				}
			} else if (FenriVelCommon.obtainReadAndWritePermission(this)) {
				 if (FenriVelCommon.getShowPermission(this, "readAndWrite")) {
					 FenriVelCommon.showToast(this, "您未授权存储权限，无法使用该功能", Toast.LENGTH_SHORT);
				 } else {
					 String[] permission = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
					 requestPermissions(permission, 102);
				 }
			} else {
				PopupWindowHead headPopupWindow = new PopupWindowHead(this);
				headPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		} else {
			PopupWindowHead headPopupWindow = new PopupWindowHead(this);
			headPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 101) {	
			FenriVelCommon.setShowPermission(this, "camera", true);

			// Only the first grant result is read; for request 102 that is WRITE_EXTERNAL_STORAGE.
			boolean cameraAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
			if (cameraAccepted){
				if (FenriVelCommon.obtainReadAndWritePermission(this)) {
					 if (FenriVelCommon.getShowPermission(this, "readAndWrite")) {
						 FenriVelCommon.showToast(this, "您未授权存储权限，无法使用该功能", Toast.LENGTH_SHORT);
					 } else {
						 String[] permission = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
						 requestPermissions(permission, 102);
					 }
				} else {
					PopupWindowHead headPopupWindow = new PopupWindowHead(this);
					headPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}
			}else{
				FenriVelCommon.showToast(this, "您未授权相机权限，无法使用该功能", Toast.LENGTH_SHORT);
			}
		} else if (requestCode == 102) {
			// Set whatever the user answered, so headChoice afterwards shows the toast instead of
			// requesting again.
			FenriVelCommon.setShowPermission(this, "readAndWrite", true);
			boolean readAndWriteAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
			if (readAndWriteAccepted) {
				PopupWindowHead headPopupWindow = new PopupWindowHead(this);
				headPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			} else {
				 FenriVelCommon.showToast(this, "您未授权存储权限，无法使用该功能", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * The popup opens with the current sex text. Its mSexResult is copied back on every dismissal,
	 * however the popup was closed.
	 */
	private void sexChoice() {
		final PopupWindowSex mPopupWindowSex = new PopupWindowSex(this, mSex.getText().toString());
		mPopupWindowSex.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		mPopupWindowSex.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mSex.setText(mPopupWindowSex.mSexResult);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDataBase.close();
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

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through exitPage so the caller gets the result; false is returned after
		// finish() has been called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPage();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns the current nickname, and the head bitmap only when a crop succeeded on this page.
	 */
	private void exitPage()  {
		Intent mIntent = new Intent();
		mIntent.putExtra("nickName", mNickName.getText().toString());
		
		if (mData != null)
			mIntent.putExtra("HeadBitmap", mData);
		
		setResult(RESULT_OK, mIntent);
		finish();
	}
	
	
	/**
	 * The area value is an id looked up in the area table; a null or empty id leaves the area text
	 * unchanged. Errors are printed and the text is kept.
	 */
	private void updateArea(String area) {
		String mName = "";
		if (area == null || TextUtils.isEmpty(area)) {
			return;
		}
		String select_area = "select * from area where id = ?";
		try {
			Cursor c = mDataBase.getReadableDatabase().rawQuery(select_area, new String[] { area });
			mName = converCursorToString(c);
			c.close();
			mArea.setText(mName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Walks every row and keeps the name column of the last one: with rows "A" then "B" it returns
	 * "B". With no rows it returns "".
	 */
	protected String converCursorToString(Cursor cursor) {
		String mString = "";
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			mString = name;
		}
		return mString;
		
	}
	
	/**
	 * msg.what carries the upload response code: 1 shows the new photo, 3 shows the failure toast,
	 * and any other code is ignored.
	 */
	private Handler handler = new Handler()  { 
		@Override
		public void handleMessage(Message msg)  { 
		    switch (msg.what)  { 
		        case 1: 
		        	showResizeImage();
		            break; 
		        case 3: 
		        	FenriVelCommon.showToast(ActivityMyInfoPage.this, "上传失败", Toast.LENGTH_SHORT);
		            break; 
		    } 
		        		
		    } 
	}; 

	/**
	 * Upload size and progress are not shown; only completion matters here.
	 */
	@Override
	public void initUpload(int fileSize) {
		
	}
	
	@Override
	public void onUploadProcess(int uploadSize) {
		
	} 
	
	/**
	 * Dismisses the dialog from toUploadFile and forwards the response code as msg.what. The
	 * handler was created while the activity was built, so showResizeImage and the toasts run on
	 * that thread.
	 */
	@Override
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss(); 
		
        Message msg = new Message(); 
        msg.what = responseCode; 
        handler.sendMessage(msg);
	}

}
