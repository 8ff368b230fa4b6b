/*
 * Drives the personal-center screen: it binds the avatar, sign-in, logout and menu rows to one
 * click handler and fills the nickname, score and sign-in count from the app-wide FenriVelApp
 * state. notifyFragment is the main refresh point, called from initView, when the fragment is
 * shown again and when a local "action.notifyUI" broadcast arrives, and it also decides whether
 * today's sign-in button shows by looking up a date-plus-user-id key in preferences. Network calls
 * run in AsyncTasks whose onPostExecute updates the views. A successful sign-in stores that key,
 * bumps the count and sets mIsSignInScore so the next score fetch plays the +1 animation. Logout
 * fires two requests, and when the portal one completes the page, login state and push state are
 * reset.
 */
package com.fenrivel.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityAbout;
import com.fenrivel.activity.ActivityIncome;
import com.fenrivel.activity.ActivityLogin;
import com.fenrivel.activity.ActivityMyGiftOrderList;
import com.fenrivel.activity.ActivityMyInfoPage;
import com.fenrivel.activity.ActivityMyOrdersList;
import com.fenrivel.activity.ActivityMyProfessionalUser;
import com.fenrivel.activity.ActivityMyStore;
import com.fenrivel.activity.ActivitySettings;
import com.fenrivel.activity.ActivityShareApp;
import com.fenrivel.base.KEBaseFragment;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.util.PreferencesUtils;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 个人中心页面（Fragment）
 */
public class FragmentMyPage extends KEBaseFragment implements View.OnClickListener
{
    public static String TAG = FragmentMyPage.class.getSimpleName();


    private ImageView mHeader = null; // 头像
    private TextView mNickName = null; // 昵称
    private TextView mScore = null; // 积分
    private TextView mSigneIn = null; // 签到
    private Button mLogoutButton = null; // 注销

    private ImageLoader mImgLoader; // 头像加载

    /**
     * Rebuilt by every notifyFragment call as today's date in yyyyMMdd followed by the user id, so
     * a user id of 42 gives those eight digits then "42". It serves as both the preference key and
     * its stored value, and SignInAsyncTask writes whichever key notifyFragment computed last.
     */
    private String mSignInFlag = ""; // 签到信息
    // “每日一签”的按钮
    private Button mSignButton = null;


    /**
     * Labels for the "+1" effects, kept hidden except for the second after a sign-in or a score
     * gain.
     */
    private TextView mSignInAdd1 = null;
    private TextView mScoreAdd1 = null;

    /**
     * One Animation instance, loaded in initView and shared by both "+1" labels.
     */
    private Animation mAnimAdd1 = null;
    /**
     * Set after a successful sign-in and cleared by the first score fetch that succeeds after it.
     * A fetch that fails, or is skipped for lack of network, leaves it set, so a later successful
     * fetch still plays the score animation.
     */
    private boolean mIsSignInScore = false;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_mypage, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Runs after onViewCreated, so the views bound in initView already exist when the receiver
        // first calls notifyFragment.
        super.onActivityCreated(savedInstanceState);

        // 注册登录状态变化的本地广播.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.notifyUI");
        broadcastReceiver = new NotifyUIBroadcastReceiver();
        // Paired with the unregisterReceiver call in onDestroy; both use LocalBroadcastManager for
        // the same activity.
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // initView reads every view through getView(), which returns the inflated layout only from
        // this callback onward.
        initView();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (!hidden)
        {
            // Showing the fragment again re-reads the global login flag, so a login or logout that
            // happened while it was hidden appears here.
            notifyFragment(FenriVelApp.getIsLogin());
        }
    }

    /**
     * 个人中心画面中各个控件的初始化
     */
    private void initView()
    {
        // 头像.
        mImgLoader = new ImageLoader();
        mImgLoader.setContext(this.getActivity());
        // Set before notifyFragment queues any avatar task on this loader.
        mImgLoader.setDefaultResId(R.drawable.mypage_header_photo_default);


        mSignInAdd1 = (TextView) getView().findViewById(R.id.fragment_mypage_signadd1);
        mScoreAdd1 = (TextView) getView().findViewById(R.id.fragment_mypage_scoreadd1);
        // Loaded once here and reused by both signInAddOne and scoreAddOne.
        mAnimAdd1 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_commend);

        mHeader = (ImageView) getView().findViewById(R.id.mypage_myphoto);
        mHeader.setOnClickListener(this);

        // 昵称.
        mNickName = (TextView) getView().findViewById(R.id.mypage_nickname);
        // 积分.
        mScore = (TextView) getView().findViewById(R.id.mypage_score);
        // 签到.
        mSigneIn = (TextView) getView().findViewById(R.id.mypage_sign);

        mLogoutButton = (Button) getView().findViewById(R.id.mypage_submit_btn);
        mLogoutButton.setOnClickListener(this);

        // 签到-Button
        mSignButton = (Button) getView().findViewById(R.id.mypage_sign_btn);
        mSignButton.setOnClickListener(this);

        // Must stay after the header, nickname, score, sign-in, logout and sign-in-button lookups
        // and the loader setup, because notifyFragment uses all of them.
        notifyFragment(FenriVelApp.getIsLogin());


        View myEarnMoney = getView()
                .findViewById(R.id.mypage_earnings_rl);
        myEarnMoney.setOnClickListener(this);

        View myOrdersLayout = getView().
                findViewById(R.id.mypage_myorders_rl);
        myOrdersLayout.setOnClickListener(this);

        // 我的收藏
        View mycCllectionLayout = getView().
                findViewById(R.id.mypage_mycollection_rl);
        mycCllectionLayout.setOnClickListener(this);
        // 我的认证
        View myprofessionalLayout = getView().
                findViewById(R.id.mypage_myprofessionaluser_rl);
        myprofessionalLayout.setOnClickListener(this);

        // 分享app
        View myShareAppLayout = getView().
                findViewById(R.id.mypage_share_app_rl);
        myShareAppLayout.setOnClickListener(this);

        // 关于
        View myAboutLayout = getView()
                .findViewById(R.id.mypage_about_rl);
        myAboutLayout.setOnClickListener(this);

        // 设置
        View mySettingsLayout = getView()
                .findViewById(R.id.mypage_settings_rl);
        mySettingsLayout.setOnClickListener(this);

        // "兑换"
        View myExchangeLayout = getView()
                .findViewById(R.id.mypage_exchange_rl);
        myExchangeLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent();
        // Rows that need an account open their screen when logged in and the login screen
        // otherwise. Login is started with request code 1000 from most rows, 1002 from earnings
        // and 1001 for the avatar's info screen, but only 1001 gets handling in onActivityResult.
        switch (v.getId())
        {
            // "我的收益"
            case R.id.mypage_earnings_rl:
            {
                // 已经登录
                if (FenriVelApp.getIsLogin())
                {
                    // 没有绑定用户
                    if (TextUtils.equals(FenriVelApp.getAuthor().getBindUserName(), "demo"))
                    {
                        // A bound user name exactly equal to "demo" counts as no bound user: the
                        // alert shows and nothing is opened.
                        FenriVelCommon.showAlert(getActivity(), getResources().getString(R.string.nouser_bind));
                        return;
                    }
                    // 个人收益(业主): 个人绑定用户为业主
                    if ((FenriVelApp.getAuthor().bindUserType) != 30)
                    {
                        // Only bindUserType 30 reaches the income screen; every other type gets
                        // the not-owner alert.
                        FenriVelCommon.showAlert(getActivity(), getResources().getString(R.string.usertype_notowner));
                        return;
                    }

                    Bundle budle = new Bundle();
                    // ActivityIncome receives incomeType 1 from this entry.
                    budle.putInt("incomeType", 1);
                    intent.putExtras(budle);
                    intent.setClass(getActivity(), ActivityIncome.class);
                    getActivity().startActivity(intent);
                }
                else
                {
                    intent.setClass(getActivity(), ActivityLogin.class);
                    startActivityForResult(intent, 1002);
                }

                break;
            }

            // "我的订单"
            case R.id.mypage_myorders_rl:
                // 已经登录
                if (FenriVelApp.getIsLogin())
                {
                    intent.setClass(getActivity(), ActivityMyOrdersList.class);
                }
                else
                {
                    intent.setClass(getActivity(), ActivityLogin.class);
                }
                // Both branches use plain startActivity, so a login started from here sends no
                // result back to onActivityResult.
                startActivity(intent);
                break;

            // "我的收藏"
            case R.id.mypage_mycollection_rl:
                // 已经登录
                if (FenriVelApp.getIsLogin())
                {
                    intent.setClass(getActivity(), ActivityMyStore.class);
                    startActivity(intent);
                }
                else
                {
                    intent.setClass(getActivity(), ActivityLogin.class);
                    startActivityForResult(intent, 1000);
                }

                break;

            // "我的认证"
            case R.id.mypage_myprofessionaluser_rl:
                // 已经登录
                if (FenriVelApp.getIsLogin())
                {
                    intent.setClass(getActivity(), ActivityMyProfessionalUser.class);
                    startActivity(intent);
                }
                else
                {
                    intent.setClass(getActivity(), ActivityLogin.class);
                    startActivityForResult(intent, 1000);
                }

                break;

            // “分享app”
            case R.id.mypage_share_app_rl:
                intent.setClass(getActivity(), ActivityShareApp.class);
                startActivity(intent);
                break;
            // “关于”
            case R.id.mypage_about_rl:
                intent.setClass(getActivity(), ActivityAbout.class);
                startActivity(intent);
                break;
            // “设置”
            case R.id.mypage_settings_rl:
                intent.setClass(getActivity(), ActivitySettings.class);
                startActivity(intent);
                break;
            // “兑换”
            case R.id.mypage_exchange_rl:
                // 已经登录
                if (FenriVelApp.getIsLogin())
                {
                    intent.setClass(getActivity(), ActivityMyGiftOrderList.class);
                }
                else
                {
                    intent.setClass(getActivity(), ActivityLogin.class);
                }
                // Same as the orders row: login from here returns no result code.
                startActivity(intent);
                break;

            // "注销"按钮
            case R.id.mypage_submit_btn:
                logoutFunc();
                break;

            // "每日一签"按钮
            case R.id.mypage_sign_btn:
                // 已经登录
                if (FenriVelApp.getIsLogin())
                {
                    // Made unclickable until SignInAsyncTask.onPostExecute restores it, so a
                    // second tap cannot start another request while one is running.
                    mSignButton.setClickable(false);
                    signInFunc();
                }
                else
                {
                    intent.setClass(getActivity(), ActivityLogin.class);
                    startActivityForResult(intent, 1000);
                }
                break;

            // "头像"
            case R.id.mypage_myphoto:
                // 已经登录
                if (FenriVelApp.getIsLogin())
                {
                    intent.setClass(getActivity(), ActivityMyInfoPage.class);
                    startActivityForResult(intent, 1001);
                }
                else
                {
                    intent.setClass(getActivity(), ActivityLogin.class);
                    startActivityForResult(intent, 1000);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data)
    {
        super.onActivityResult(request, result, data);
        // Cancelled or failed results are ignored for every request code.
        if (result == Activity.RESULT_OK)
        {
            switch (request)
            {
                // 登录成功
                case 1000:
                    // Nothing is refreshed here; the page is updated after login only through
                    // notifyFragment callers.
                    break;

                // 从个人信息画面返回来的呼叫
                case 1001:
                    String nickName = FenriVelApp.getNickName();
                    if (TextUtils.isEmpty(nickName))
                    {
                        mNickName.setText(getResources().getString(R.string.my_page_set_nickname));
                    }
                    else
                    {
                        mNickName.setText(nickName);
                    }

                    if (TextUtils.isEmpty(FenriVelApp.getScore()))
                    {
                        // The score label is replaced only when the cached score is empty;
                        // otherwise it keeps its current text.
                        mScore.setText(getResources().getString(R.string.number_default));
                    }

                    // 用户头像
                    Bitmap bmp = (Bitmap) data.getParcelableExtra("HeadBitmap");
                    // When the returned Intent has no HeadBitmap extra, the current avatar stays.
                    if (bmp != null)
                    {
                        mHeader.setImageBitmap(bmp);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Logged in, it shows the cached nickname and sign-in count, starts an avatar load and a
     * server score fetch, and shows the logout button. Logged out, it resets every label to
     * defaults and hides logout. Either way it then decides whether the sign-in button shows.
     * isLogin is unboxed in the test below.
     */
    public void notifyFragment(Boolean isLogin)
    {
        if (isLogin)
        {
            // The default photo is set first so the previous image is not left on screen while the
            // new URL loads.
            mHeader.setImageResource(R.drawable.mypage_header_photo_default);
            mHeader.setTag(FenriVelApp.getMheadUrl());
            // 用户头像
            mImgLoader.addTask(FenriVelApp.getMheadUrl(), mHeader);
            mImgLoader.doTask();

            // 用户昵称
            String nickname = FenriVelApp.getNickName();
            if (TextUtils.isEmpty(nickname))
            {
                mNickName.setText(getResources().getString(R.string.my_page_set_nickname));
            }
            else
            {
                mNickName.setText(nickname);
            }
            // The score label is filled later by ScoreAsyncTask, not from the cache here.
            obtainScoreFunc();

            // 签到.
            String signIn = FenriVelApp.getSignIn();
            if (TextUtils.isEmpty(signIn))
            {
                // An empty cached sign-in count shows the default number string instead of blank
                // text.
                mSigneIn.setText(getResources().getString(R.string.number_default));
            }
            else
            {
                mSigneIn.setText(signIn);
            }
            mLogoutButton.setVisibility(View.VISIBLE);
        }
        else
        {
            mHeader.setImageResource(R.drawable.mypage_header_photo_default);
            mNickName.setText(getResources().getString(R.string.my_nickname));
            mScore.setText(getResources().getString(R.string.number_default));
            mSigneIn.setText(getResources().getString(R.string.number_default));
            mLogoutButton.setVisibility(View.GONE);
        }

        // 当天日期+用户ID作为签到标记，已签到则隐藏签到按钮
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        mSignInFlag = dateFormat.format(new Date());
        mSignInFlag += FenriVelApp.getAuthor().getUserId();
        String str = PreferencesUtils.getString(getActivity(), mSignInFlag, "");
        // The button is hidden only if the stored value equals the key, which SignInAsyncTask
        // writes on success. The next day the date part changes, the lookup returns the "" default
        // and the button shows again.
        if (str.equals(mSignInFlag))
        {
            mSignButton.setVisibility(View.GONE);
        }
        else
        {
            mSignButton.setVisibility(View.VISIBLE);
        }
    }

    ///////////////////////////////////////////////////////
    /// ******** 广播接收，用于接收登录状态变化的广播 ********

    private NotifyUIBroadcastReceiver broadcastReceiver;

    /**
     * 广播接收，用于接收登录状态变化的广播
     */
    private class NotifyUIBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context cxt, Intent intent)
        {
            // Bundle.getBoolean returns false when loginFlag is absent, which gives the logged-out
            // view.
            Boolean loginFlag = intent.getExtras().getBoolean("loginFlag");
            notifyFragment(loginFlag);
        }
    }

    // ******** 广播接收，用于接收登录状态变化的广播 ########
    ///////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////
    /// ******** 用户签到的异步代码 ********

    private void signInFunc()
    {
        // Without network no request is sent and nothing here re-enables the button.
        if (!FenriVelCommon.netWorkStatusCheck(getActivity()))
        {
            return;
        }

        // Sends the user id and the sign-in count exactly as the label currently shows it.
        new SignInAsyncTask().execute(new String[]{Integer.toString(FenriVelApp.getAuthor().getUserId()),
                mSigneIn.getText().toString()});

    }

    class SignInAsyncTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri)
        {
            // The string "null" is returned on exception, so onPostExecute cannot tell a thrown
            // error from a literal "null" body; both count as failure, as does "".
            String result = "null";
            try
            {
                result = HttpClientHelper.signIn(uri[0], uri[1]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return result;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            Activity activity = FragmentMyPage.this.getActivity();

            // Failure path: the toast shows only while attached to an activity, and the button is
            // re-enabled.
            if (result.equals("null") || result.equals(""))
            {
                if (activity != null)
                {
                    FenriVelCommon.showToast(
                            activity,
                            activity.getResources().getString(R.string.my_signs_failed),
                            Toast.LENGTH_SHORT);
                }
                FragmentMyPage.this.enableSignIn(true); // 变为可操作
            }
            else
            {
                if (result == null || TextUtils.isEmpty(result) || result.equals("null"))
                {
                    FenriVelCommon.showToast(
                            activity,
                            getResources().getString(R.string.my_signs_failed),
                            Toast.LENGTH_SHORT);

                    FragmentMyPage.this.enableSignIn(true); // 变为可操作
                }
                else
                {
                    try
                    {
                        // Success requires the exact body "\"success\"", quotes included, as a
                        // JSON string would arrive. Any other non-empty body changes nothing
                        // except the clickable reset after this block.
                        if (TextUtils.equals(result, "\"success\""))
                        {
                            // Writing the key as its own value makes the check in notifyFragment
                            // hide the button for the rest of the day for this user.
                            PreferencesUtils.putString(activity, mSignInFlag, mSignInFlag);
                            mSignButton.setVisibility(View.GONE);
                            FragmentMyPage.this.enableSignIn(true);  // 变为可操作
                            // Label text that is not a number throws into the catch below, which
                            // shows the failure toast after the key has already been stored.
                            int signInNum = Integer.parseInt(mSigneIn.getText().toString());
                            signInNum++;
                            mSigneIn.setText(Integer.toString(signInNum));

                            if (activity != null)
                            {
                                FenriVelCommon.showToast(
                                        activity,
                                        activity.getResources().getString(R.string.my_signs_success),
                                        Toast.LENGTH_SHORT);
                            }

                            signInAddOne();
                            String cachedSignIn = FenriVelApp.getSignIn();
                            // The cached count is incremented on its own: an empty cache becomes
                            // "1", and "7" becomes "8".
                            FenriVelApp.setSignIn(Long.toString((TextUtils.isEmpty(cachedSignIn) ? 0 : Long.parseLong(cachedSignIn)) + 1));

                            // 设置“每日签到”1次，需要增长积分.
                            mIsSignInScore = true;
                            obtainScoreFunc();
                        }
                    }
                    catch (Exception e)
                    {
                        System.out.println(e.getMessage());
                        if (activity != null)
                        {
                            FenriVelCommon.showToast(
                                    activity,
                                    activity.getResources().getString(R.string.my_signs_failed),
                                    Toast.LENGTH_SHORT);
                        }

                        FragmentMyPage.this.enableSignIn(true); // 变为可操作
                    }
                }
            }
            // Runs on every path, undoing the setClickable(false) from onClick; enableSignIn
            // controls the separate enabled state.
            mSignButton.setClickable(true);
        }
    }


    /**
     * 退出登录Portal的异步操作类
     */
    class LogoutPortalAsyncTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri)
        {
            String result = "null";
            try
            {
                result = HttpClientHelper.logoutPortal(uri[0]);
            }
            catch (Exception e)
            {
                // Exceptions are only printed and the result is not read, so onPostExecute logs
                // out locally whatever the server answered.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            // Resets the views to the same defaults as the logged-out branch of notifyFragment.
            FragmentMyPage.this.mLogoutButton.setVisibility(View.GONE);
            mHeader.setImageResource(R.drawable.mypage_header_photo_default);
            mNickName.setText(getResources().getString(R.string.my_nickname));
            mScore.setText(getResources().getString(R.string.number_default));
            mSigneIn.setText(getResources().getString(R.string.number_default));

            // The global login flag, author data and last-viewed item info are cleared. Then JPush
            // is stopped, the alias is deleted and the stored "FenriVel_PushAlias" value is
            // emptied, all with the context from requireContext.
            FenriVelApp.setIsLogin(false);
            FenriVelApp.clearAuthorData();
            FenriVelApp.clearLastViewSubstInfo(); // 清除上次看过的物件情报

            // 注销时,关闭接收 jpush 服务,并删除 JPUSH_ALIAS
            JPushInterface.stopPush(requireContext());
            // 删除别名
            JPushInterface.deleteAlias(requireContext(), 1);
            // 清空本地集成alias
            PreferencesUtils.putString(requireContext(), "FenriVel_PushAlias", "");
        }
    }


    /**
     * 退出登录监视的异步操作类
     */
    class LogoutMornitorAsyncTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri)
        {
            String result = "null";
            try
            {
                result = HttpClientHelper.logoutMornitor(uri[0]);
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


    // ********* 用户签到的异步代码 ########
    ///////////////////////////////////////////////////////


    /**
     * 注销
     */
    private void logoutFunc()
    {
        // Without network neither logout request starts and the user stays logged in.
        if (!FenriVelCommon.netWorkStatusCheck(getActivity()))
        {
            return;
        }

        // The monitor session is the bound user's, the portal one the user's. Only the portal
        // task's completion resets the page and the login state; the monitor task's result is ignored.
        new LogoutMornitorAsyncTask().execute(new String[]{FenriVelApp.getAuthor().getBindUserName()});
        // The two tasks are started one after the other, but that does not fix the order in which
        // they finish.
        new LogoutPortalAsyncTask().execute(new String[]{FenriVelApp.getAuthor().getUserName()});
    }

    /**
     * “每日签到”的“+1”动画
     */
    private void signInAddOne()
    {
        // Shows the label and plays the shared animation; the Handler below hides it again after
        // 1000 ms.
        mSignInAdd1.setVisibility(View.VISIBLE);
        mSignInAdd1.startAnimation(mAnimAdd1);

        // new Handler() binds to the calling thread's Looper, which here is the main thread
        // because this runs from onPostExecute.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                mSignInAdd1.setVisibility(View.GONE);
            }
        }, 1000);

    }

    /**
     * 积分的“+1”动画
     */
    private void scoreAddOne()
    {
        // Same pattern as signInAddOne, applied to the score label.
        mScoreAdd1.setVisibility(View.VISIBLE);
        mScoreAdd1.startAnimation(mAnimAdd1);

        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                mScoreAdd1.setVisibility(View.GONE);
            }
        }, 1000);

    }

    /**
     * @param flag true:变为可操作 false:变为不可操作
     */
    public void enableSignIn(boolean flag)
    {
        // Sets the enabled state, unlike the setClickable calls in onClick and SignInAsyncTask, so
        // both flags affect whether the button reacts.
        mSignButton.setEnabled(flag);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Pairs with the registration in onActivityCreated.
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }


    ///////////////////////////////////////////////////////
    /// ******** 获取用户积分的异步代码 ********

    private void obtainScoreFunc()
    {
        // Without network the score label and mIsSignInScore are left unchanged.
        if (!FenriVelCommon.netWorkStatusCheck(getActivity()))
        {
            return;
        }

        new ScoreAsyncTask().execute(new String[]{Integer.toString(FenriVelApp.getAuthor().getUserId())});
    }

    class ScoreAsyncTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri)
        {
            // "" is the result on exception; onPostExecute treats it and "null" as failure and
            // shows the cached score.
            String result = "";
            try
            {
                result = HttpClientHelper.obtainScore(uri[0]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return result;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            if (result.equals("null") || result.equals(""))
            {
                // On failure the cached score is shown and mIsSignInScore stays set.
                FragmentMyPage.this.mScore.setText(FenriVelApp.getScore());
            }
            else
            {
                if (result == null || TextUtils.isEmpty(result) || result.equals("null"))
                {
                    FragmentMyPage.this.mScore.setText(FenriVelApp.getScore());
                }
                else
                {
                    // The raw response body becomes both the label text and the cached score, with
                    // no parsing.
                    FragmentMyPage.this.mScore.setText(result);
                    FenriVelApp.setScore(result);
                    if (mIsSignInScore)
                    {
                        scoreAddOne();

                        // Cleared here so the animation plays only once for each sign-in.
                        mIsSignInScore = false;
                    }
                }
            }
        }
    }
    // ******** 获取用户积分的异步代码 ####
    ///////////////////////////////////////////////////////
}
