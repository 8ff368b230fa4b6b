/*
 * Shows a three-page guide in a ViewPager with a row of dot indicators. The current page's dot is
 * disabled and the others enabled, so their drawable state marks the current page. Swiping or
 * tapping a dot moves both the page and the dot. The start button on the third page clears the
 * first-use flag, opens ActivityHome and finishes this screen.
 */
package com.fenrivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrivel.R;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.widget.ViewPagerAdapter;

import java.util.ArrayList;

public class ActivityGuide extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private Button startBt;
	private ViewPager viewPager;
	private ViewPagerAdapter vpAdapter;
	private ArrayList<View> views;
	private View view1, view2, view3;
	private ImageView[] points;
	private int currentIndex;
	/**
	 * Must equal both the number of inflated pages and the number of dot children in
	 * guidedot_layout, because initPoint reads child i for each index.
	 */
	private int viewCount = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_guide);
		initView();
		initData();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		view1 = inflater.inflate(R.layout.guide_view01, null);
		view2 = inflater.inflate(R.layout.guide_view02, null);
		view3 = inflater.inflate(R.layout.guide_view03, null);

		viewPager = (ViewPager) findViewById(R.id.viewpager_guide);
		views = new ArrayList<View>();
		vpAdapter = new ViewPagerAdapter(views);
		startBt = (Button) view3.findViewById(R.id.startBtn);
		initPoint();
	}

	private void initData() {
		viewPager.setOnPageChangeListener(this);
		// The adapter is attached while the list is still empty; notifyDataSetChanged after the
		// three adds tells the pager about them.
		viewPager.setAdapter(vpAdapter);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		startBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startbutton();
			}
		});
		vpAdapter.notifyDataSetChanged();
	}

	private void initPoint() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.guidedot_layout);
		points = new ImageView[viewCount];
		for (int i = 0; i < viewCount; i++) {
			points[i] = (ImageView) linearLayout.getChildAt(i);
			points[i].setEnabled(true);
			points[i].setOnClickListener(this);
			// The tag holds the dot's page index, which onClick reads back.
			points[i].setTag(i);
		}
		currentIndex = 0;
		points[currentIndex].setEnabled(false);
	}

	@Override
	public void onPageSelected(int position) {
		setCurDot(position);

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onClick(View v) {
		// Tapping dot 2 calls setCurView(2) and setCurDot(2); onPageSelected also calls setCurDot,
		// and whichever call comes second returns early because currentIndex already equals 2.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}

	private void setCurView(int position) {
		if (position < 0 || position >= viewCount) {
			return;
		}
		viewPager.setCurrentItem(position);
	}

	private void setCurDot(int positon) {
		// Out-of-range positions and the already-current position are ignored, so the enable flags
		// are never swapped twice.
		if (positon < 0 || positon > viewCount - 1 || currentIndex == positon) {
			return;
		}
		points[positon].setEnabled(false);
		points[currentIndex].setEnabled(true);
		currentIndex = positon;
	}

	private void startbutton() {
		// The flag is cleared before leaving, and finish() keeps the back key from returning to
		// the guide.
		FenriVelApp.setFirstUse(false);

		Intent intent = new Intent();
		intent.setClass(ActivityGuide.this, ActivityHome.class);
		startActivity(intent);
		finish();
	}
}
