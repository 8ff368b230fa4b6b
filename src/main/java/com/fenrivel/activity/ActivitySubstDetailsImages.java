/*
 * Full-screen pager for a list of image URLs passed in the launching Intent, with one page per
 * URL, opening at the index given as "imageNo". initView builds every page view up front into
 * pagers, and the inner adapter hands those views to the pager and recycles their bitmaps when
 * they are removed. Images load lazily through one shared ImageLoader: the starting page loads
 * during setup, and each later page loads when it is selected. A counter shows the one-based
 * position over the total, e.g. "3/5".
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

public class ActivitySubstDetailsImages extends KEBaseFragmentActivity
	implements View.OnClickListener, ViewPagerNews.OnPageChangeListener {

	public static String TAG = ActivitySubstDetailsImages.class.getSimpleName();
	
	private TextView mCount;
	private ViewPagerNews mPager;
	/**
	 * Page views, one per URL and index-aligned with mImageUrlList; the adapter adds and removes
	 * these same instances rather than inflating new ones.
	 */
	private List<View> pagers = new ArrayList<View>();
	
	private MyPagerAdapter mAdapter;
	
	private int mPageNo;

	private ImageLoader mImgLoader;

	private View mView = null;
	private List<String> mImageUrlList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_subst_details_images);

		initView();
	}

	protected void initView() {
		// Index of the page to open first; it is 0 when the extra is absent.
		mPageNo = this.getIntent().getIntExtra("imageNo", 0);
		
		mImageUrlList = getIntent().getStringArrayListExtra("ImageUrlList");
		
		mPager = (ViewPagerNews) findViewById(R.id.subst_details_iamge_vp);
		mCount = (TextView) findViewById(R.id.subst_details_iamge_count);
		
		//实例化异步任务加载
		mImgLoader = new ImageLoader();
		
		mImgLoader.setContext(this);

		// Without a URL list no pages are built, so the adapter reports zero pages.
		if (mImageUrlList != null) {
			for (int i = 0; i < this.mImageUrlList.size(); ++i) {
				mView = LayoutInflater.from(this).inflate(
						R.layout.viewpager_imagenews, null);
				pagers.add(mView);	
			}
			
			// Only the starting page is loaded here; the other pages wait until onPageSelected
			// fires for them.
			initFirstPageImage(mPageNo);
		}
		
		mAdapter = new MyPagerAdapter();
		mPager.setAdapter(mAdapter);

		mPager.setOnPageChangeListener(this);
		mPager.setCurrentItem(mPageNo);

		// Example: imageNo 2 with five URLs gives "3/5".
		mCount.setText((mPageNo + 1) + "/" + pagers.size());
	}

	/**
	 * 加载相应图片
	 * @param position
	 */
	private void initFirstPageImage(int position) {
		CustomImageView image = (CustomImageView) pagers.get(position)
				.findViewById(R.id.viewpager_imagenews_image);
		// A null or empty URL is skipped, and that page stays without an image.
		if (!TextUtils.isEmpty(mImageUrlList.get(position))) {
			image.setTag(mImageUrlList.get(position));

			// The URL and its target view are queued with addTask, and doTask then runs the queue;
			// the view was tagged with the URL just before.
			mImgLoader.addTask(mImageUrlList.get(position), image);
			mImgLoader.doTask();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageSelected(int position) {
		// Repeats the loading steps of initFirstPageImage on every selection, so a page whose
		// bitmap was recycled in destroyItem gets it loaded again when shown.
		CustomImageView image = (CustomImageView)pagers.get(position).findViewById(R.id.viewpager_imagenews_image);
		if (!TextUtils.isEmpty(mImageUrlList.get(position))) {
			image.setTag(mImageUrlList.get(position));
			
			mImgLoader.addTask(mImageUrlList.get(position), image);
			mImgLoader.doTask();
		}
		
		// The total comes from the URL list, which has the same size as pagers because one page
		// was inflated per URL.
		mCount.setText((position + 1) + "/" + mImageUrlList.size());
	}


	private class MyPagerAdapter extends PagerAdapterNews {

		@Override
		public int getCount() {
			return ActivitySubstDetailsImages.this.pagers.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The stored page view itself is returned as the item key, and isViewFromObject
			// matches it by identity.
			container.addView(pagers.get(position));
			return pagers.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			if (view != null) {
				// The bitmap is recycled before the view is detached, because the view object
				// stays in pagers and is added back when the page returns.
				BitmapRecycleUtil.recycleImageView((CustomImageView) view.findViewById(R.id.viewpager_imagenews_image));
			}

			container.removeView(view);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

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
