/*
 * Offers a male/female choice in a full-screen popup and stores the chosen localized label in the
 * public mSexResult field, without contacting any server. The caller reads that field after the
 * popup closes. The constructor seeds the field with the current value, so closing without a
 * choice leaves it unchanged.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivel.R;

public class PopupWindowInsatllSex extends PopupWindow implements OnClickListener 
{

    private Activity mContext;
    private View mView;
    /**
     * Public so the owner can read it after dismissal. It holds the caller's value until a button
     * is tapped.
     */
    public String   mSexResult                = "";
    
    public PopupWindowInsatllSex(Activity context, String sex) 
    {
        super(context);
        mContext = context;
        mSexResult = sex;
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = li.inflate(R.layout.popup_sex_selector, null);
        int height = mContext.getWindowManager().getDefaultDisplay().getHeight();
        int width = mContext.getWindowManager().getDefaultDisplay().getWidth();
        // With a 1280-pixel display this gives 200, so each of the two rows is 100 pixels tall. On
        // a 1920-pixel display it gives 300, so 150 per row.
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
        switch (v.getId())
        {
        case R.id.popup_sexselector_male:
            mSexResult = mContext.getString(R.string.activity_my_infopage_sex_male);
            break;
        case R.id.popup_sexselector_female:
            mSexResult = mContext.getString(R.string.activity_my_infopage_sex_female);
            break;
        case R.id.popup_sex_selector:
            this.dismiss();
            break;
        default:
            break;
        }
        // Every click, including a choice, ends by dismissing, so choosing and closing happen in
        // one tap.
        this.dismiss();
    }
}
