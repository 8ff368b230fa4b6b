/*
 * Hosts the help-and-feedback screen. Two tab headers switch one container between an
 * unanswered-questions fragment and an answered-questions fragment, and an ask button opens
 * ActivitySupportAsk. initView wires the views, shows the unanswered fragment first and seeds
 * mFragmentList with it. titleTabClick then updates the tab highlight and picks a fragment,
 * reusing one from mFragmentList when it finds one; switchFragment hides the current fragment and
 * adds or shows the new one. mFragmentContent is the only record of which fragment is visible, and
 * onAttachFragment also collects attached fragments into mFragmentList so later tab clicks can
 * reuse them.
 */
package com.fenrivel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseFragmentActivity;
import com.fenrivel.fragment.FragmentSupportAnswered;
import com.fenrivel.fragment.FragmentSupportNotAnswer;

import java.util.ArrayList;

/**
 * 帮助反馈
 *
 */
public class ActivitySupport extends KEBaseFragmentActivity implements
        View.OnClickListener {

    /**
     * Tab headers in fixed order, index 0 unanswered and index 1 answered; titleTabClick relies on
     * mTitleLineLayouts using the same indices, so both lists must be filled in matching order.
     */
    private ArrayList<RelativeLayout> mTitleLayouts = null;
    /**
     * Underline views under each tab; entry i is made visible only when header i is the one
     * clicked.
     */
    private ArrayList<RelativeLayout> mTitleLineLayouts = null;

    /**
     * Fragment currently shown in the container; switchFragment hides it before adding or showing
     * another and then replaces it, and titleTabClick checks its type to skip switching to the tab
     * already shown.
     */
    private Fragment mFragmentContent = null;

    /**
     * Fragments already created, searched by titleTabClick so a tab switch can reuse an existing
     * instance instead of adding a new one; entry 0 also launches the ask screen.
     */
    private ArrayList<Fragment> mFragmentList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        initView();
    }

    private void initView() {
        mTitleLayouts = new ArrayList<RelativeLayout>();
        mTitleLineLayouts = new ArrayList<RelativeLayout>();
        RelativeLayout rl = (RelativeLayout) this
                .findViewById(R.id.activity_support_no_answer_rl);
        rl.setOnClickListener(this);
        mTitleLayouts.add(rl);

        rl = (RelativeLayout) this
                .findViewById(R.id.activity_support_answered_rl);
        rl.setOnClickListener(this);
        mTitleLayouts.add(rl);
        rl = (RelativeLayout) this
                .findViewById(R.id.activity_support_no_answer_line);
        mTitleLineLayouts.add(rl);
        rl = (RelativeLayout) this
                .findViewById(R.id.activity_support_answered_line);
        mTitleLineLayouts.add(rl);
        rl = (RelativeLayout) this.findViewById(R.id.activity_support_back);
        rl.setOnClickListener(this);
        Button b = (Button) this.findViewById(R.id.activity_support_ask);
        b.setOnClickListener(this);

        // Shows the unanswered list first; this has to run before the list is seeded below,
        // because mFragmentContent is only set inside switchFragment.
        switchFragment(new FragmentSupportNotAnswer(),
                FragmentSupportNotAnswer.TAG);

        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(mFragmentContent);
        // Marks the first header selected to match the fragment just shown; the underlines keep
        // their layout visibility until a tab is clicked.
        mTitleLayouts.get(0).setSelected(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_support_no_answer_rl:
            titleTabClick(v);
            break;
        case R.id.activity_support_answered_rl:
            titleTabClick(v);
            break;
        case R.id.activity_support_back:
            this.finish();
            break;
        case R.id.activity_support_ask:
            Intent intent = new Intent();
            intent.setClass(this, ActivitySupportAsk.class);
            // Launching through the first stored fragment routes the result, with request code
            // 6001, to that fragment's onActivityResult rather than to this activity.
            mFragmentList.get(0).startActivityForResult(intent, 6001);
            break;
        default:
            break;
        }
    }

    /**
     * Activity 中Tab标签的切换事件集中处理
     */
    public void titleTabClick(View v) {
        // Selects the header whose id matches the clicked view and shows its underline, clearing
        // the other tab; for example, a click on the answered header selects index 1 and hides
        // underline 0.
        for (int i = 0; i < mTitleLayouts.size(); i++) {
            RelativeLayout relativeLayout = (RelativeLayout) this
                    .findViewById(v.getId());
            if (relativeLayout.equals(mTitleLayouts.get(i))) {
                mTitleLayouts.get(i).setSelected(true);
                mTitleLineLayouts.get(i).setVisibility(View.VISIBLE);
            } else {
                mTitleLayouts.get(i).setSelected(false);
                mTitleLineLayouts.get(i).setVisibility(View.GONE);
            }
        }

        // f stays null when the clicked tab's fragment type is already shown, so the final call
        // does nothing for a repeat tap on the current tab.
        Fragment f = null;
        String fragName = "";
        int size = mFragmentList.size();
        switch (v.getId()) {
        case R.id.activity_support_no_answer_rl: {
            if (!(mFragmentContent instanceof FragmentSupportNotAnswer)) {
                // Reuses a stored fragment whose tag equals the class simple name; when none
                // matches, a new instance is created.
                for (int i = 0; i < size; i++) {
                    Fragment tempFragment = mFragmentList.get(i);
                    if (tempFragment.getTag().equals(
                            FragmentSupportNotAnswer.class.getSimpleName())) {
                        f = mFragmentList.get(i);
                    }
                }
                if (f == null) {
                    f = new FragmentSupportNotAnswer();
                }
                fragName = FragmentSupportNotAnswer.TAG;
            }
        }
            break;

        case R.id.activity_support_answered_rl: {
            if (!(mFragmentContent instanceof FragmentSupportAnswered)) {
                // Looks for a stored answered fragment by tag; the new-instance fallback and
                // fragName are set on each pass through this loop.
                for (int i = 0; i < size; i++) {
                    Fragment tempFragment = mFragmentList.get(i);
                    if (tempFragment.getTag().equals(
                            FragmentSupportAnswered.class.getSimpleName())) {
                        f = mFragmentList.get(i);
                    }
                    if (f == null) {
                        f = new FragmentSupportAnswered();
                    }
                    fragName = FragmentSupportAnswered.TAG;
                }
            }
        }
            break;
        }
        // Switches only when a fragment was chosen above.
        if (f != null)
            switchFragment(f, fragName);
    }

    /**
     * Adds the fragment under its tag the first time it is shown and afterwards only toggles
     * visibility, so a hidden fragment stays in the manager. In both cases the previous content is
     * hidden in the same transaction, and mFragmentContent is then pointed at the new fragment.
     */
    private void switchFragment(Fragment fragment, String tag) {
        // A null fragment leaves the current content unchanged.
        if (fragment == null)
            return;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        if (!fragment.isAdded()) {
            if (mFragmentContent != null)
                fragmentTransaction.hide(mFragmentContent);
            fragmentTransaction.add(R.id.activity_support_container, fragment,
                    tag);
            fragmentTransaction.commit();
        } else {
            fragmentTransaction.hide(mFragmentContent);
            fragmentTransaction.show(fragment);
            fragmentTransaction.commit();
        }
        mFragmentContent = fragment;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Builds the list here if it does not exist yet, so this callback works whether or not
        // initView has already run.
        if (mFragmentList == null) {
            mFragmentList = new ArrayList<Fragment>();
        }
        if (fragment instanceof FragmentSupportNotAnswer) {
            for (int i = 0; i < mFragmentList.size(); i++) {
                if (mFragmentList.get(i) instanceof FragmentSupportNotAnswer) {
                    break;
                }
                mFragmentList.add(fragment);
            }
        } else if (fragment instanceof FragmentSupportAnswered) {
            // Adds the answered fragment only if no answered fragment is stored yet, so
            // reattaching does not add duplicates; null entries are skipped in the check.
            boolean ishave = false;
            for (int i = 0; i < mFragmentList.size(); i++) {
                if (mFragmentList.get(i) != null
                        && mFragmentList.get(i) instanceof FragmentSupportAnswered) {
                    ishave = true;
                    break;
                }
            }
            if (!ishave) {
                mFragmentList.add(fragment);
            }
        }
    }
}
