/*
 * Sex picker that saves the choice on the server before reporting it. A tap maps male to 0 and
 * female to 1. setSex sends that code with the user id through updateSex in an AsyncTask. Only a
 * "success" reply makes modifySuccess write the localized label into the public mSexResult and
 * close the popup. A tap on the background closes it at once without a request.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

public class PopupWindowSex extends PopupWindow implements OnClickListener 
{

    private Activity mContext;
    private View mView;
    /**
     * Captured from the logged-in author when the popup is built and sent as the first updateSex
     * parameter.
     */
    private int mUserID = -1;
    /**
     * Public so the caller can read the saved label after dismissal. It holds the value passed in
     * until the server confirms a change.
     */
    public String   mSexResult                = "";
    
    public PopupWindowSex(Activity context, String sex) 
    {
        super(context);
        mContext = context;
        mUserID = FenriVelApp.getAuthor().getUserId();
        mSexResult = sex;
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = li.inflate(R.layout.popup_sex_selector, null);
        int height = mContext.getWindowManager().getDefaultDisplay().getHeight();
        int width = mContext.getWindowManager().getDefaultDisplay().getWidth();
        // Same scaling as the local picker: 200 pixels at a height of 1280, so each row is 100
        // pixels tall.
        int listHeight = 200 * height / 1280;
        setContentView(mView);
        setWidth(width);
        setHeight(height);
        initView(listHeight);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * 初始化视图
     */
    private void initView(int listHeight)
    {
        TextView maleText = (TextView)mView.findViewById(R.id.popup_sexselector_male);
        maleText.setHeight(listHeight / 2);
        maleText.setGravity(Gravity.CENTER);
        maleText.setOnClickListener(this);

        TextView femaleText = (TextView)mView.findViewById(R.id.popup_sexselector_female);
        femaleText.setHeight(listHeight / 2);
        femaleText.setGravity(Gravity.CENTER);
        femaleText.setOnClickListener(this);

        RelativeLayout rootLayout = (RelativeLayout)mView.findViewById(R.id.popup_sex_selector);
        rootLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        byte sex = -1;
        switch (v.getId())
        {
        case R.id.popup_sexselector_male:
            sex = 0;
            break;
        case R.id.popup_sexselector_female:
            sex = 1;
            break;
        case R.id.popup_sex_selector:
            this.dismiss();
            // Returns instead of breaking, so a background tap never reaches setSex.
            return;
        default:
            break;
        }
        setSex(sex);
    }
    
    /**
     * Turns the numeric code back into a label. A code other than 0 or 1 leaves mSexResult as it
     * was, but the popup still closes.
     */
    private void modifySuccess(byte sex)
    {
        switch (sex)
        {
        case 0:
            mSexResult = mContext.getString(R.string.activity_my_infopage_sex_male);
            break;
        case 1:
            mSexResult = mContext.getString(R.string.activity_my_infopage_sex_female);
            break;
        default:
            break;
        }
        dismiss();
    }
    
    private void setSex(final byte sex)
    {
        // Without a network nothing is sent and the popup stays open.
        boolean netCheckResult = FenriVelCommon.netWorkStatusCheck(mContext);
        if (!netCheckResult)
        {
            return;
        }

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
                // The literal "null" default means a failed request produces a reply that is not
                // "success".
                String result = "null";
                try
                {
                    result = HttpClientHelper.updateSex(params[0], params[1]);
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
                // Any reply other than the quoted success string is ignored: no message is shown
                // and the popup stays open.
                if (mContext != null && result != null && !TextUtils.isEmpty(result) && result.equals("\"success\""))
                {
                    modifySuccess(sex);
                }
            }
        }.execute(Integer.toString(mUserID),Byte.toString(sex));
    }
}
