/*
 * Shows one support question together with its reply, or a tip that it has not been replied to.
 * The question arrives as a SupportEntity in the "SupportEntity" extra and the reply state as the
 * "IsReply" boolean extra. initView fills the title, type and content from it, then calls
 * initReplyView or initNotReplyView to choose which of the two areas is visible. The back button,
 * which finishes the screen, is the only action.
 */
package com.fenrivel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.entity.SupportEntity;

/**
 * 帮助反馈问题的回复信息
 * 
 */
public class ActivitySupportReply extends KEBaseActivity implements
        View.OnClickListener {

    public static String TAG = ActivitySupportReply.class.getSimpleName();

    private TextView mQuestionTitle = null;
    private TextView mQuestionType = null;
    private TextView mQuestionContent = null;
    private TextView mNotReply = null;
    private LinearLayout mReplyLL = null;
    private TextView mReply = null;
    private SupportEntity mEntity = null;
    private boolean mIsReply = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_reply);
        initView();
    }

    private void initView() {
        RelativeLayout rl = (RelativeLayout) this
                .findViewById(R.id.activity_support_details_back);
        rl.setOnClickListener(this);

        mEntity = new SupportEntity();
        // The entity must be present in the intent, since its fields are read below without a null
        // check.
        mEntity = (SupportEntity) this.getIntent().getSerializableExtra(
                "SupportEntity");
        // Defaults to false, so a caller that omits the extra gets the not-replied layout.
        mIsReply = this.getIntent().getBooleanExtra("IsReply", false);
        mQuestionTitle = (TextView) this
                .findViewById(R.id.activity_support_details_title);
        mQuestionType = (TextView) this
                .findViewById(R.id.activity_support_details_type);
        mQuestionContent = (TextView) this
                .findViewById(R.id.activity_support_details_question);
        mReplyLL = (LinearLayout) this
                .findViewById(R.id.activity_support_details_reply_ll);
        mNotReply = (TextView) this
                .findViewById(R.id.activity_support_details_not_reply_tip);

        mQuestionTitle.setText(mEntity.title);
        // Maps type codes 0 to 3 to the consult, advise, complain and report labels behind a fixed
        // prefix; any other code leaves the type view with its layout text.
        switch (mEntity.type) {
        case 0:
            mQuestionType.setText("问题类型:"
                    + getResources().getString(
                            R.string.activity_support_consult));
            break;
        case 1:
            mQuestionType.setText("问题类型:"
                    + getResources().getString(
                            R.string.activity_support_advise));
            break;
        case 2:
            mQuestionType.setText("问题类型:"
                    + getResources().getString(
                            R.string.activity_support_complain));
            break;
        case 3:
            mQuestionType.setText("问题类型:"
                    + getResources().getString(
                            R.string.activity_support_report));
            break;
        }
        mQuestionContent.setText(mEntity.content);
        // Exactly one of the tip and the reply block is visible after this branch.
        if (mIsReply == true) {
            initReplyView();
        } else {
            initNotReplyView();
        }
    }

    private void initNotReplyView() {
        mNotReply.setVisibility(View.VISIBLE);
        mReplyLL.setVisibility(View.GONE);
    }

    /**
     * The reply text view is looked up only here, so mReply stays null when the question has no
     * reply.
     */
    private void initReplyView() {
        mNotReply.setVisibility(View.GONE);
        mReplyLL.setVisibility(View.VISIBLE);
        mReply = (TextView) this
                .findViewById(R.id.activity_support_details_reply_content);
        mReply.setText(mEntity.response);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_support_details_back:
            this.finish();
            break;

        default:
            break;
        }
    }

}
