/*
 * Builds the home screen. It looks up its widgets, fills an advert pager with five local images
 * and, when the network check passes, starts four background tasks. Those tasks fetch a notice,
 * station totals, up to four promotions and a list of recommended stations. Each task fetches on a
 * worker thread and writes into the widget fields on the main thread in onPostExecute, so initView
 * must run before initHomeTask. Clicks on tiles and buttons go through onClick to other screens,
 * with a runtime location-permission step before the map. Station rows open a details screen for
 * result, and the returned counts refresh the matching row.
 */
package com.fenrivel.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.activity.ActivityExchangeMall;
import com.fenrivel.activity.ActivityMyStore;
import com.fenrivel.activity.ActivityPromotion;
import com.fenrivel.activity.ActivityPromotionDetails;
import com.fenrivel.activity.ActivitySubstDetails;
import com.fenrivel.activity.ActivitySubstMap;
import com.fenrivel.base.KEBaseFragment;
import com.fenrivel.entity.PromotionRecommentEntity;
import com.fenrivel.entity.SubstRecommendEntity;
import com.fenrivel.entity.ViewCountEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.util.BitmapRecycleUtil;
import com.fenrivel.util.FenriVelAnimationUtil;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.widget.MarqueeTextView;
import com.fenrivel.widget.ViewPagerAdvert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @ClassName FragmentHomePage
 * @Description 主页
 *
 */
public class FragmentHomePage extends KEBaseFragment implements View.OnClickListener
{
	/** 类名 */
	public static String TAG = FragmentHomePage.class.getSimpleName();

	/** 广告  */
	private ViewPagerAdvert viewPagerAdvert = null;
	/** 公告 */
	private LinearLayout mNoticeLL;
	private MarqueeTextView mNoticeTV;


	/** 限时特惠 */
	private List<LinearLayout> mPromotionLLList = null;
	/**
	 * The four promotion lists are parallel: index i in each refers to the same tile, filled by
	 * initView in layout order promotion1 to promotion4.
	 */
	private List<RelativeLayout> mPromotionRLList = null;
	private List<TextView> mPromotionTVList = null;
	private List<TextView> mPromotionSummaryTVList = null;
	private List<ImageView> mPromotionIVList = null;
	/**
	 * Holds the promotion id for each filled tile, so jumpToPromotion(i) opens the promotion shown
	 * in tile i; it starts empty and is replaced as a whole when promotion data arrives.
	 */
	private List<Integer> mPromotionIdList = new ArrayList<Integer>();

	/** 国网代运维推荐表 */
	private LinearLayout mSubstRecommendLL;
	/**
	 * Page number and page size sent with the promotion request; nothing in this class changes
	 * them, so the request always asks with 4 and 1.
	 */
	private int mNowPage=1;
	private int mPageSize=4;

	/** 国网代运维总台数 */
	private TextView mSubstNumSum = null;
	/** 国网代运维总装机容量 */
	private TextView mSubstCapacitySum = null;

	/** 图片异步加载器 */
	private ImageLoader mImgLoader;

	/**
	 * Map of views handed to BitmapRecycleUtil.recycle from recycle().
	 */
	Map<View, int[]> recycleViews;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View root = inflater.inflate(R.layout.fragment_homepage, container, false);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Widgets must be looked up before the tasks start, because each task's onPostExecute
		// writes straight into those fields.
		initView();
		initHomeTask();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}

	@Override
	public void onDestroy()
	{
		// Bitmaps are released before super.onDestroy; any exception is only printed, so
		// destruction still completes.
		try {
			recycle();
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * 回收方法，彻底释放bitmap
	 */
	@Override
	public void recycle() {
		try {
			// Exceptions here are printed and swallowed so a recycle failure never propagates to
			// the caller.
			BitmapRecycleUtil.recycle(recycleViews);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 初始化布局
	 * */
	private void initView()
	{
		// The loader gets its context here, before LoadPromotionAsyncTask queues image tasks on
		// it.
		mImgLoader = new ImageLoader();
		mImgLoader.setContext(getActivity());
		//广告
		viewPagerAdvert = getActivity().findViewById(R.id.fragment_homepage_advert);
		// Each call registers a file name, a local drawable and a caption with the pager;
		// notifyViewPager below must follow the last call.
		viewPagerAdvert.addALocalImageToViewPager("e.png", R.drawable.e, "“互联网与工业融合创新”试点企业");
		viewPagerAdvert.addALocalImageToViewPager("b.png", R.drawable.b, "示例公司，冬季采暖不要钱");
		viewPagerAdvert.addALocalImageToViewPager("d.png", R.drawable.d, "把阳光装进口袋");
		viewPagerAdvert.addALocalImageToViewPager("a.png", R.drawable.a, "居民屋顶");
		viewPagerAdvert.addALocalImageToViewPager("c.png", R.drawable.c, "企业屋顶");
		//最后一定要通知广告条刷新
		viewPagerAdvert.notifyViewPager();
		
		//公告
		mNoticeLL = getActivity().findViewById(R.id.fragment_homepage_notice_ll);
		// The notice bar stays hidden until LoadNoticeAsynkTask receives non-empty content.
		mNoticeLL.setVisibility(View.GONE);
		mNoticeTV = getActivity().findViewById(R.id.fragment_homepage_notice_tv);
		ImageView closeBtnIV = getActivity().findViewById(R.id.fragment_homepage_notice_closed);
		closeBtnIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bar is hidden and given a 500 ms slide-right animation; nothing in this
				// class shows it again afterwards.
				mNoticeLL.setVisibility(View.GONE);
				mNoticeLL.setAnimation(FenriVelAnimationUtil.moveToViewRight(500L));
			}
		});

		//国网代运维推荐
		mSubstRecommendLL = getActivity().findViewById(R.id.substrecommend_ll);

		//底部按钮
		RelativeLayout bottomRL = getActivity().findViewById(R.id.fragment_home_collention_rl);
		// One variable is reused for all four bottom buttons; each button reaches onClick, which
		// tells them apart by view id.
		bottomRL.setOnClickListener(this);
		bottomRL = getActivity().findViewById(R.id.fragment_homepage_substmap_rl);
		bottomRL.setOnClickListener(this);
		bottomRL = getActivity().findViewById(R.id.fragment_home_discount_rl);
		bottomRL.setOnClickListener(this);
		bottomRL = getActivity().findViewById(R.id.fragment_home_points_rl);
		bottomRL.setOnClickListener(this);

		//限时特惠
		mPromotionRLList = new ArrayList<RelativeLayout>();
		RelativeLayout promotionRL = getActivity().findViewById(R.id.fragment_home_promotion1);
		// Tiles start hidden and become visible only when LoadPromotionAsyncTask fills them, so a
		// hidden tile can never be clicked before its id exists.
		promotionRL.setVisibility(View.GONE);
		promotionRL.setOnClickListener(this);
		mPromotionRLList.add(promotionRL);
		promotionRL = getActivity().findViewById(R.id.fragment_home_promotion2);
		promotionRL.setVisibility(View.GONE);
		promotionRL.setOnClickListener(this);
		mPromotionRLList.add(promotionRL);
		promotionRL = getActivity().findViewById(R.id.fragment_home_promotion3);
		promotionRL.setVisibility(View.GONE);
		promotionRL.setOnClickListener(this);
		mPromotionRLList.add(promotionRL);
		promotionRL = getActivity().findViewById(R.id.fragment_home_promotion4);
		promotionRL.setVisibility(View.GONE);
		promotionRL.setOnClickListener(this);
		mPromotionRLList.add(promotionRL);

		TextView titlePromotionTV = getActivity().findViewById(R.id.fragment_home_promotion_title);
		mPromotionTVList = new ArrayList<TextView>();
		mPromotionTVList.add(titlePromotionTV);
		titlePromotionTV = getActivity().findViewById(R.id.fragment_home_discount_title);
		mPromotionTVList.add(titlePromotionTV);
		titlePromotionTV = getActivity().findViewById(R.id.fragment_home_luckdraw_title);
		mPromotionTVList.add(titlePromotionTV);
		titlePromotionTV = getActivity().findViewById(R.id.fragment_home_gift_title);
		mPromotionTVList.add(titlePromotionTV);

		TextView summPromotionTV = getActivity().findViewById(R.id.fragment_home_promotion_subtitle);
		mPromotionSummaryTVList = new ArrayList<TextView>();
		mPromotionSummaryTVList.add(summPromotionTV);
		summPromotionTV = getActivity().findViewById(R.id.fragment_home_discount_subtitle);
		mPromotionSummaryTVList.add(summPromotionTV);
		summPromotionTV = getActivity().findViewById(R.id.fragment_home_luckdraw_subtitle);
		mPromotionSummaryTVList.add(summPromotionTV);
		summPromotionTV = getActivity().findViewById(R.id.fragment_home_gift_subtitle);
		mPromotionSummaryTVList.add(summPromotionTV);

		ImageView promotionIV = getActivity().findViewById(R.id.fragment_home_promotion_image);
		mPromotionIVList = new ArrayList<ImageView>();
		mPromotionIVList.add(promotionIV);
		promotionIV = getActivity().findViewById(R.id.fragment_home_discount_image);
		mPromotionIVList.add(promotionIV);
		promotionIV = getActivity().findViewById(R.id.fragment_home_luckdraw_image);
		mPromotionIVList.add(promotionIV);
		promotionIV = getActivity().findViewById(R.id.fragment_home_gift_image);
		mPromotionIVList.add(promotionIV);

		mPromotionLLList = new ArrayList<LinearLayout>();
		LinearLayout promotionLL = getActivity().findViewById(R.id.fragment_home_ll1);
		// Tile i is shown together with row i / 2, so tiles 0 and 1 sit under row 0 and tiles 2
		// and 3 under row 1.
		promotionLL.setVisibility(View.GONE);
		mPromotionLLList.add(promotionLL);
		promotionLL = getActivity().findViewById(R.id.fragment_home_ll2);
		promotionLL.setVisibility(View.GONE);
		mPromotionLLList.add(promotionLL);

		//国网代运维总台数
		mSubstNumSum = getActivity().findViewById(R.id.fragment_home_substnumval);
		mSubstCapacitySum = getActivity().findViewById(R.id.fragment_home_substcapacityval);
	}

	/**
	 * 初始化主页任务
	 */
	private void initHomeTask() 
	{
		// Without a network connection no task starts, so the notice bar, the promotion tiles and
		// the station list stay empty or hidden.
		if(!FenriVelCommon.netWorkStatusCheck(getActivity()))
			return;

		// Below SDK 11 execute() is used; from 11 on, executeOnExecutor with the thread pool lets
		// the four requests run in parallel instead of queuing on the serial default executor.
		if( FenriVelCommon.GetAndroidSDKVersion() < 11 ) 
		{
			new LoadNoticeAsynkTask().execute();
			//国网代运维推荐
			new SubstRecommendAsyncTask().execute(Integer.toString(1),Integer.toString(5));
			//限时特惠
			new LoadPromotionAsyncTask().execute(Integer.toString(mPageSize), Integer.toString(mNowPage));
			new LoadSubstSumAsynkTask().execute();
		}
		else
		{
			// Station recommendations pass 1 and 5, while promotions pass mPageSize then mNowPage,
			// that is 4 and 1; each task forwards them as params[0] and params[1].
			new LoadNoticeAsynkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			//国网代运维推荐
			new SubstRecommendAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(1),Integer.toString(5));
			//限时特惠
			new LoadPromotionAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(mPageSize), Integer.toString(mNowPage));
			new LoadSubstSumAsynkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 9004 is the request code a station row uses when it opens ActivitySubstDetails, and the
		// result carries that row's position and its updated counts.
		if (requestCode == 9004) {
			if (resultCode == getActivity().RESULT_OK) {
				// The -1 default or a missing entity means the result holds nothing usable, so no
				// row is touched.
				int position = data.getIntExtra("position", -1);
				ViewCountEntity viewCountEntity = (ViewCountEntity) data.getSerializableExtra("viewCountEntity");
				if (position < 0 || viewCountEntity == null)
					return;
				// The position is the child index in mSubstRecommendLL; getChildAt returns null
				// for an out-of-range index, which the check below skips.
				View view = mSubstRecommendLL.getChildAt(position);
				if (view != null) {
					((TextView) view.findViewById(R.id.recommendsubst_item_viewnum)).setText("浏览"+Integer.toString(viewCountEntity.viewcount));
					((TextView) view.findViewById(R.id.recommendsubst_item_commendnum)).setText("点赞"+Integer.toString(viewCountEntity.commendcount));
					((TextView) view.findViewById(R.id.recommendsubst_item_commentnum)).setText("评论"+Integer.toString(viewCountEntity.commentcount));
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick( View v )
	{
		// One Intent is created up front and reused by the plain navigation cases.
		Intent intent = new Intent();
		switch (v.getId()) {
			// Tiles promotion1 to promotion4 map to indices 0 to 3 in mPromotionIdList.
			case R.id.fragment_home_promotion1:
				jumpToPromotion(0);
				break;

			case R.id.fragment_home_promotion2:
				jumpToPromotion(1);
				break;

			case R.id.fragment_home_promotion3:
				jumpToPromotion(2);
				break;

			case R.id.fragment_home_promotion4:
				jumpToPromotion(3);
				break;

			case R.id.fragment_home_collention_rl:
				intent.setClass(getActivity(), ActivityMyStore.class);
				getActivity().startActivity(intent);
				break;

			// On API levels above 22 the location permission is handled at runtime; a true result
			// from obtainMapPermission leads to the request path instead of opening the map.
			case R.id.fragment_homepage_substmap_rl:  //地图
				//安卓6.0及以上需动态申请权限
				if(Build.VERSION.SDK_INT > 22){
					//判断是否有权限
					if(FenriVelCommon.obtainMapPermission(requireContext())){
						//弹窗是否曾经弹过
						if(FenriVelCommon.getShowPermission(requireContext(),"map")){
							//曾经弹过
							FenriVelCommon.showToast(requireContext(),"您未授权位置权限，无法使用该功能",Toast.LENGTH_SHORT);
							// The "map" flag is set once a permission result has come back, so
							// from then on only the toast is shown and no new request is made.
							return;
						}
						// Request code 101 is matched in onRequestPermissionsResult, which opens
						// the map if the first result is granted.
						requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},101 );
						return;
					}
					//尚未定位时初始化定位
					if( FenriVelApp.getSolarLocation() == null ) {
						// When no location is held yet, the map SDK is set up and location updates
						// begin with 300000 as the argument; an existing location skips both
						// calls.
						FenriVelApp.initBDMap();
						FenriVelApp.initmYunWeiLocation( 300000 );
					}
					intent = new Intent();
					intent.setClass(getActivity(), ActivitySubstMap.class);
					getActivity().startActivity(intent);

				}else{
					//尚未定位时初始化定位
					if( FenriVelApp.getSolarLocation() == null ) {
						FenriVelApp.initBDMap();
						FenriVelApp.initmYunWeiLocation( 300000 );
					}
					intent = new Intent();
					intent.setClass(getActivity(), ActivitySubstMap.class);
					getActivity().startActivity(intent);
				}
				break;

			case R.id.fragment_home_discount_rl:  //优惠活动
				intent.setClass(getActivity(), ActivityPromotion.class);
				getActivity().startActivity(intent);
				break;

			case R.id.fragment_home_points_rl:  //积分商城
				intent.setClass(getActivity(), ActivityExchangeMall.class);
				getActivity().startActivity(intent);
				break;

			default:
				break;
		}
	}

	private void jumpToPromotion(int index) {
		Intent intent = new Intent();
		// Reads the id stored for this tile; a tile is made visible in the same loop step that
		// adds its id, so a clickable tile always has an entry.
		intent.putExtra("promotionID", mPromotionIdList.get(index));
		// LastPage tells the details screen which screen opened it, using this class's simple
		// name.
		intent.putExtra("LastPage", TAG);
		intent.setClass(getActivity(), ActivityPromotionDetails.class);
		startActivity(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode==101){
			// The flag is stored on every result, granted or not, so a later tap without
			// permission shows only the toast.
			FenriVelCommon.setShowPermission(requireContext(),"map",true);
			// Only the first result is checked, which is coarse location because it was listed
			// first in the request.
			boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
			if(isGranted){
				//尚未定位时初始化定位
				if( FenriVelApp.getSolarLocation() == null ) {
					FenriVelApp.initBDMap();
					FenriVelApp.initmYunWeiLocation( 300000 );
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), ActivitySubstMap.class);
				getActivity().startActivity(intent);

			}else{
				FenriVelCommon.showToast(requireContext(),"您未授权位置权限，无法使用该功能", Toast.LENGTH_SHORT);
			}
		}


	}

	/**
	 * 获取主页通知的任务
	 * @ClassName LoadNoticeAsynkTask
	 */
	class LoadNoticeAsynkTask extends AsyncTask<String, Void, String>
	{
	    @Override
	    protected void onPreExecute() 
	    {
	    	super.onPreExecute();
	    }
		@Override
		protected String doInBackground(String... params) 
		{
			// The literal string "null" marks a failed request; onPostExecute skips it along with
			// null and empty responses.
			String responseString = "null";
			try
			{
				responseString = HttpClientHelper.loadingNotice();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return responseString;
		}

	    @Override
	    protected void onPostExecute(String res) 
	    {
	    	super.onPostExecute(res);

	    	if((res != null) && (!TextUtils.isEmpty(res)) && !res.equals("null")) 
			{
				try
				{
					JSONObject jOBJ = new JSONObject(res);
					// The bar is shown only for non-empty content; a missing "content" key throws
					// JSONException, which is caught and leaves the bar hidden.
					if(!TextUtils.isEmpty(jOBJ.getString("content")) && jOBJ.getString("content") != null){
						mNoticeLL.setVisibility(View.VISIBLE);
						mNoticeTV.setText(jOBJ.getString("content"));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 查询定义国网代运维总台数的任务
	 * @ClassName LoadSubstSumAsynkTask
	 */
	class LoadSubstSumAsynkTask extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params)
		{
			// Same "null" marker as the notice task: a failed request leaves both total fields
			// unchanged.
			String responseString = "null";
			try
			{
				responseString = HttpClientHelper.loadingSubstSum();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String res)
		{
			super.onPostExecute(res);
			if( !res.equals("null") && !res.equals("") && (res != null) && (!TextUtils.isEmpty(res)) && !res.equals("null"))
			{
				try
				{
					JSONObject jOBJ = new JSONObject(res);
					// totalCount is shown as returned, while totalCapacity is read as a double and
					// formatted by FenriVelCommon.formatNumber; a missing key throws and leaves
					// the remaining text unchanged.
					mSubstNumSum.setText(jOBJ.getString("totalCount"));
					mSubstCapacitySum.setText(FenriVelCommon.formatNumber(jOBJ.getDouble("totalCapacity")));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 异步加载推荐优惠活动的任务
	 * @ClassName LoadPromotionAsyncTask
	 *
	 */
	class LoadPromotionAsyncTask extends AsyncTask<String, Void, String> 
	{

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) 
		{
			String responseString = "null";
			try 
			{
				// params[0] is the page size and params[1] the page number, as passed in from
				// initHomeTask.
				responseString = HttpClientHelper.loadingRecommentPromotion(params[0], params[1]);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String res) 
		{
			super.onPostExecute(res);
			if( !res.equals("null") && !res.equals("") && (res != null) && (!TextUtils.isEmpty(res)) && !res.equals("null")) 
			{
				try
				{
					// fastjson maps the JSON array to entities; a null or empty list leaves every
					// tile hidden and keeps the previous id list.
					List<PromotionRecommentEntity> recommentsList = JSON.parseArray(res, PromotionRecommentEntity.class);
					if( recommentsList != null && recommentsList.size() > 0 ) 
					{
						// A fresh list replaces the ids so that index i matches the tile filled at
						// index i.
						mPromotionIdList = new ArrayList<Integer>();
						for( int i = 0; i < recommentsList.size(); i ++ ) 
						{
							mPromotionIdList.add(recommentsList.get(i).promotionid);
							mPromotionTVList.get(i).setText(recommentsList.get(i).title);
							mPromotionSummaryTVList.get(i).setText(recommentsList.get(i).summary);
							// The small-image URL is set as the view's tag and also given to the
							// loader as the address to fetch.
							String scaleUrl = FenriVelCommon.obtainSmallImage(recommentsList.get(i).imageurl);
							mPromotionIVList.get(i).setTag(scaleUrl);
							mImgLoader.addTask(scaleUrl, mPromotionIVList.get(i));

							// Example: with three promotions, steps 0, 1 and 2 show rows 0, 0 and
							// 1 and tiles 0, 1 and 2, leaving tile 3 hidden.
							mPromotionLLList.get(i/2).setVisibility(View.VISIBLE);
							mPromotionRLList.get(i).setVisibility(View.VISIBLE);
						}
						// Queued image loads start only after every tile has been filled and
						// tagged.
						mImgLoader.doTask();
					}
				}
				catch (Exception e)
				{
					// Any parse or view error is printed as a message only; tiles filled before
					// the error stay visible.
					System.out.println(e.getMessage());
				}
			}
		}
	}


	/**
	 * 异步加载国网代运维个数的分页推荐的任务
	 * @ClassName SubstRecommendAsyncTask
	 *
	 */
	class SubstRecommendAsyncTask extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String responseString = "null";
			try
			{
				// initHomeTask passes 1 and 5 as the two arguments, forwarded unchanged to the
				// request.
				responseString = HttpClientHelper.loadSubstRecommend(params[0], params[1]);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String res)
		{
			super.onPostExecute(res);
			if( !res.equals("null") && !res.equals("") && (res != null) && (!TextUtils.isEmpty(res)) && !res.equals("null"))
			{
				try
				{
					List<SubstRecommendEntity> recommentsList = JSON.parseArray(res, SubstRecommendEntity.class);
					if( recommentsList != null ) {
						// An empty list ends the task without adding any rows.
						if( recommentsList.size() == 0 ) {
							return;
						}
						final LayoutInflater inflater = (LayoutInflater) FragmentHomePage.this.getActivity()
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						for( int i = 0; i < recommentsList.size(); i ++ ) {
							// Inflated with a null parent, so the row is attached later by addView
							// and takes the container's default layout params.
							final View view = inflater.inflate(R.layout.listitem_recommendsubst, null);
							((TextView)view.findViewById(R.id.recommendsubst_item_name)).setText(
									recommentsList.get(i).substname);
							((TextView)view.findViewById(R.id.recommendsubst_item_builddate)).setText(
									"建站日期: " + recommentsList.get(i).getBuilddate());

							((TextView)view.findViewById(R.id.recommendsubst_item_describe)).setText(
											recommentsList.get(i).describe_);

							((TextView)view.findViewById(R.id.recommendsubst_item_capacity)).setText(
											"装机容量: " +
													recommentsList.get(i).capacity + getActivity().getString(R.string.power_unit));

							((TextView)view.findViewById(R.id.recommendsubst_item_viewnum)).setText("浏览"+
									recommentsList.get(i).viewcount);

							((TextView)view.findViewById(R.id.recommendsubst_item_commendnum)).setText("点赞"+
									recommentsList.get(i).commendcount);

							((TextView)view.findViewById(R.id.recommendsubst_item_commentnum)).setText("评论"+
									recommentsList.get(i).commentcount);

							// The station id and index are copied into final locals so each row's
							// click listener keeps its own values.
							final int substid = recommentsList.get(i).substid;
							final int position = i;
								view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("substId", substid);
									intent.putExtra("LastPage", TAG);
									intent.putExtra("position", position);
									intent.setClass(getActivity(),ActivitySubstDetails.class);
									// Started for result from the fragment, so this fragment's
									// onActivityResult receives code 9004 with the position to
									// refresh.
									startActivityForResult(intent,9004);
								}
							});
							// Rows are appended in list order, which onActivityResult relies on
							// when it looks up getChildAt(position).
							mSubstRecommendLL.addView(view);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();

				}
			}
		}
	}



}
