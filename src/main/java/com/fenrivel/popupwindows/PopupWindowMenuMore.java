/*
 * Drop-down menu for a promotion with two actions: toggle its collection state on the server and
 * share its text. mStoreId also carries the state. Zero means not collected, so commitCollection
 * calls addStore; any other value is passed to removeStore as the record id. Collecting requires
 * login; otherwise the login screen opens through the host Activity with request code 5003.
 * Network calls run in AsyncTasks, and their results update mIsCollection, the label and the
 * selected state on the UI thread before the menu closes.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityLogin;
import com.fenrivel.entity.PromotionEntity;
import com.fenrivel.entity.ShareEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.ShareManager;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

/**
 * 优惠活动，更多
 */
public class PopupWindowMenuMore extends PopupWindow implements OnClickListener
{
    private Activity         mContext;
    private View             mView;
    private LinearLayout     mCollectRl;
    private TextView         mCollectText;
    /**
     * Read from the logged-in author at construction and sent as the first parameter of addStore.
     */
    private int              mUserId              = -1;
    private int              mStoreId             = -1;
    /**
     * Forwarded to addStore as a decimal string. The default of 2 is always overwritten by the
     * constructor.
     */
    private byte             storeType            = 2;
    /**
     * True while the promotion is collected. Public so callers can read the outcome after the
     * popup closes.
     */
    public boolean           mIsCollection        = false;
    private PromotionEntity mPromotionEntity     = null;

    public PopupWindowMenuMore(Activity context, PromotionEntity promotionEntity, int storeId, byte type)
    {
        super(context);
        mContext = context;
        mUserId = FenriVelApp.getAuthor().getUserId();

        mStoreId = storeId;
        storeType = type;
        mPromotionEntity = promotionEntity;

        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = li.inflate(R.layout.popup_more_menu, null);
        int height = mContext.getWindowManager().getDefaultDisplay().getHeight();
        int width = mContext.getWindowManager().getDefaultDisplay().getWidth();

        // Called before setContentView. This works because initView only reads views from the
        // already-inflated mView.
        initView();
        setContentView(mView);
        // Unlike a full-screen popup, this one wraps its content and uses an animation style.
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setAnimationStyle(R.style.MyPopAnimStyle);
        setBackgroundDrawable(new ColorDrawable(0));

        // Touches reach this listener only where no child has handled them. On release above the
        // top edge of the menu block, the popup closes. Returning true marks every event as
        // consumed, so the root view's own touch handling never runs.
        mView.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {

                // getTop is relative to mView, and event.getY is in mView's coordinates, so the
                // two compare directly. For example, with the block's top at 400, a release at y
                // 120 dismisses and one at 450 does not.
                int height = mView.findViewById(R.id.popup_more_menu_ll).getTop();
                int y = (int)event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (y < height)
                    {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    private void initView()
    {
        mCollectRl = (LinearLayout)mView.findViewById(R.id.popup_menu_more_collect);
        mCollectRl.setOnClickListener(this);
        mCollectText = (TextView)mView.findViewById(R.id.popup_menu_more_collect_text);
        
        LinearLayout shareRl = (LinearLayout)mView.findViewById(R.id.popup_menu_more_share);
        shareRl.setOnClickListener(this);

        //storeId为0表示没收藏，否则为收藏
        if (mStoreId == 0)
        {
            mIsCollection = false;
        }
        else
        {
            mIsCollection = true;
        }
        // Applies the initial state just decided, so the label matches before the menu is first
        // shown.
        setCollectionState();
    }
    
    /**
     * Keeps the selected flag and the label in step with mIsCollection. Called at setup and after
     * each successful server reply.
     */
    private void setCollectionState()
    {
        if(mIsCollection)
        {
            mCollectRl.setSelected(true);
            mCollectText.setText(mContext.getString(R.string.delete_collection));
        }
        else
        {
            mCollectRl.setSelected(false);
            mCollectText.setText(mContext.getString(R.string.add_collection));
        }
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
        
        case R.id.popup_menu_more_collect:
            // Only logged-in users can collect. Others are sent to the login screen and the menu
            // closes, leaving any follow-up to the host Activity's onActivityResult.
            boolean isLogin = FenriVelApp.getIsLogin();
            if (isLogin)
            {
                commitCollection();
            }
            else
            {
                Intent intent = new Intent();
                intent.setClass(mContext, ActivityLogin.class);
                mContext.startActivityForResult(intent, 5003);
                dismiss();
            }
            break;
        case R.id.popup_menu_more_share:
        {
            // Builds one plain-text message from the app name, the promotion title (used twice)
            // and its link, and hands it to ShareManager. The menu stays open afterwards.
            String shareStr = mContext.getString(R.string.app_name) + "｜" + mPromotionEntity.title + "，我正在参加【" + mPromotionEntity.title + "】活动，分享给你，一起参加吧！~_~" + mPromotionEntity.linkurl;
            ShareManager.shareText(mContext, shareStr, mContext.getString(R.string.app_name));
        }
            break;
        default:
            break;
        }
    }

    private void share()
    {
        if (mPromotionEntity == null)
        {
            return;
        }
        ShareEntity share = new ShareEntity();
        StringBuilder title = new StringBuilder();
        title.append(mContext.getString(R.string.app_name));
        title.append("｜");
        title.append(mPromotionEntity.title);
        share.title = title.toString();
        title.setLength(0);
        title.append("我正在参加【").append(mPromotionEntity.title).append("】活动，");
        title.append("分享给你，一起参加吧！~_~");
        share.content = title.toString();
        share.url = mPromotionEntity.linkurl;
        share.sharetype = 4;
        share.imageurl = mPromotionEntity.imageurl;
        PopupWindowShare sharePop = new PopupWindowShare(mContext, share,2);
        sharePop.showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        this.dismiss();
    }

    private void commitCollection()
    {
        // When the network check fails, nothing is sent and the menu stays open.
        boolean netCheckResult = FenriVelCommon.netWorkStatusCheck(mContext);
        if (!netCheckResult)
        {
            return;
        }

        if (mStoreId == 0)
        {
            new AsyncTask<String, Void, String>()
            {

                @Override
                protected void onPreExecute()
                {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params)
                {
                    // Starts as the literal string "null", so an exception during the request ends
                    // in the failure toast rather than returning a Java null.
                    String result = "null";
                    try
                    {
                        result = HttpClientHelper.addStore(params[0], params[1], params[2], params[3], params[4]);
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
                    if (mContext != null)
                    {
                        // Success is the reply body with its surrounding quote marks included. Any
                        // other body, including the "null" default, counts as a failure.
                        if (result != null && !TextUtils.isEmpty(result) && result.equals("\"success\""))
                        {
                            FenriVelCommon.showToast(mContext, mContext.getString(R.string.activity_collect_commit_success), Toast.LENGTH_SHORT);
                            mIsCollection = true;
                            setCollectionState();
                            dismiss();
                        }
                        else
                        {
                            FenriVelCommon.showToast(mContext, mContext.getString(R.string.activity_collect_commit_failed), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }.execute(Integer.toString(mUserId), Byte.toString(storeType), Integer.toString(mPromotionEntity.promotionid), mPromotionEntity.title, mPromotionEntity.imageurl);
        }
        else
        {
            new AsyncTask<String, Void, String>()
            {

                @Override
                protected void onPreExecute()
                {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... params)
                {
                    String result = "null";
                    try
                    {
                        // Removal needs only the record id held in mStoreId.
                        result = HttpClientHelper.removeStore(params[0]);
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
                    // On success the flag is cleared, the label reverts and the menu closes. Any
                    // other reply shows the removal-failed toast and leaves the menu open.
                    if (mContext != null && result != null && !TextUtils.isEmpty(result) && result.equals("\"success\""))
                    {
                        mIsCollection = false;
                        setCollectionState();
                        dismiss();
                    }
                    else if (mContext != null)
                    {
                        FenriVelCommon.showToast(mContext, mContext.getString(R.string.my_store_subst_remove_fail), Toast.LENGTH_SHORT);
                    }
                }
            }.execute(Integer.toString(mStoreId));
        }
    }
}
