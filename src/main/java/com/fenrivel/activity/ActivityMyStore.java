/*
 * Shows a three-tab page (substitutes, product library, promotions), each tab backed by its own
 * fragment in one container. The tab views and their underline views are kept in two lists in
 * matching order, so index i ties a tab to its underline. switchFragment() hides the visible
 * fragment and adds or shows the target, with mFragmentContent always pointing at the visible one.
 * mFragmentList caches fragment instances so titleTabClick() can reuse them; onAttachFragment()
 * appends newly attached ones. On recreation, initView() looks up fragments the framework restored
 * by tag instead of adding new copies.
 */
package com.fenrivel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseFragmentActivity;
import com.fenrivel.fragment.FragmentStoreProduct;
import com.fenrivel.fragment.FragmentStorePromotion;
import com.fenrivel.fragment.FragmentStoreSubst;

import java.util.ArrayList;

/**
 * Title: ActivityMyStore.java
 * Description: 企业收藏封面页面
 */
public class ActivityMyStore extends KEBaseFragmentActivity implements View.OnClickListener{
	/* Title栏位 */
	private ArrayList<RelativeLayout> mTitleLayouts = null;
	
	/* title底部线条位置 */
	private ArrayList<RelativeLayout> mTitleLineLayouts = null;
	
	/**
	 * The fragment now visible in the container; switchFragment() hides it before showing the next
	 * one.
	 */
	private Fragment mFragmentContent = null;
	/**
	 * Cache of created tab fragments, searched by tag in titleTabClick(); null until initView()
	 * runs, which onAttachFragment() checks for.
	 */
	private ArrayList<Fragment> mFragmentList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_store);
		
		initView();
	}
	
	public void initView() {
		mTitleLayouts = new ArrayList<RelativeLayout>();
		mTitleLineLayouts = new ArrayList<RelativeLayout>();
		
		/* 标题1 替代品 */
		RelativeLayout mSubstStrategy = (RelativeLayout)findViewById(R.id.activity_my_collection_subst_rl);
		mSubstStrategy.setOnClickListener(this);
		mTitleLayouts.add(mSubstStrategy);
		
		/* 标题2 产品库 */
		RelativeLayout mSubstProduct = (RelativeLayout)findViewById(R.id.activity_my_collection_product_rl);
		mSubstProduct.setOnClickListener(this);
		mTitleLayouts.add(mSubstProduct);
		
		/* 标题3 促销活动 */
		RelativeLayout mPromotion = (RelativeLayout)findViewById(R.id.activity_my_collection_promotion_rl);
		mPromotion.setOnClickListener(this);
		mTitleLayouts.add(mPromotion);
		
		
		/* 标题1底部条位置 */
		RelativeLayout mSubstStrategyLine = (RelativeLayout)findViewById(R.id.activity_my_collection_subst_line);
		mTitleLineLayouts.add(mSubstStrategyLine);
		
		/* 标题2 底部条位置*/
		RelativeLayout mSubstProductLine = (RelativeLayout)findViewById(R.id.activity_my_collection_product_line);
		mTitleLineLayouts.add(mSubstProductLine);
		
		/* 标题3 底部条位置*/
		RelativeLayout mpromotionLine = (RelativeLayout)findViewById(R.id.activity_my_collection_promotion_line);
		mTitleLineLayouts.add(mpromotionLine);
		
		/* 返回按钮 */
		RelativeLayout mBack = (RelativeLayout)findViewById(R.id.my_store_back);
		mBack.setOnClickListener(this);
		
		mFragmentList = new ArrayList<Fragment>();
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		// If the substitutes fragment is found by tag, the activity is being recreated and the
		// fragment manager already holds the fragments.
		Fragment restoredSubst = fragmentManager.findFragmentByTag(FragmentStoreSubst.TAG);
		if (null == restoredSubst) {
			switchFragment(new FragmentStoreSubst(), FragmentStoreSubst.TAG);
		} else {
			FragmentTransaction restoreTransaction = fragmentManager.beginTransaction();
			// Restored product and promotion fragments are hidden and cached so only the
			// substitutes tab shows after recreation.
			for (String restoredTag : new String[] {FragmentStoreProduct.TAG, FragmentStorePromotion.TAG}) {
				Fragment restored = fragmentManager.findFragmentByTag(restoredTag);
				if (null != restored) {
					restoreTransaction.hide(restored);
					mFragmentList.add(restored);
				}
			}
			restoreTransaction.show(restoredSubst);
			restoreTransaction.commit();
			mFragmentContent = restoredSubst;
		}
		// Starts on the first tab; the underlines keep their layout-defined visibility until a tab
		// is clicked.
		mTitleLayouts.get(0).setSelected(true);
		// Puts the visible fragment in the cache in both the fresh and restored paths.
		mFragmentList.add(mFragmentContent);
	}

	@Override
	public void onClick(View argView) {
		switch(argView.getId()) {
		case R.id.activity_my_collection_subst_rl:
		case R.id.activity_my_collection_product_rl:
		case R.id.activity_my_collection_promotion_rl:
			titleTabClick(argView);
			break;
		case R.id.my_store_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 函数原型:titleTabClick()
	 * 函数描述:标题选项卡点击处理
	 * 参数说明: 
	 * @param argView
	 * 返回值：void
	 */
	public void titleTabClick(View argView) {
		for (int i = 0; i < mTitleLayouts.size(); i++) {
			// The clicked view is looked up again by ID and compared to each tab, so exactly one
			// index is selected with its underline shown.
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(argView.getId());
			if (relativeLayout.equals(mTitleLayouts.get(i))) {
				mTitleLayouts.get(i).setSelected(true);
				mTitleLineLayouts.get(i).setVisibility(View.VISIBLE);
			} else {
				mTitleLayouts.get(i).setSelected(false);
				mTitleLineLayouts.get(i).setVisibility(View.GONE);
			}
		}
		
		Fragment mFramentTemp = null;
		String strFragmentTag = "";
		int fragmentCount = mFragmentList.size();
		
		switch(argView.getId()) {
		case R.id.activity_my_collection_subst_rl:
			// Clicking the tab already shown leaves mFramentTemp null, so no transaction happens.
			if(!(mFragmentContent instanceof FragmentStoreSubst)) {
				for(int index = 0; index < fragmentCount; index++) {
					String tag = mFragmentList.get(index).getTag();
					// Matches getTag() against the simple class name, while switchFragment() adds
					// with the TAG constant, so reuse depends on the two being equal.
					if(tag.equals(FragmentStoreSubst.class.getSimpleName())) {
						mFramentTemp = mFragmentList.get(index);
					}
				}
				
				if(null == mFramentTemp) {
					mFramentTemp = new FragmentStoreSubst();
				}
				strFragmentTag = FragmentStoreSubst.TAG;
			} 
			break;
		case R.id.activity_my_collection_product_rl:
			if(!(mFragmentContent instanceof FragmentStoreProduct)) {
				for(int index = 0; index < fragmentCount; index++) {
					String tag = mFragmentList.get(index).getTag();
					if(tag.equals(FragmentStoreProduct.class.getSimpleName())) {
						mFramentTemp = mFragmentList.get(index);
					}
					
					// Here the fallback instance and tag are set inside the loop; if an entry with
					// no match creates a new instance, a later matching entry still replaces it.
					if(null == mFramentTemp) {
						mFramentTemp = new FragmentStoreProduct();
					}
					strFragmentTag = FragmentStoreProduct.TAG;
					
				}
			}
			break;
		case R.id.activity_my_collection_promotion_rl:
			if(!(mFragmentContent instanceof FragmentStorePromotion)) {
				for(int index = 0; index < fragmentCount; index++) {
					String tag = mFragmentList.get(index).getTag();
					if(tag.equals(FragmentStorePromotion.class.getSimpleName())) {
						mFramentTemp = mFragmentList.get(index);
					}
					
					if(null == mFramentTemp) {
						mFramentTemp = new FragmentStorePromotion();
					}
					strFragmentTag = FragmentStorePromotion.TAG;
				}
			}
			break;
		}
		
		// Null when the clicked tab was already shown, or when a case found nothing to switch to.
		if(null != mFramentTemp) {
			switchFragment(mFramentTemp, strFragmentTag);
		}
		
	}
	
	/**
	 * 函数原型:switchFragment()
	 * 函数描述: 切换fragment
	 * 参数说明: 
	 * @param fragment
	 * @param tag
	 * 返回值：void
	 */
	private void switchFragment(Fragment fragment, String tag) {
		if(null == fragment) 
			return;
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// A fragment not yet added is put into the container under its tag, which is how
		// initView() finds it after recreation.
		if(!fragment.isAdded()) { // 先判断是否被add过
			if(null != mFragmentContent)
				fragmentTransaction.hide(mFragmentContent); // 隐藏当前的fragment
			fragmentTransaction.add(R.id.activity_my_collection_container, fragment, tag); // 把fragment添加到activity_my_collection_container容器中
			fragmentTransaction.commit();
		} else {
			/* 隐藏当前Fragment */
			fragmentTransaction.hide(mFragmentContent);
			/* 显示新的Fragment */
			fragmentTransaction.show(fragment); // 显示新的fragment,隐藏旧的
			fragmentTransaction.commit();
		}
		// Updated after both branches so the next switch hides the right fragment.
		mFragmentContent = fragment; // 置换
	}
	
	/* 当主Activity中的fragment被add后，会回调此方法，将新add的fragment记录到列表中 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Fragments the framework restores can attach before initView() creates the list;
		// initView() picks those up by tag instead.
		if (null == mFragmentList)
			return;
	
		if (fragment instanceof FragmentStoreSubst) {
			// The loop stops at the first FragmentStoreSubst entry and appends the fragment once
			// for each entry before it; for example [A, B] becomes [A, B, S, S]. An empty list
			// gets no append.
			for (int index = 0; index < mFragmentList.size()
					&& (null == mFragmentList.get(index) || !(mFragmentList.get(index) instanceof FragmentStoreSubst)); index++) {
				mFragmentList.add(fragment);
			}
		} else if (fragment instanceof FragmentStoreProduct) {
			// Product and promotion fragments are appended only when no instance of the same class
			// is already cached, with null entries skipped.
			if (null != mFragmentList) {
				boolean bExist = false;
				for (int index = 0; index < mFragmentList.size(); index++) {
					if (null == mFragmentList.get(index))
						continue;
	
					if (mFragmentList.get(index) instanceof FragmentStoreProduct) {
						bExist = true;
						break;
					}
				}
	
				if (!bExist) {
					mFragmentList.add(fragment);
				}
			}
		} else if(fragment instanceof FragmentStorePromotion) {
			if(null != mFragmentList) {
				boolean bExist = false;
				for (int index = 0; index < mFragmentList.size(); index++) {
					if (null == mFragmentList.get(index))
						continue;
	
					if (mFragmentList.get(index) instanceof FragmentStorePromotion) {
						bExist = true;
						break;
					}
				}
	
				if (!bExist) {
					mFragmentList.add(fragment);
				}
			}
		}
	}
}
