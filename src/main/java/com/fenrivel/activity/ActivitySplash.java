/*
 * Runs the launch screen: after a two-second pause it checks whether the user has accepted the
 * usage protocol, then shows a splash advert and moves on to the guide or home screen.
 * ProtocolTimeCount fires protocol(), which either shows ProtocolAlertPopup or goes straight to
 * the splash. The splash path starts a five-second TimeCount and asks the server which advert to
 * show, an image or a proxied video. Navigation happens when the timer ends, the video finishes or
 * the video fails. For returning users with saved credentials, a background login runs in parallel
 * and, on success, fills FenriVelApp and starts two session-sync tasks.
 */
package com.fenrivel.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseFragmentActivity;
import com.fenrivel.entity.SplashEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.popupwindows.ProtocolAlertPopup;
import com.fenrivel.task.GlobalHandler;
import com.fenrivel.util.PreferencesUtils;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.util.VideoLoader;
import com.fenrivel.util.VideoLoaderStateListener;
import com.fenrivel.widget.FullScreenVideoView;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 */

public class ActivitySplash extends KEBaseFragmentActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
	public static String TAG = ActivitySplash.class.getSimpleName();
	/**
	 * How long the image splash stays up, in milliseconds, before gotoNextPage() runs; the video
	 * path cancels this timer and waits for playback to end instead.
	 */
	private static final int IMAGESPLASH_DELAY = 5000;

	/**
	 * Created in onCreate and cancelled in onDestroy so protocol() cannot fire after the activity
	 * is gone.
	 */
	private ProtocolTimeCount mProtocolTimeCount = null;
	/**
	 * Stays null until protocol() or initView() creates it; onDestroy checks for null before
	 * cancelling.
	 */
	private TimeCount mTimeCount = null;
	private LinearLayout mImageSplashLL;
	private RelativeLayout mVideoSplashRL;
	private ImageView mImageSplashIV;
	private FullScreenVideoView mVideoSplashVV;
	private TextView mAdvTip;
	/**
	 * Server reply parsed in the splash request callback; the advert click handlers read it and do
	 * nothing while it is null.
	 */
	private SplashEntity entity;
	private ImageLoader mImgLoader;
	private VideoLoader mVideoLoader;
	/**
	 * Maps each view to the resource ids tied to it; only the splash image is put in it.
	 */
	Map<View, int[]> recycleViews;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		// Two-second countdown with one-second ticks; ticks do nothing, so protocol() simply runs
		// two seconds after creation.
		mProtocolTimeCount = new ProtocolTimeCount(2000, 1000);
		mProtocolTimeCount.start();
	}

	private void protocol()
	{
		if (!FenriVelApp.getProtocolFlag())
		{
			final ProtocolAlertPopup popupWindow = new ProtocolAlertPopup(ActivitySplash.this);
			popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					// mResult is read only after the popup is dismissed, so it holds the user's
					// final choice: true means accepted.
					if (popupWindow.mResult)
					{
						FenriVelApp.setProtocolFlag(true);
						initView();
					}
					else
					{
						// On refusal, location updates are stopped, both stored coordinates are
						// set to empty strings, and the process is killed, so no later code runs.
						FenriVelApp.onLocationDestory();
						PreferencesUtils.putString(ActivitySplash.this, "Lantitude", "");
						PreferencesUtils.putString(ActivitySplash.this, "Lontitude", "");
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			});
		}
		else
		{
			// This branch starts the timer before the advert request, so navigation happens after
			// five seconds even if the request never answers.
			mTimeCount = new TimeCount(IMAGESPLASH_DELAY, 1000);
			mTimeCount.start();
			loadSplash();
			// Auto-login is skipped on first use, because that path goes to the guide screen
			// instead of home.
			if(!FenriVelApp.getFirstUse()) {
				autoLogin();
			} 
		}
	}

	/**
	 * Used right after the protocol is accepted; unlike the branch for already-accepted users, it
	 * does not call autoLogin().
	 */
	private void initView()
	{
		mTimeCount = new TimeCount(IMAGESPLASH_DELAY, 1000);
		mTimeCount.start();
		loadSplash();
	}

	/**
	 * Shows exactly one of the two splash containers: true shows the video layout, false shows the
	 * image layout.
	 */
	private void videoProc(boolean isplay)
	{
		if(isplay) {
			mImageSplashLL.setVisibility(View.GONE);
			mVideoSplashRL.setVisibility(View.VISIBLE);
		} else {
			mImageSplashLL.setVisibility(View.VISIBLE);
			mVideoSplashRL.setVisibility(View.GONE);
		}
	}

	private void showImageSplash(final SplashEntity entity)
	{
		// Returns early when the advert flag is 0 or the advert link is empty, leaving the default
		// drawable set in loadSplash() on screen.
		if (entity.getAdvflag() == 0 || TextUtils.isEmpty(entity.getAdvurl()))
			return;
		mAdvTip.setVisibility(View.VISIBLE);
		videoProc(false);
		// The image URL is stored as the view's tag before the load task is queued.
		mImageSplashIV.setTag(entity.getImageurl());
		mImgLoader.addTask(entity.getImageurl(), mImageSplashIV);
		mImgLoader.doTask();
	}
	/**
	 * Playback does not start here; the loader's proxyComplete callback switches to the video
	 * layout, and onPrepared starts playback.
	 */
	private void showVideoSplash(final SplashEntity entity)
	{
		mVideoLoader.proxyTask(mVideoSplashVV, entity.getVideourl());
	}

	/**
	 * First use goes to ActivityGuide; otherwise gotoHome(). Both paths finish this activity so
	 * Back does not return to the splash.
	 */
	private void gotoNextPage()
	{
		if (FenriVelApp.getFirstUse())
		{
			Intent intent = new Intent(this, ActivityGuide.class);
			startActivity(intent);
			finish();
		}
		else
			gotoHome();
	}

	private void gotoHome() {
		Intent intent = new Intent();
		intent.setClass(this, ActivityHome.class);
		// A push message passed to the splash is forwarded unchanged to ActivityHome; when absent
		// or empty, no extra is added.
		String m_Message = getIntent().getStringExtra("Fenrivel_PushMessage");
		Log.d(TAG, "链接为：" + m_Message);
		if (m_Message != null && !TextUtils.isEmpty(m_Message))
		{
			intent.putExtra("Fenrivel_PushMessage", m_Message);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Runs only when the network check passes, a password is saved, and the stored author has a
	 * non-negative user type and id and a non-empty name; otherwise nothing happens.
	 */
	private void autoLogin()
	{
		if (FenriVelCommon.netWorkStatusCheck(ActivitySplash.this) && FenriVelApp.getSavePassword())
		{
			if (FenriVelApp.getAuthor() != null)
			{
				if (FenriVelApp.getAuthor().getUserType() >= 0 && FenriVelApp.getAuthor().getUserId() >= 0
						&& !"".equals(FenriVelApp.getAuthor().getUserName()))
				{
					// Below SDK 11 plain execute() is used; from 11 on, the task is sent to the
					// shared thread pool explicitly so it can run alongside other AsyncTasks.
					if( FenriVelCommon.GetAndroidSDKVersion()<11)
					{
						new LoginAsyncTask().execute(FenriVelApp.getAuthor().getUserName(),        
                                FenriVelApp.getAuthor().getUserMd5Pwd());
                    }                                                                              
                    else                                                                       
                    {                                                                                              
                    	new LoginAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    			FenriVelApp.getAuthor().getUserName(),                                                             
                    			FenriVelApp.getAuthor().getUserMd5Pwd());
                    } 
				}
			}
		}
	}
	
	/* 定时显示广告 */
	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Fires once when the five-second countdown ends, unless proxyComplete or onError
		 * cancelled it first.
		 */
		@Override
		public void onFinish()
		{
			gotoNextPage();
		}

		@Override
		public void onTick(long millisUntilFinished)
		{

		}
	}
	
	/** 延时后检查用户协议 */
	class ProtocolTimeCount extends CountDownTimer
	{
		public ProtocolTimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Two seconds after onCreate, this starts the protocol check.
		 */
		@Override
		public void onFinish()
		{
			protocol();
		}

		@Override
		public void onTick(long millisUntilFinished)
		{

		}
	}
	
	/**
	 * Registered in onPrepared, so the end of the advert video leads to the next screen.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		gotoNextPage();
	}
	/**
	 * Removes the failed proxy, stops the timer so navigation does not run twice, and moves on at
	 * once. Returning true marks the error as handled.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mVideoLoader.deleteErrorProxy();
		mTimeCount.cancel();
		gotoNextPage();
		return true;
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mVideoSplashVV != null) {
			mVideoSplashVV.requestFocus();
			mVideoSplashVV.setOnCompletionListener(this);
			// Rewinds to the start before playing.
			mVideoSplashVV.seekTo(0);
			mVideoSplashVV.start();
        }
	}
	/**
	 * Stops both countdowns and playback, so no timer callback opens another screen after this
	 * activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mProtocolTimeCount != null) {
			mProtocolTimeCount.cancel();
		}
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
        if (mVideoSplashVV != null){
			mVideoSplashVV.stopPlayback();
        }
	}
	
	@Override
	protected void onPause()
	{
		JPushInterface.onPause(this);
		super.onPause();
	}
	
	@Override
    protected void onResume() 
    {
        JPushInterface.onResume(this);
        super.onResume();
    }
	
	/**
	 * Everything here depends on the network check: when offline, no view or loader is set up and
	 * no request is sent, and the activity shows its layout as inflated until the timer fires.
	 */
	private void loadSplash() {
		if (!FenriVelCommon.netWorkStatusCheck(ActivitySplash.this))
			return;
		mImageSplashLL = (LinearLayout) findViewById(R.id.activity_splash_image_ll);
		mVideoSplashRL = (RelativeLayout) findViewById(R.id.activity_splash_video_rl);
		mImageSplashIV = (ImageView) findViewById(R.id.activity_splash_imagesplash_iv);
		mImageSplashIV.setImageResource(R.drawable.splash_dafaultadvert);
		mImageSplashIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the image and the tip text open the advert link in a viewer chosen by the
				// system, and only when a reply arrived with a non-zero advert flag and a
				// non-empty link.
				if (entity == null || entity.getAdvflag() == 0 || TextUtils.isEmpty(entity.getAdvurl()))
					return;
				Uri uri = Uri.parse(entity.getAdvurl());    
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		mAdvTip = (TextView) findViewById(R.id.adv_tip_tv);
		mAdvTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (entity == null || entity.getAdvflag() == 0 || TextUtils.isEmpty(entity.getAdvurl()))
					return;
				Uri uri = Uri.parse(entity.getAdvurl());    
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		recycleViews = new HashMap<View, int[]>();
		recycleViews.put(mImageSplashIV, new int[]{R.id.activity_splash_imagesplash_iv});
		
		mImgLoader = new ImageLoader();
		mImgLoader.setDefaultResId(R.drawable.splash_dafaultadvert);
		mImgLoader.setContext(this);
		
		
		mVideoSplashVV = (FullScreenVideoView) findViewById(R.id.activity_splash_videosplash_vv);
		mVideoSplashVV.setOnErrorListener(this);
		mVideoSplashVV.setOnPreparedListener(this);

		mVideoLoader = new VideoLoader(this);
		// These callbacks choose what is shown: a proxy failure falls back to the image layout,
		// and a completed proxy cancels the timer and shows the video.
		mVideoLoader.setOnVideoLoaderStateListener(new VideoLoaderStateListener() {
			@Override
			public void proxyError() {
				videoProc(false);
			}
			@Override
			public void proxyComplete() {
				mTimeCount.cancel();
				videoProc(true);
			}
		});
		
		
		AjaxCallBack<String> callBack = new AjaxCallBack<String>()
		{
			@Override
			public void onSuccess(String t)
			{
				super.onSuccess(t);
				// An empty body or the literal reply "failed" is ignored, so the default image
				// stays up until the timer ends.
				if (t == null || TextUtils.isEmpty(t) || t.equals("failed"))
				{
					return;
				}
				try
				{
					entity = JSON.parseObject(t, SplashEntity.class);
					if(entity == null) return;
					// A video flag of 1 picks the video path; any other value takes the image
					// path, which may still return early.
					if (entity.getVideoflag() == 1) {
						showVideoSplash(entity);
					} else {
						showImageSplash(entity);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int strMsg, String errorMsg)
			{
				super.onFailure(t, strMsg, errorMsg);
			}

		};
		HttpClientHelper.querySplash(callBack);
	}
	/**
	 * Called on the UI thread from LoginAsyncTask.onPostExecute with the "userMsg" object. It
	 * marks the user as logged in, starts the monitor and portal session tasks, sends message 1
	 * with the user fields to GlobalHandler, broadcasts "action.notifyUI" with loginFlag true, and
	 * sets the push alias to bindUserName.
	 */
	private void loginSuccessFunc(JSONObject jsonObject)
	{
		try
		{
			// Steps run in this order. A missing key throws JSONException and skips every later
			// step, but the values already set on FenriVelApp stay set.
			FenriVelApp.setIsLogin(true);
			FenriVelApp.setScore(jsonObject.getString("score"));
			FenriVelApp.setSignIn(jsonObject.getString("signIn"));
			FenriVelApp.setNickName(jsonObject.getString("nickName"));
			if (jsonObject.has("imageUrl"))
			{
				FenriVelApp.setMheadUrl(jsonObject.getString("imageUrl"));
			}

			new MonitorSessionAsyncTask().execute(jsonObject.getString("bindUserType"),
					jsonObject.getString("bindUserId"), jsonObject.getString("bindUserName"));
			new PortalSessionAsyncTask().execute(jsonObject.getString("userName"), jsonObject.getString("userId"), "1",
					jsonObject.getString("bindUserId"), jsonObject.getString("bindUserType"));

			Bundle bundle = new Bundle();
			bundle.putInt("userType", jsonObject.getInt("userType"));
			bundle.putInt("userId", jsonObject.getInt("userId"));
			bundle.putString("userName", jsonObject.getString("userName"));
			bundle.putString("MD5PassWord", FenriVelApp.getAuthor().getUserMd5Pwd());
			bundle.putBoolean("bindFlag", jsonObject.getBoolean("bindFlag"));
			bundle.putInt("bindUserType", jsonObject.getInt("bindUserType"));
			bundle.putInt("bindUserId", jsonObject.getInt("bindUserId"));
			bundle.putString("bindUserName", jsonObject.getString("bindUserName"));
			bundle.putBoolean("isLocked", jsonObject.getBoolean("isLocked"));
			bundle.putString("bindUserTrueName", jsonObject.getString("bindUserTrueName"));
			Message msg = new Message();
			msg.what = 1;
			msg.setData(bundle);
			GlobalHandler globalHandler = new GlobalHandler(ActivitySplash.this);
			globalHandler.sendMessage(msg);

			Intent filtrateIntent = new Intent("action.notifyUI");
			filtrateIntent.putExtra("loginFlag", true);
			LocalBroadcastManager.getInstance(ActivitySplash.this).sendBroadcast(filtrateIntent);
			FenriVelCommon.setAlias(FenriVelApp.getAppContext(), jsonObject.getString("bindUserName"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/** 登录账号 */
	class LoginAsyncTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// The string "null" is returned when the request throws, and onPostExecute treats it
			// like an empty reply.
			String result = "null";
			try
			{
				result = HttpClientHelper.loginSubmitInfo(params[0], params[1]);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (result == null || TextUtils.isEmpty(result) || result.equals("null"))
			{
				return;
			}
			try
			{
				// 实例化
				JSONObject jsonObject = new JSONObject(result);
				// An empty errorTip becomes 1, so it counts as a failure. For example "0" gives 0
				// and passes, while a non-numeric value throws and is only printed by the catch
				// below.
				Byte errorTip = Byte
						.valueOf(jsonObject.getString("errorTip").length() == 0 ? (byte) 1 : Byte.parseByte(jsonObject
								.getString("errorTip")));
				/* 根据errorTip值来判断登录信息，0表示登录成功，否则表示错误，具体错误再仔细分析 */
				if (errorTip == 0)
				{
					jsonObject = jsonObject.getJSONObject("userMsg");
					loginSuccessFunc(jsonObject);
				}
			}
			catch (Exception e)
			{
				java.lang.System.out.println(e.getMessage());
			}
		}
	}

	/** Portal同步Solarman登信息 */
	class PortalSessionAsyncTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Holds "null" on failure. onPostExecute ignores the result, so this sync is
			// fire-and-forget.
			String result = "null";
			try
			{
				result = HttpClientHelper.portalSession(params[0], params[1], params[2], params[3], params[4]);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
		}
	}

	/** 检查Monitor登录信息 */
	class MonitorSessionAsyncTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Same pattern as the portal task: the three bind values go to the server and the
			// reply is not used.
			String result = "null";
			try
			{
				result = HttpClientHelper.mornitorSession(params[0], params[1], params[2]);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
		}
	}
}
