/*
 * Hosts a two-tab screen for picking a substation: one tab shows FragmentSubstSelectionMySubst,
 * the other FragmentSubstSelectionDemo, and switchFragment swaps them in one container by hiding
 * the current fragment and adding or showing the next. The selected tab sets mSearchType and the
 * professional user type and id, which the search button passes to ActivitySubstSelectionSearch
 * under request code 3. A successful result for that request is forwarded to whichever fragment is
 * current. The running instance is published in the static substSelectionInstance so the search
 * screen can set this activity's result and finish it directly.
 */
package com.fenrivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseFragmentActivity;
import com.fenrivel.fragment.FragmentSubstSelectionDemo;
import com.fenrivel.fragment.FragmentSubstSelectionMySubst;
import com.fenrivel.util.FenriVelApp;

import java.util.ArrayList;

/*
 * 变电站选择
 */
public class ActivitySubstSelection extends KEBaseFragmentActivity implements View.OnClickListener{

	public static String TAG = ActivitySubstSelection.class.getSimpleName();

	private ArrayList<TextView> mTitleLayouts = null;
	private Fragment mFragmentContent = null;
	private ArrayList<Fragment> mFragmentList = null;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so
	 * destroying an older instance cannot wipe out a newer one.
	 */
	public static Activity substSelectionInstance;
	private ImageView backImage;
	
	private int professionUserType = -1;
	private int professionUserId = -1;	
	
	/**
	 * 0 while the my-substation tab is active, 1 while the demo tab is; a byte, so it travels to
	 * the search screen as a byte extra.
	 */
	private byte mSearchType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_substselection);
		
		// On recreation the fragment manager brings back both tab fragments by itself; removing
		// them by tag here lets initView add a fresh fragment without restored copies staying
		// stacked in the container.
		if (savedInstanceState != null) {
			FragmentTransaction restoredTransaction = getSupportFragmentManager().beginTransaction();
			Fragment restored = getSupportFragmentManager().findFragmentByTag(FragmentSubstSelectionMySubst.TAG);
			if (restored != null) {
				restoredTransaction.remove(restored);
			}
			restored = getSupportFragmentManager().findFragmentByTag(FragmentSubstSelectionDemo.TAG);
			if (restored != null) {
				restoredTransaction.remove(restored);
			}
			restoredTransaction.commit();
		}
		
		initView();
		substSelectionInstance = this;
	}
	
	protected void initView(){
		backImage = (ImageView)findViewById(R.id.activity_substselection_back);
		backImage.setOnClickListener(this);
		
		mTitleLayouts = new ArrayList<TextView>();
		TextView mySubst = (TextView) findViewById(R.id.activity_substselection_mysubst);
		mTitleLayouts.add(mySubst);
		TextView demo = (TextView) findViewById(R.id.activity_substselection_demo);
		mTitleLayouts.add(demo);
		
		RelativeLayout search = (RelativeLayout)findViewById(R.id.activity_substselection_search);
		search.setOnClickListener(this);
		
		professionUserType = FenriVelApp.getProfessionalUserType();
		professionUserId = FenriVelApp.getProfessionalUserID();
		// For user type 30 with id 1 only the demo tab is offered: the my-substation title is
		// hidden, the demo title is centred, and no tab click listeners are installed, so the demo
		// fragment stays the only content.
		if (professionUserType == 30 && professionUserId == 1) {
			mySubst.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			demo.setLayoutParams(lp);
			
			switchFragment(new FragmentSubstSelectionDemo(), FragmentSubstSelectionDemo.TAG); 
			
			mFragmentList = new ArrayList<Fragment>();
			// switchFragment has just set mFragmentContent, so the list starts with the fragment
			// being shown; onAttachFragment may add more later.
			mFragmentList.add(mFragmentContent);
			mTitleLayouts.get(1).setSelected(true);
			mTitleLayouts.get(1).setTextColor(getResources().getColor(R.color.white));
			mSearchType = 1;
		} else {
			switchFragment(new FragmentSubstSelectionMySubst(), FragmentSubstSelectionMySubst.TAG); 
			
			mFragmentList = new ArrayList<Fragment>();
			mFragmentList.add(mFragmentContent);
			mTitleLayouts.get(0).setSelected(true);
			mTitleLayouts.get(0).setTextColor(getResources().getColor(R.color.white));
			
			mTitleLayouts.get(0).setBackgroundColor(Color.parseColor("#55ffffff"));
			mySubst.setOnClickListener(this);
			demo.setOnClickListener(this);
			
			mSearchType = 0;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_substselection_back:			
			finish();
			break;
		case R.id.activity_substselection_mysubst:
		case R.id.activity_substselection_demo:
			titleTabClick(v);
			break;
		case R.id.activity_substselection_search:
			Intent intent = new Intent();
			intent.putExtra("SubstSelectionType", mSearchType);
			intent.putExtra("SubstSelectionUserId", professionUserId);
			intent.putExtra("SubstSelectionUserType", professionUserType);
			FragmentSubstSelectionMySubst.loadingMoreFlag = false;
			FragmentSubstSelectionDemo.loadingMoreFlag = false;
			intent.setClass(this, ActivitySubstSelectionSearch.class);
			startActivityForResult(intent, 3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Highlights the tapped title and dims the other, then records that tab's search type and user
	 * identity and switches content. The tapped view must be one of the two titles; looking it up
	 * again by id returns the same TextView held in mTitleLayouts.
	 */
	public void titleTabClick(View view) {
		for (int i = 0; i < mTitleLayouts.size(); i++) {
			if (((TextView) findViewById(view.getId())).equals(mTitleLayouts.get(i))) {
				mTitleLayouts.get(i).setSelected(true);		
				mTitleLayouts.get(i).setTextColor(getResources().getColor(R.color.white));
				mTitleLayouts.get(i).setBackgroundColor(Color.parseColor("#55ffffff"));
			} else {
				mTitleLayouts.get(i).setSelected(false);
				mTitleLayouts.get(i).setTextColor(getResources().getColor(R.color.title_textcolor_nofocus));
				mTitleLayouts.get(i).setBackgroundResource(0);
			}
		}

		Fragment fragment = null;
		String fragmentTag = "";
		int size = mFragmentList.size();
		switch (view.getId()) {
		case R.id.activity_substselection_mysubst:
			
			mSearchType = 0;
			// Re-reads the user type and id from the app, undoing the fixed values the demo tab
			// put in place.
			professionUserType = FenriVelApp.getProfessionalUserType();
			professionUserId = FenriVelApp.getProfessionalUserID(); 
			
			// Tapping the tab already shown keeps the updated search values but leaves fragment
			// null, so no switch happens.
			if (mFragmentContent instanceof FragmentSubstSelectionMySubst) {
				break;
			}
			for (int i = 0; i < size; i++) {
				if (mFragmentList.get(i).getTag().equals(FragmentSubstSelectionMySubst.class.getSimpleName())) {
					fragment = mFragmentList.get(i);
				}
			}
			if (fragment == null) {
				fragment = new FragmentSubstSelectionMySubst();
			}
			fragmentTag = FragmentSubstSelectionMySubst.TAG;
			break;
		case R.id.activity_substselection_demo:
			
			mSearchType = 1;
			// The demo tab searches as user type 30 with id 1 whatever the logged-in values are.
			professionUserType = 30;
			professionUserId = 1;
			
			if (mFragmentContent instanceof FragmentSubstSelectionDemo) {
				break;
			}
			// A fragment already in the list with a matching tag is reused; otherwise a new one is
			// built.
			for (int i = 0; i < size; i++) {
				if (mFragmentList.get(i).getTag().equals(FragmentSubstSelectionDemo.class.getSimpleName())) {
					fragment = mFragmentList.get(i);
				}
			}
			if (fragment == null) {
				fragment = new FragmentSubstSelectionDemo();
			}
			fragmentTag = FragmentSubstSelectionDemo.TAG;
			break;
		default:
			break;
		}
		if (fragment != null) {
			switchFragment(fragment, fragmentTag);
		}
	}
	
	// 切换Fragment
	private void switchFragment(Fragment fragment, String tag) {
		// Adds the fragment under its tag the first time it is used and shows it again later,
		// hiding the current one in both cases, so a hidden tab keeps its state. The show path
		// hides mFragmentContent without a null check; an already added fragment implies an
		// earlier switch has set it.
		if (fragment == null) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// 若fragment不存在，则添加，不然就隐藏和显示
		if (!fragment.isAdded()) {
			if (mFragmentContent != null) {
				transaction.hide(mFragmentContent);
			}
			transaction.add(R.id.activity_substselection_container, fragment, tag);
			transaction.commit();
		} else {
			transaction.hide(mFragmentContent);
			transaction.show(fragment);
			transaction.commit();
		}
		// Recorded on both paths; the tab guards and onActivityResult read it.
		mFragmentContent = fragment;
	}
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		// Collects tab fragments as the manager attaches them so titleTabClick can reuse one
		// instead of building another; attaches that happen before initView creates the list are
		// ignored.
		super.onAttachFragment(fragment);
		if (mFragmentList == null) {
			return;
		}
		if (fragment instanceof FragmentSubstSelectionMySubst) {
			for (int i = 0; i < mFragmentList.size(); i++) {
				if (mFragmentList.get(i) != null && mFragmentList.get(i) instanceof FragmentSubstSelectionMySubst) {
					break;
				}
				mFragmentList.add(fragment);
			}
		} else if (fragment instanceof FragmentSubstSelectionDemo) {
			// A demo fragment is added only when no demo fragment is listed yet, so the list holds
			// at most one.
			boolean addFlag = false;
			for (int i = 0; i < mFragmentList.size(); i++) {
				if (mFragmentList.get(i) != null && mFragmentList.get(i) instanceof FragmentSubstSelectionDemo) {
					addFlag = true;
					break;
				}
			}
			if (!addFlag) {
				mFragmentList.add(fragment);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful return from the search screen with data is passed on, and only to the
		// fragment currently shown.
		if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
			mFragmentContent.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (substSelectionInstance == this) {
			substSelectionInstance = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}	
}
