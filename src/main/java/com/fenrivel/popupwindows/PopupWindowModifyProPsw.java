/*
 * Full-screen popup in which a professional user types a password. The value is MD5-hashed on the
 * UI thread and sent with the professional user id and the account user id to modifyProfessionPsw
 * in a background AsyncTask. The server reply selects one of three alerts: success, which also
 * closes the popup; an explicit "fail"; and any other reply, treated as an error. Cancel simply
 * dismisses. The constructor accepts only an ActivityMyProfessionalUser as its context.
 */
package com.fenrivel.popupwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityMyProfessionalUser;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.MD5;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

/**
 * 专业用户  修改专业密码
 */
public class PopupWindowModifyProPsw extends PopupWindow implements OnClickListener
{
    private ActivityMyProfessionalUser mContext;
    private View                       mView;
    private EditText                   mEditText;
    
    /**
     * Sized to the full display so the dialog content is laid out over the whole screen. The
     * background is transparent.
     */
    public PopupWindowModifyProPsw(ActivityMyProfessionalUser context)
    {
        super(context);
        mContext = context;
        LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = li.inflate(R.layout.popup_modify_pro_psw, null);
        int height = mContext.getWindowManager().getDefaultDisplay().getHeight();
        int width = mContext.getWindowManager().getDefaultDisplay().getWidth();

        setContentView(mView);
        setWidth(width);
        setHeight(height);
        initView();

        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }
    
    private void initView()
    {
        // Kept as a field because modify reads its text at click time.
        mEditText = (EditText)mView.findViewById(R.id.popup_modify_pro_psw_edit);
        
        TextView cancelBtn = (TextView)mView.findViewById(R.id.popup_modify_pro_psw_cancelbtn);
        cancelBtn.setOnClickListener(this);
        
        TextView modifyBtn = (TextView)mView.findViewById(R.id.popup_modify_pro_psw_modifybtn);
        modifyBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.popup_modify_pro_psw_cancelbtn:
            dismiss();
            break;
        
        case R.id.popup_modify_pro_psw_modifybtn:
            modify();
            break;
        
        default:
            break;
        }
    }
    
    private void modify()
    {
        String lastPsw = mEditText.getText().toString();
        
        // An empty field shows the hint toast and sends nothing. Input made only of spaces is not
        // empty and passes this check.
        if(TextUtils.isEmpty(lastPsw))
        {
            FenriVelCommon.showToast(mContext, mContext.getString(R.string.myprofessionaluser_modify_psw_hint), Toast.LENGTH_SHORT);
            return;
        }
        
        // The typed text is replaced by its MD5 digest before any request is built, so only the
        // digest is sent.
        lastPsw = MD5.encryptStrByMD5(lastPsw);
        // proUserId
        String proUserId = Integer.toString(FenriVelApp.getProfessionalUserID());
        // pswMD5
        String pswMD5 = lastPsw;
        // userId
        String userId = Integer.toString(FenriVelApp.getAuthor().getUserId());
        
        // Runs the request off the UI thread; onPostExecute then shows the alert on the UI thread.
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
                // The literal "null" default makes a thrown exception end in the generic error
                // alert, since it matches neither "success" nor "fail".
                String result = "null";
                try
                {
                    result = HttpClientHelper.modifyProfessionPsw(params[0], params[1], params[2]);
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
                // Replies are compared with their quote marks included; only an exact "success"
                // closes the popup.
                if (mContext != null && result != null && !TextUtils.isEmpty(result) && result.equals("\"success\""))
                {
                    FenriVelCommon.showAlert(mContext, mContext.getResources().getString(R.string.myprofessionaluser_modify_psw_success));
                    dismiss();
                }
                else if(result.equals("\"fail\""))
                {
                    FenriVelCommon.showAlert(mContext, mContext.getResources().getString(R.string.myprofessionaluser_modify_psw_failed));
                }
                else
                {
                    FenriVelCommon.showAlert(mContext, mContext.getResources().getString(R.string.myprofessionaluser_modify_psw_error));
                }
            }
        }.execute(proUserId, userId, pswMD5);

    }

}
