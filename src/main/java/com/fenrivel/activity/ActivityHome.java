/*
 * Runs the app's main screen, where five bottom tabs swap fragments inside one shared container.
 * On a fresh start onCreate shows a single first page chosen by login state. After recreation it
 * reuses the fragments the FragmentManager restored, found by tag, and shows the one for the saved
 * tab index. Tab clicks go through homeBottomTabClick into switchFragment, which hides the current
 * fragment and adds or shows the target, keeping mFragmentContent, mFragmentList, tabIndex and the
 * tab highlight in step. Five seconds after creation a handler message starts a version check on
 * Wi-Fi only. Location updates follow the activity's lifecycle, and Back asks for confirmation
 * before killing the process.
 */
package com.fenrivel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseFragment;
import com.fenrivel.base.KEBaseFragmentActivity;
import com.fenrivel.entity.AppVersionEntity;
import com.fenrivel.fragment.FragmentDiscoveryPage;
import com.fenrivel.fragment.FragmentHomePage;
import com.fenrivel.fragment.FragmentInformationPage;
import com.fenrivel.fragment.FragmentMonitorPage;
import com.fenrivel.fragment.FragmentMyPage;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.http.NetWorkHelper;
import com.fenrivel.util.PreferencesUtils;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

import java.util.ArrayList;

/**
 * 主框架窗口
 * */
public class ActivityHome extends KEBaseFragmentActivity implements View.OnClickListener
{
	public static String TAG = KEBaseFragmentActivity.class.getSimpleName();
	//用于存储Activiy发生异常退出，保存HOME下面Fragment的Index
	private static final String HOME_TABLINDEX = "HOMEACTIVIY_TABINDEX";
	//用于存储Fragment的标签
	private static final String[] FRAGMENT_TAGS = {
								FragmentHomePage.TAG,
								FragmentMonitorPage.TAG, 
								FragmentInformationPage.TAG, 
								FragmentDiscoveryPage.TAG, 
								FragmentMyPage.TAG};
	//用于保存服务器返回的APP版本信息实体对象
	private AppVersionEntity mAppVersionInfo;
	//用于保存当前HOME下面Fragment的Index
	private int tabIndex = 0;
	//用于存储HOME下面底部标签的布局
	private ArrayList<RelativeLayout> mTabLayouts = null;
	//用于保存当前正在显示的Fragment对象
	private	Fragment mFragmentContent = null;
	//用于保存HOME下面Fragment的所有对象列表
	private	ArrayList<Fragment> mFragmentList = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Must run after setContentView, since initView looks up the tab layouts by id in the
		// inflated layout.
		initView(savedInstanceState);
		//加载app版本信息
		mUpdateHandler.sendEmptyMessageDelayed(0, 5000);
		//接收通知栏的消息
		String content = getIntent().getStringExtra("Fenrivel_PushMessage");
		Log.d(TAG,"链接为：" + content);
		// A non-empty link from the notification extra is passed on unchanged to ActivityJPushWeb,
		// which opens above the home screen after the tabs are already set up.
		if (content != null && !TextUtils.isEmpty(content))
		{
			Intent junPushWebIntent = new Intent();
			junPushWebIntent.putExtra("Fenrivel_PushMessage",content);
			junPushWebIntent.setClass(ActivityHome.this, ActivityJPushWeb.class);
			startActivity(junPushWebIntent);
		}
	}
	
	@Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Keeps the selected tab across recreation; initView falls back to the field's current
		// value when the key is missing.
		outState.putInt(HOME_TABLINDEX, this.tabIndex);
		super.onSaveInstanceState(outState);
	}
	
	/***
	 * 初始化本窗口中的各类控件
	 */
	protected void initView(Bundle savedInstanceState)
	{
		// The add order fixes each tab's index: home 0, monitor 1, information 2, discovery 3, my
		// 4.
		mTabLayouts = new ArrayList<RelativeLayout>();
		RelativeLayout homeRelativeLayout = (RelativeLayout)findViewById(R.id.activity_homebottomtab_home_rl);
		homeRelativeLayout.setOnClickListener(this);
		mTabLayouts.add(homeRelativeLayout);
		RelativeLayout monitorRelativeLayout = (RelativeLayout)findViewById(R.id.activity_homebottomtab_monitor_rl);
		monitorRelativeLayout.setOnClickListener(this);
		mTabLayouts.add(monitorRelativeLayout);
		RelativeLayout informationRelativeLayout = (RelativeLayout)findViewById(R.id.activity_homebottomtab_information_rl);
		informationRelativeLayout.setOnClickListener(this);
		mTabLayouts.add(informationRelativeLayout);
		RelativeLayout discoveryRelativeLayout = (RelativeLayout)findViewById(R.id.activity_homebottomtab_discovery_rl);
		discoveryRelativeLayout.setOnClickListener(this);
		mTabLayouts.add(discoveryRelativeLayout);
		RelativeLayout myRelativeLayout = (RelativeLayout)findViewById(R.id.activity_homebottomtab_my_rl);
		myRelativeLayout.setOnClickListener(this);
		mTabLayouts.add(myRelativeLayout);
		
		mFragmentList = new ArrayList<Fragment>();
		// On recreation super.onCreate has already re-added the fragments, so they are looked up
		// by tag instead of being created again, which would stack duplicates in the container.
		if(savedInstanceState != null)
		{
			this.tabIndex = savedInstanceState.getInt(HOME_TABLINDEX,this.tabIndex);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			FragmentHomePage fragmentHomePage = (FragmentHomePage)fragmentManager.findFragmentByTag(FragmentHomePage.TAG);
			if (fragmentHomePage != null)
			{
				mFragmentList.add(fragmentHomePage);
			}
			FragmentMonitorPage fragmentMonitorPage = (FragmentMonitorPage)fragmentManager.findFragmentByTag(FragmentMonitorPage.TAG);
			if (fragmentMonitorPage != null)
			{
				mFragmentList.add(fragmentMonitorPage);
			}
			FragmentInformationPage fragmentInformationPage = (FragmentInformationPage)fragmentManager.findFragmentByTag(FragmentInformationPage.TAG);
			if (fragmentInformationPage != null)
			{
				mFragmentList.add(fragmentInformationPage);
			}
			FragmentDiscoveryPage fragmentDiscoveryPage = (FragmentDiscoveryPage)fragmentManager.findFragmentByTag(FragmentDiscoveryPage.TAG);
			if (fragmentDiscoveryPage != null)
			{
				mFragmentList.add(fragmentDiscoveryPage);
			}
			FragmentMyPage fragmentMyPage = (FragmentMyPage)fragmentManager.findFragmentByTag(FragmentMyPage.TAG);
			if (fragmentMyPage != null)
			{
				mFragmentList.add(fragmentMyPage);
			}
			for (int i = 0; i < mTabLayouts.size(); i++)
			{
				if (i == this.tabIndex)
				{
					mTabLayouts.get(i).setSelected(true);
				}
				else
				{
					mTabLayouts.get(i).setSelected(false);
				}
			}
			// The list order depends on which fragments exist, not on tab index, so matching uses
			// tags. For example, with tabIndex 1 only the fragment tagged FRAGMENT_TAGS[1] is
			// shown and becomes mFragmentContent, and all others are hidden.
			for (int i = 0; i < mFragmentList.size(); i++)
			{
				Fragment fragment = mFragmentList.get(i);
				if (fragment != null)
				{
					if (fragment.getTag().equals(FRAGMENT_TAGS[this.tabIndex]))
					{
						transaction.show(fragment);
						mFragmentContent = fragment;
					}
					else
					{
						transaction.hide(fragment);
					}
				}
			}
			// commitAllowingStateLoss lets the commit go ahead even after state has been saved,
			// instead of throwing IllegalStateException.
			transaction.commitAllowingStateLoss();		
		}
		else
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// A non-empty bound user name other than "demo", together with a login, opens the
			// monitor tab (index 1). Every other case opens the home tab (index 0).
			if((!TextUtils.isEmpty(FenriVelApp.getAuthor().getBindUserName()))
					&& (!TextUtils.equals(FenriVelApp.getAuthor().getBindUserName(),"demo"))
					&& FenriVelApp.getIsLogin())
			{
				//如果已登录且绑定了非演示账户，直接显示监控页面
				mFragmentContent = new FragmentMonitorPage();    				//监控页面
				// replace clears the container and registers the page under its TAG, so
				// findFragmentByTag can find it after recreation.
				transaction.replace(R.id.activity_home_fragment_container, mFragmentContent, FragmentMonitorPage.TAG);
				transaction.commitAllowingStateLoss();
				mTabLayouts.get(1).setSelected(true);	
			}
			else
			{
				mFragmentContent = new FragmentHomePage();    					//首页
				transaction.replace(R.id.activity_home_fragment_container, mFragmentContent, FragmentHomePage.TAG);
				transaction.commitAllowingStateLoss();
				mTabLayouts.get(0).setSelected(true);	
			}
			// Only the first page exists at this point. The other pages are created the first time
			// their tab is clicked, and onAttachFragment records them.
			mFragmentList.add(mFragmentContent);
		}
	}
	
	/**
	 * Created on the thread that builds the activity, so the delayed message sent in onCreate runs
	 * appVersionProc on the main thread. No message code other than 0 is handled.
	 */
	private final Handler mUpdateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 0:
				appVersionProc();
				break;
			}
		}
	};
	@SuppressLint("NewApi")
	public void appVersionProc()
	{
		// Off Wi-Fi nothing happens and nothing is scheduled again, so the check is skipped for
		// the rest of this activity's life.
		if(NetWorkHelper.getNetworkStatus(this) == NetWorkHelper.NETWORK_WIFI)
		{
			// From API 11 the default AsyncTask executor is serial, so the thread pool is named to
			// let this request run alongside other tasks. Older versions only have execute.
			if(FenriVelCommon.GetAndroidSDKVersion() < 11)
			{
				checkVersionTask task = new checkVersionTask();
				task.execute();
			}
			else
			{
				checkVersionTask task = new checkVersionTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	class checkVersionTask extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg)
		{
			// If the request throws, "failed" is returned. It passes the emptiness check in
			// onPostExecute, so the parse step there runs inside its own try block.
			String result = "failed";
			try
			{
				result = HttpClientHelper.getNewVersion();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Runs on the main thread. A null or empty response leaves mAppVersionInfo as it was
			// and shows no prompt.
			if (result != null && !result.equals(""))
			{
				try
				{
					mAppVersionInfo = JSON.parseObject(result, AppVersionEntity.class);
					checkNewVersion();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					System.out.print(e.getStackTrace());
				}
			}
		}
	}
	
	/**
	 * Compares the installed versionCode with the server's vercode, and also with the version the
	 * user chose to ignore. For example, with local 12, server 14 and ignored 13, the prompt
	 * appears. With ignored 14 it does not, and with local 14 it does not either.
	 */
	public void checkNewVersion()
	{
		PackageManager manager;
		PackageInfo info = null;
		if(mAppVersionInfo == null)
			return;
		int localVersion=0;
		int serviceVersion = 0;
		try
		{
			manager = getApplicationContext().getPackageManager();
			info = manager.getPackageInfo(getPackageName(), 0); 
			localVersion = info.versionCode;
			serviceVersion = mAppVersionInfo.getVercode();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// If the package lookup or reading vercode fails, the method returns without a prompt.
			return;
		}
		if(localVersion < serviceVersion && FenriVelApp.getIgnoreUpdateVersion() < serviceVersion)
			FenriVelCommon.showAppUpdate(ActivityHome.this, mAppVersionInfo, localVersion);
	}
	
	/**
	 * 处理单击事件
	 * 
	 * @param view
	 *            - 被单击的view对象
	 */
	@Override
	public void onClick(View view)
	{
		// All five tab layouts share this listener and the same handling path.
		switch (view.getId())
		{
		case R.id.activity_homebottomtab_home_rl:
		case R.id.activity_homebottomtab_monitor_rl:
		case R.id.activity_homebottomtab_information_rl:
		case R.id.activity_homebottomtab_discovery_rl:
		case R.id.activity_homebottomtab_my_rl:
			homeBottomTabClick(view);
			break;
		default:
			break;
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) 
	{
		super.onAttachFragment(fragment);
		// When the activity is recreated, restored fragments attach during super.onCreate, before
		// initView has created the list. In that case they are skipped here and collected by tag
		// in initView instead.
		if(mFragmentList != null)
		{
			int iListSize = mFragmentList.size();
			// Each branch adds the fragment only if no entry of the same page class is already in
			// the list, so the list holds at most one instance per page type.
			if(fragment instanceof FragmentHomePage)
			{
				boolean bIsHasSame = false;
				for (int i = 0; i < iListSize; i++)
				{
					if(mFragmentList.get(i) != null)
					{
						if (mFragmentList.get(i) instanceof FragmentHomePage)
						{
							bIsHasSame = true;
							break;
						}
					}
				}
				if(!bIsHasSame)
				{
					mFragmentList.add(fragment);
				}
			}
			else if (fragment instanceof FragmentMonitorPage)
			{
				boolean bIsHasSame = false;
				for (int i = 0; i < iListSize; i++)
				{
					if(mFragmentList.get(i) != null)
					{
						if (mFragmentList.get(i) instanceof FragmentMonitorPage)
						{
							bIsHasSame = true;
							break;
						}
					}
				}
				if(!bIsHasSame)
				{
					mFragmentList.add(fragment);
				}
			}
			else if (fragment instanceof FragmentInformationPage)
			{
				boolean bIsHasSame = false;
				for (int i = 0; i < iListSize; i++)
				{
					if(mFragmentList.get(i) != null)
					{
						if (mFragmentList.get(i) instanceof FragmentInformationPage)
						{
							bIsHasSame = true;
							break;
						}
					}
				}
				if(!bIsHasSame)
				{
					mFragmentList.add(fragment);
				}
			}
			else if (fragment instanceof FragmentDiscoveryPage)
			{
				boolean bIsHasSame = false;
				for (int i = 0; i < iListSize; i++)
				{
					if(mFragmentList.get(i) != null)
					{
						if (mFragmentList.get(i) instanceof FragmentDiscoveryPage)
						{
							bIsHasSame = true;
							break;
						}
					}
				}
				if(!bIsHasSame)
				{
					mFragmentList.add(fragment);
				}
			}
			else if (fragment instanceof FragmentMyPage)
			{
				boolean bIsHasSame = false;
				for (int i = 0; i < iListSize; i++)
				{
					if(mFragmentList.get(i) != null)
					{
						if (mFragmentList.get(i) instanceof FragmentMyPage)
						{
							bIsHasSame = true;
							break;
						}
					}
				}
				if(!bIsHasSame)
				{
					mFragmentList.add(fragment);
				}
			}	
		}		
	}
	
	/**
	 * Linear scan that returns the first fragment whose tag equals the given string, or null if
	 * none does. The literal names passed by homeBottomTabClick only match when they equal the
	 * pages' TAG values; otherwise a new fragment is built for that tab.
	 */
	public Fragment getFragmentByTag(ArrayList<Fragment> fragments,String tag) 
	{
		for(int i=0;i<fragments.size();i++)
		{
			if(tag.equals(fragments.get(i).getTag()))
			{
				return fragments.get(i);
			}
		}			
		return null;		
	}
	
	public void homeBottomTabClick(View view)
	{		
		// fragment stays null when the clicked tab is already showing, so only the highlight loop
		// below runs.
		Fragment fragment = null;
		String strFragmentTag = "";
		switch (view.getId())
		{
		case R.id.activity_homebottomtab_home_rl:
			{
				if(!(mFragmentContent instanceof FragmentHomePage))
				{
					fragment = getFragmentByTag(mFragmentList,"FragmentHomePage");
					if(fragment == null)
						fragment = new FragmentHomePage();
					strFragmentTag = FragmentHomePage.TAG;
					tabIndex = 0;
				}
			}
			break;
		case R.id.activity_homebottomtab_monitor_rl:
			{
				// A user who is not logged in gets the login screen with request code 1 and no
				// change to the tab highlight. onActivityResult finishes the switch after a
				// successful login.
				if(!FenriVelApp.getIsLogin())
				{
					Intent loginIntent=new Intent();
					loginIntent.setClass(this,ActivityLogin.class);  	
					startActivityForResult(loginIntent,1);
					return;
				}
				if(!(mFragmentContent instanceof FragmentMonitorPage))
				{
					fragment = getFragmentByTag(mFragmentList,"FragmentMonitorPage");
					if(fragment == null)
						fragment = new FragmentMonitorPage();
					strFragmentTag = FragmentMonitorPage.TAG;
					tabIndex = 1;
				}
			}
			break;
		case R.id.activity_homebottomtab_information_rl:
			{
				if(!(mFragmentContent instanceof FragmentInformationPage))
				{
					fragment = getFragmentByTag(mFragmentList,"FragmentInformationPage");
					if(fragment == null)
						fragment = new FragmentInformationPage();
					strFragmentTag = FragmentInformationPage.TAG;
					tabIndex = 2;
				}
			}
			break;
		case R.id.activity_homebottomtab_discovery_rl:
			{
				if(!(mFragmentContent instanceof FragmentDiscoveryPage))
				{
					fragment = getFragmentByTag(mFragmentList,"FragmentDiscoveryPage");
					if(fragment == null)
					{
						fragment = new FragmentDiscoveryPage();
					}
					strFragmentTag = FragmentDiscoveryPage.TAG;
					tabIndex = 3;
				}
			}
			break;
		case R.id.activity_homebottomtab_my_rl:
			{
				if(!(mFragmentContent instanceof FragmentMyPage))
				{
					fragment = getFragmentByTag(mFragmentList,"FragmentMyPage");
					if(fragment == null)
					{
						fragment= new FragmentMyPage();
					}
					strFragmentTag = FragmentMyPage.TAG;
					tabIndex = 4;
				}
			}
			break;
		}
		if(fragment != null)
		{
			switchFragment(mFragmentContent, fragment, strFragmentTag);
		}
		
		// Exactly one layout ends up selected: the one that is the same view as the clicked one.
		for(int i = 0; i<mTabLayouts.size(); i++)
		{
            if(((RelativeLayout)findViewById(view.getId())).equals(mTabLayouts.get(i)))
                mTabLayouts.get(i).setSelected(true);
            else
                mTabLayouts.get(i).setSelected(false);
		}
		
	}
	
	private void switchFragment(Fragment mFrom, Fragment mTo,String strTag) 
	{
		// If there is no current fragment, nothing is switched and mFragmentContent is left
		// unchanged.
		if (mFrom != null && mTo != null) 
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// A page not yet in the container is added under its tag, and onAttachFragment then
			// records it in mFragmentList. A page already added is only shown, which keeps its
			// state.
			if (!mTo.isAdded()) 
			{
				// 先隐藏当前Fragment，再添加下一个
				transaction.hide(mFrom);
				transaction.add(R.id.activity_home_fragment_container, mTo, strTag);
				transaction.commitAllowingStateLoss();
			}
			else 
			{
				transaction.hide(mFrom);
				transaction.show(mTo);
				transaction.commitAllowingStateLoss();
			}
			// The cast throws for a fragment that does not extend KEBaseFragment, and the catch
			// lets the switch continue.
			try
			{
				((KEBaseFragment)mFrom).recycle();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}				
			recycleSurfaceView(mFrom, mTo);
			// Updated last, so the surface handling above still sees the old and new pages as they
			// were passed in.
			mFragmentContent=mTo;
		}
	}	

    /**
     * Leaving the monitor page stops its scene surface, and entering it starts the surface.
     * Because of the else-if, at most one of these runs per switch, and a switch to the same
     * instance does nothing.
     */
    private void recycleSurfaceView(Fragment mFrom, Fragment mTo)
    {            
        if(mFrom == null || mTo == null)
          return;
        if(mFrom == mTo)
        {
            return;
        }
        if(mFrom != null && mFrom instanceof FragmentMonitorPage)
        {
        	if(((FragmentMonitorPage)mFrom).getSceneSurfaceView() != null)
        	{
        		try 
    			{
        			((FragmentMonitorPage)mFrom).getSceneSurfaceView().stopSurfaceView();
    			} 
    			catch (Exception e) 
    			{
    					e.printStackTrace();
    			}
        	}    	
        }
        else if(mTo != null && mTo instanceof FragmentMonitorPage)
        {          	
        	if(((FragmentMonitorPage)mTo).getSceneSurfaceView() != null)
        	{
        		try 
    			{
        			((FragmentMonitorPage)mTo).getSceneSurfaceView().startSurfaceView();
    			} 
    			catch (Exception e) 
    			{
    					e.printStackTrace();
    			}
        	}    	
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the login launched from the monitor tab. A successful result repeats
		// that tab's click, which now passes the login check.
		if (resultCode == RESULT_OK && requestCode == 1)
		{
			if(!(mFragmentContent instanceof FragmentMonitorPage))
			{
				homeBottomTabClick((RelativeLayout)findViewById(R.id.activity_homebottomtab_monitor_rl));
			}		
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back never reaches super here, so the activity is not finished by the system. The
		// confirmation dialog decides instead.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			exitApp();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitApp()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("确定要退出程序吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Stops location, clears the stored coordinates to empty strings, then kills the
				// process, so lifecycle callbacks such as onStop do not run afterwards.
				FenriVelApp.onLocationDestory();
				PreferencesUtils.putString(ActivityHome.this, "Lantitude", "");
				PreferencesUtils.putString(ActivityHome.this, "Lontitude", "");
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Closes only the dialog, leaving the app running.
				dialog.cancel();
			}
		}).create();
		
		builder.show();
	}

	@Override
	protected void onPause()
	{
		// Location is started in both onStart and onResume and stopped in both onPause and onStop,
		// so each call is made twice per cycle of the screen becoming visible and hidden.
		FenriVelApp.onLocationStop();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		FenriVelApp.onLocationStart();
		super.onResume();
	}
	
	@Override
	protected void onStart()
	{
		FenriVelApp.onLocationStart();
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		FenriVelApp.onLocationStop();
		super.onStop();
	}
}
