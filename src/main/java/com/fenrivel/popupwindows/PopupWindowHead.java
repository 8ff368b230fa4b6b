/*
 * Shows a full-screen popup with a transparent background that lets the user take a photo with the
 * camera or pick one from the image gallery. Both choices start another activity through the host
 * Activity's startActivityForResult, so the image comes back to that Activity's onActivityResult
 * (request code 2003 for camera, 2004 for gallery), not to this popup. The constructor inflates
 * the layout, sizes it to the display and scales the rows before any click can arrive. Tapping the
 * background or cancel only dismisses.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.util.FenriVelCommon;

/**
 * 选择头像Popup
 */
public class PopupWindowHead extends PopupWindow implements OnClickListener
{

    /**
     * Kept as an Activity rather than a plain Context because startActivityForResult and
     * getWindowManager are called on it.
     */
    private Activity mContext;
    private View     mView;

    public PopupWindowHead(Activity context)
    {
        super(context);
        mContext = context;
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = li.inflate(R.layout.popup_mypage_head_selector, null);
        int height = mContext.getWindowManager().getDefaultDisplay().getHeight();
        int width = mContext.getWindowManager().getDefaultDisplay().getWidth();
        // The button block scales with screen height: on a 1920-pixel-tall display 350*1920/1280 =
        // 525 pixels. Multiplying before dividing keeps integer precision.
        int listHeight = 350 * height / 1280;
        setContentView(mView);
        setWidth(width);
        setHeight(height);
        // Must run after mView is inflated, because initView looks up its children inside mView.
        initView(listHeight);

        setFocusable(true);
        // Colour 0 is fully transparent, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));

    }

    /**
     * 初始化视图
     */
    private void initView(int listHeight)
    {
        TextView photoText = (TextView)mView.findViewById(R.id.popup_headselector_camera);
        // The block is split into sevenths: camera, album and cancel take two each and the spacer
        // takes one. With listHeight 525, each button gets 2*525/7 = 150 pixels and the spacer
        // 525/7 = 75.
        photoText.setHeight(2 * listHeight / 7);
        photoText.setGravity(Gravity.CENTER);
        photoText.setOnClickListener(this);
        
        TextView photoAlbum = (TextView)mView.findViewById(R.id.popup_headselector_album);
        photoAlbum.setHeight(2 * listHeight / 7);
        photoAlbum.setGravity(Gravity.CENTER);
        photoAlbum.setOnClickListener(this);
        
        TextView space = (TextView)mView.findViewById(R.id.popup_headselector_space);
        space.setHeight(listHeight / 7);
        TextView cancelText = (TextView)mView.findViewById(R.id.popup_headselector_cancel);
        cancelText.setHeight(2 * listHeight / 7);
        cancelText.setGravity(Gravity.CENTER);
        cancelText.setOnClickListener(this);
        
        RelativeLayout rootLayout = (RelativeLayout)mView.findViewById(R.id.popup_mypage_head_selector);
        // Clicks on the root layout that no child handles, i.e. on the area around the buttons,
        // dismiss the popup in onClick.
        rootLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.popup_mypage_head_selector:
            this.dismiss();
            break;
        case R.id.popup_headselector_camera:
            camera();
            break;
        case R.id.popup_headselector_album:
            album();
            break;
        case R.id.popup_headselector_cancel:
            this.dismiss();
            break;
        default:
            break;
        }
    }
    
    /**
     * 选择照片
     */
    public void album()
    {
        Intent intent = new Intent(Intent.ACTION_PICK,  MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
        mContext.startActivityForResult(intent,  2004); 
        this.dismiss();
    }
    
    /**
     * 拍照
     */
    public void camera()
    {   
        // The camera is launched only when the storage check passes; otherwise an alert is shown.
        // Either way the popup dismisses afterwards.
        if(FenriVelCommon.sdCardIsAvailable())
        {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
            mContext.startActivityForResult(intent, 2003);  
        }
        else
        {
            FenriVelCommon.showAlert(mContext, "内存卡不存在");
        }
        
        this.dismiss();
    }

}
