/*
 * Hosts a three-tab information page (news, policy, knowledge) whose tabs swap child fragments in
 * one container. initView wires the tab headers, places FragmentNews in the container and records
 * it. titleTabClick then updates the selected header and underline and asks switchFragment to show
 * that tab's fragment. Each fragment is created once; after that it is hidden and shown rather
 * than replaced. mFragmentContent names the fragment currently shown, and onActivityResult
 * forwards results to it.
 */
package com.fenrivel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseFragment;

import java.util.ArrayList;

public class FragmentInformationPage extends KEBaseFragment implements
		View.OnClickListener {
	public static String TAG = FragmentInformationPage.class.getSimpleName();

	/**
	 * The two lists are index-aligned: mTitleLayouts[i] is the header of tab i and
	 * mTitleLineLayouts[i] its underline, in the order news, policy, knowledge. The knowledge
	 * header pairs with the information_tabtitle_activities_line view.
	 */
	private ArrayList<RelativeLayout> mTitleLayouts = null;
	private ArrayList<RelativeLayout> mTitleLineLayouts = null;
	private Fragment mFragmentContent = null;
	/**
	 * Holds every child fragment added to the container; it is searched by tag so that a tab's
	 * fragment is reused instead of recreated.
	 */
	private ArrayList<Fragment> mFragmentList = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_informationpage, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 初始化View的事件，以及其他初始化操作
		initView();
	}

	protected void initView() {
		mTitleLayouts = new ArrayList<RelativeLayout>();
		mTitleLineLayouts = new ArrayList<RelativeLayout>();

		RelativeLayout layout_news = (RelativeLayout) getView().findViewById(
				R.id.information_tabtitle_news_rl);
		layout_news.setOnClickListener(this);
		mTitleLayouts.add(layout_news);

		RelativeLayout layout_policy = (RelativeLayout) getView()
				.findViewById(R.id.information_tabtitle_policy_rl);
		layout_policy.setOnClickListener(this);
		mTitleLayouts.add(layout_policy);

		RelativeLayout layout_knowledge = (RelativeLayout) getView()
				.findViewById(R.id.information_tabtitle_knowledge_rl);
		layout_knowledge.setOnClickListener(this);
		mTitleLayouts.add(layout_knowledge);

		RelativeLayout layout_news_line = (RelativeLayout) getView()
				.findViewById(R.id.information_tabtitle_news_line);
		mTitleLineLayouts.add(layout_news_line);

		RelativeLayout layout_policy_line = (RelativeLayout) getView()
				.findViewById(R.id.information_tabtitle_policy_line);
		mTitleLineLayouts.add(layout_policy_line);

		RelativeLayout layout_activities_line = (RelativeLayout) getView()
				.findViewById(R.id.information_tabtitle_activities_line);
		mTitleLineLayouts.add(layout_activities_line);

		// 初始化fragment
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		// The first fragment goes in with replace and FragmentNews.TAG, and only the news header
		// is marked selected; underline visibility is left as the layout sets it.
		mFragmentContent = new FragmentNews();
		transaction.replace(R.id.information_frame_container, mFragmentContent,
				FragmentNews.TAG);
		transaction.commit();
		// 显示选中状态为新闻
		mTitleLayouts.get(0).setSelected(true);
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(mFragmentContent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.information_tabtitle_news_rl:
		case R.id.information_tabtitle_policy_rl:
		case R.id.information_tabtitle_knowledge_rl:
			titleTabClick(view);
			break;
		default:
			break;
		}
	}

	public void titleTabClick(View v) {
		for (int i = 0; i < mTitleLayouts.size(); i++) {
			// The clicked header is found again by its id and compared with each entry, so only
			// the matching index is selected and its underline shown; every other header is
			// deselected and its underline hidden.
			if (((RelativeLayout) getView().findViewById(v.getId()))
					.equals(mTitleLayouts.get(i))) {
				mTitleLayouts.get(i).setSelected(true);
				mTitleLineLayouts.get(i).setVisibility(View.VISIBLE);
			} else {
				mTitleLayouts.get(i).setSelected(false);
				mTitleLineLayouts.get(i).setVisibility(View.GONE);
			}
		}

		boolean isExist = false;
		String tagStr = "";
		Fragment newFragment = null;
		int size = mFragmentList.size();
		switch (v.getId()) {
		case R.id.information_tabtitle_news_rl:
			// If the clicked tab's fragment is already shown, newFragment stays null and the
			// method returns after the header update without touching fragments.
			if (!(mFragmentContent instanceof FragmentNews)) {
				isExist = false;
				for (int i = 0; i < size; i++) {
					// Reuse depends on the tag, set from FragmentNews.TAG when the fragment was
					// added, equalling the literal compared here; when they differ, a new
					// FragmentNews is created and added each time.
					if (mFragmentList.get(i)
							.getTag()
							.equals("FragmentNews")) {
						newFragment = mFragmentList.get(i);
						isExist = true;
					}
				}
				if (newFragment == null) {
					newFragment = new FragmentNews();
				}
				tagStr = FragmentNews.TAG;
			}
			break;
		case R.id.information_tabtitle_policy_rl:
			if (!(mFragmentContent instanceof FragmentPolicy)) {
				isExist = false;
				for (int i = 0; i < size; i++) {
					if (mFragmentList.get(i)
							.getTag()
							.equals("FragmentPolicy")) {
						newFragment = mFragmentList.get(i);
						isExist = true;
					}
				}
				if (newFragment == null) {
					newFragment = new FragmentPolicy();
				}
				tagStr = FragmentPolicy.TAG;
			}
			break;
		case R.id.information_tabtitle_knowledge_rl:
			if (!(mFragmentContent instanceof FragmentKnowledge)) {
				isExist = false;
				for (int i = 0; i < size; i++) {
					if (mFragmentList.get(i)
							.getTag()
							.equals("FragmentKnowledge")) {
						newFragment = mFragmentList.get(i);
						isExist = true;
					}
				}
				if (newFragment == null) {
					newFragment = new FragmentKnowledge();
				}
				tagStr = FragmentKnowledge.TAG;
			}
			break;
		default:
			break;
		}
		if (newFragment == null) {
			return;
		}
		switchFragment(newFragment, tagStr, isExist);

	}

	/**
	 * The parameter shadows the field: this.mFragmentContent is the fragment being left and
	 * mFragmentContent is the one to show. A fragment not yet added is added under tagStr and
	 * recorded in mFragmentList; one already added is only shown, so hidden children are not
	 * rebuilt. For example, from news, tapping policy adds a new FragmentPolicy; tapping news
	 * again hides policy and shows the kept FragmentNews.
	 */
	private void switchFragment(Fragment mFragmentContent, String tagStr,
			boolean isExist) {
		if (mFragmentContent == null) {
			return;
		}
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		if (!mFragmentContent.isAdded()) {
			transaction.hide(this.mFragmentContent);
			transaction.add(R.id.information_frame_container,
					mFragmentContent, tagStr);
			transaction.commit();
			mFragmentList.add(mFragmentContent);
		} else {
			transaction.hide(this.mFragmentContent);
			transaction.show(mFragmentContent);
			transaction.commit();
		}
		this.mFragmentContent = mFragmentContent;
	}

	/**
	 * 将onActivityResult转发给当前显示的子Fragment
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The field is null only before initView has run.
		if (mFragmentContent != null) {
			mFragmentContent.onActivityResult(requestCode, resultCode, data);
		}
	}
}
