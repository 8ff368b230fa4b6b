/*
 * Shows a swipeable pager of promotion images. The starting index, image URLs, names and counts
 * come from the launching intent's extras. initView inflates one page view per URL up front into
 * pagers, and the adapter attaches and detaches those same views as the user swipes. An image is
 * loaded through ImageLoader only when its page is the starting page or becomes selected, and
 * destroyItem recycles the bitmap of a page that leaves the pager. The labels always show the
 * selected page's name, its count and a "current/total" counter, and tapping a loaded image closes
 * the screen.
 */
package com.fenrivel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseFragmentActivity;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.util.BitmapRecycleUtil;
import com.fenrivel.widget.CustomImageView;
import com.fenrivel.widget.PagerAdapterNews;
import com.fenrivel.widget.ViewPagerNews;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail sale image
 * 
 */
public class ActivityPromotionDetailsImages extends KEBaseFragmentActivity
		implements View.OnClickListener, ViewPagerNews.OnPageChangeListener {

	public static String TAG = ActivityPromotionDetailsImages.class
			.getSimpleName();
	private ImageLoader mImgLoader;
	private int mPageNo;
	private ViewPagerNews mPager;
	private MyPagerAdapter mAdapter;
	/**
	 * Holds one pre-inflated page per image URL, in the same order as mImageUrlList; the adapter
	 * counts and indexes pages from this list.
	 */
	private List<View> pagers = new ArrayList<View>();
	private View mView = null;
	private List<String> mImageUrlList = new ArrayList<String>();
	private List<String> mNameUrlList = new ArrayList<String>();
	private List<String> mCountUrlList = new ArrayList<String>();
	private TextView mDetailName, mDetailCount, mCountTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion_details_images);
		initView();
	}

	protected void initView() {
		// Defaults to 0 when "Position" is absent; it must be a valid index into every list that
		// is present, because get(mPageNo) is called on each of them below.
		mPageNo = (int) getIntent().getIntExtra("Position", 0);
		mImageUrlList = getIntent().getStringArrayListExtra("ImageUrlList");
		mCountUrlList = getIntent().getStringArrayListExtra("CountList");
		mNameUrlList = getIntent().getStringArrayListExtra("NameList");
		mPager = (ViewPagerNews) findViewById(R.id.promotion_details_image_vp);
		mDetailName = (TextView) findViewById(R.id.promotion_details_image_detail_name);
		mDetailCount = (TextView) findViewById(R.id.promotion_details_image_detail_count);
		mCountTextView = (TextView) findViewById(R.id.promotion_details_image_count);

		mImgLoader = new ImageLoader();
		mImgLoader.setContext(this);
		// With no URL list, no pages are built and no image is loaded; the counter then reads
		// "1/0".
		if (mImageUrlList != null) {
			for (int i = 0; i < mImageUrlList.size(); i++) {
				mView = LayoutInflater.from(this).inflate(
						R.layout.viewpager_imagenews, null);
				pagers.add(mView);
			}
			initFirstPageImage(mPageNo);
		}

		mAdapter = new MyPagerAdapter();
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		mPager.setCurrentItem(mPageNo);
		// The counter is 1-based, so a position of 2 with 5 URLs shows "3/5".
		mCountTextView.setText((mPageNo + 1) + "/"
				+ (mImageUrlList != null ? mImageUrlList.size() : 0));
		if (mNameUrlList != null) {
			mDetailName.setText(mNameUrlList.get(mPageNo));
		}
		if (mCountUrlList != null) {
			mDetailCount.setText("" + mCountUrlList.get(mPageNo));
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Only pages that went through initFirstPageImage or onPageSelected have this click
		// listener.
		case R.id.viewpager_imagenews_image:
			finish();
			break;

		default:
			break;
		}
	}

	private class MyPagerAdapter extends PagerAdapterNews {

		@Override
		public int getCount() {
			return pagers.size();
		}

		// 这个方法决定了每次滑动的时候，我把第几个界面传过去
		@Override
		public Object instantiateItem(ViewGroup arg0, int arg1) {
			arg0.addView(pagers.get(arg1));
			return pagers.get(arg1);
		}

		// Releases the page's image bitmap before removing the page
		@Override
		public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
			View view = (View) arg2;
			if (view != null) {
				CustomImageView imageView = (CustomImageView) view
						.findViewById(R.id.viewpager_imagenews_image);
				BitmapRecycleUtil.recycleImageView(imageView);
			}
			// The view stays in pagers after removal, so the same page can be shown again later.
			arg0.removeView(view);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * Loads only the starting page's image; all other pages load when onPageSelected fires for
	 * them.
	 */
	private void initFirstPageImage(int position) {
		CustomImageView imageNewsImageView = (CustomImageView) pagers.get(
				position).findViewById(R.id.viewpager_imagenews_image);
		imageNewsImageView.setOnClickListener(this);

		// An empty URL leaves the page without an image but still clickable.
		if (!TextUtils.isEmpty(mImageUrlList.get(position))) {
			imageNewsImageView.setTag(mImageUrlList.get(position));
			mImgLoader.addTask(mImageUrlList.get(position), imageNewsImageView);
			mImgLoader.doTask();
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Reloads the selected page's image on every selection, which brings back a bitmap that
	 * destroyItem recycled. Unlike initView, this assumes the name and count lists are non-null.
	 */
	@Override
	public void onPageSelected(int arg0) {
		CustomImageView imageNewsImageView = (CustomImageView) pagers.get(arg0)
				.findViewById(R.id.viewpager_imagenews_image);
		imageNewsImageView.setOnClickListener(this);
		if (!TextUtils.isEmpty(mImageUrlList.get(arg0))) {
			imageNewsImageView.setTag(mImageUrlList.get(arg0));
			mImgLoader.addTask(mImageUrlList.get(arg0), imageNewsImageView);
			mImgLoader.doTask();
		}
		mDetailName.setText(mNameUrlList.get(arg0));
		mDetailCount.setText("" + mCountUrlList.get(arg0));
		// Uses arg0 + 1 for the same 1-based counter that initView sets.
		mCountTextView.setText((arg0 + 1) + "/" + mImageUrlList.size());
	}

	/**
	 * This lifecycle override and the four after it only pass through to the base class.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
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
