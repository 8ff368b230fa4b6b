/*
 * Shows one gift's details and lets a logged-in user start an exchange order for it. onCreate
 * reads the gift id from the "GiftID" intent extra, sets up the image loader and views, and starts
 * loadGiftDetails. That task fetches JSON in the background, parses it into a GiftDetailsEntity,
 * and on success hands it to showGiftDetails, which fills the image, points, price, name, stock
 * counter and WebView. The submit click reads the same giftEntity and the counter, so its checks
 * see fetched values only after a successful load.
 */
package com.fenrivel.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.entity.GiftDetailsEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.imageloader.ImageLoader;
import com.fenrivel.util.GiftActivitiesManager;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.widget.AddAndSubView;

public class ActivityExchangeGiftDetails extends KEBaseActivity implements View.OnClickListener
{
	public static String TAG = ActivityExchangeGiftDetails.class.getSimpleName();
	
	private WebView webView;
	private AddAndSubView mAddAndSubView;
	private GiftDetailsEntity giftEntity;
	
	private ImageLoader mImgLoader;
	
	/**
	 * Replaced in onCreate by the intent extra, which is null when the caller did not set
	 * "GiftID".
	 */
	private String mGiftId = "";
	private LinearLayout loadingLayout,failedLayout;
	
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_gift_details);
        // Registers this screen with GiftActivitiesManager; the back button leaves through
        // GiftActivitiesManager.pop rather than finish().
        GiftActivitiesManager.push(this);
        
        mGiftId = getIntent().getStringExtra("GiftID");
        
        mImgLoader = new ImageLoader();
        mImgLoader.setContext(this);
        mImgLoader.setRecycleWhenRemove(true);
        
        // Placeholder so onClick has an entity to read before the fetch completes; it is swapped
        // for the parsed entity only on success.
        giftEntity = new GiftDetailsEntity();
        
        // Must run before loadGiftDetails, because onPreExecute calls showLoadingState, which uses
        // the layouts bound here.
        initView();
        loadGiftDetails();
    }
	
	protected void initView()
	{
		findViewById(R.id.activity_exchange_gift_details_back).setOnClickListener(this);
		findViewById(R.id.activity_exchange_gift_submit_button).setOnClickListener(this);
		
		loadingLayout = (LinearLayout) findViewById(R.id.activity_exchange_gift_details_loading);
		failedLayout = (LinearLayout) findViewById(R.id.activity_exchange_gift_details_loading_failed); 
		
		mAddAndSubView = (AddAndSubView) findViewById(R.id.activity_exchange_gift_count);
		mAddAndSubView.setButtonBackgroundById(R.drawable.add_and_sub_btn);
		
		webView = (WebView) findViewById(R.id.exchange_gift_details_introduce);
	}
	
	
	protected void showGiftDetails()
	{
		ImageView image = (ImageView) findViewById(R.id.activity_exchange_gift_details_image);
		// The image view is tagged with the same URL that is queued for it.
		image.setTag(giftEntity.gift_image);
		mImgLoader.addTask(giftEntity.gift_image,image);
		mImgLoader.doTask();
		
		TextView textView = (TextView) findViewById(R.id.activity_exchange_gift_details_points);
		// An exception thrown anywhere in this method reaches the catch in onPostExecute, which
		// then shows the failed layout.
		textView.setText(FenriVelCommon.formatNumber(Double.valueOf(giftEntity.gift_points))+"积分");
		
		TextView priceText = (TextView) findViewById(R.id.activity_exchange_gift_details_price);
		priceText.setText("￥"+giftEntity.gift_money);
		// The strike-through shows the money price as a crossed-out figure beside the points cost.
		priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		TextView nameText = (TextView) findViewById(R.id.activity_exchange_gift_details_name);
		nameText.setText(giftEntity.gift_name);
		
		TextView stockText = (TextView) findViewById(R.id.activity_exchange_gift_details_stock);
		// With stock 3 the counter limit is set to 3; with stock 0 or less the counter is disabled
		// and the sold-out text is shown.
		if(giftEntity.gift_stock > 0)
		{
			stockText.setText(getString(R.string.exchange_gift_details_stock_not_empty)+"（剩余"+giftEntity.gift_stock+giftEntity.unit+")");
			mAddAndSubView.setLimit(giftEntity.gift_stock);
		}
		else
		{
			stockText.setText(getString(R.string.exchange_gift_details_stock_empty));
			mAddAndSubView.setEnable(false);
		}
		
		WebSettings webSettings = webView.getSettings();
		// Single-column layout, wide viewport and overview mode fit the page to the screen width;
		// JavaScript and DOM storage are enabled for the loaded page.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
        String url = giftEntity.gift_url;
        // The URL comes straight from the fetched entity.
        webView.loadUrl(url);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.activity_exchange_gift_details_back:
				GiftActivitiesManager.pop(this);
				break;
				
			case R.id.activity_exchange_gift_submit_button:
				
				// Checks run in order: login, then stock, then a non-zero count; only when all
				// pass is the order screen opened.
				if(FenriVelApp.getIsLogin())
				{
					if(giftEntity.gift_stock <= 0)
					{
						FenriVelCommon.showAlert(ActivityExchangeGiftDetails.this, "礼品已抢光");
						return;
					}
					if(mAddAndSubView.getCount() == 0)
					{
						FenriVelCommon.showAlert(ActivityExchangeGiftDetails.this, "请选择礼品数量");
						return;
					}
					Intent intent = new Intent();
					// The entity is stored under its class's simple name, and the count under
					// "GiftCount"; the order screen must read the same keys.
					intent.putExtra(GiftDetailsEntity.class.getSimpleName(), giftEntity);
					intent.putExtra("GiftCount", mAddAndSubView.getCount());
					intent.setClass(ActivityExchangeGiftDetails.this, ActivityExchangeOrderConfirm.class);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(ActivityExchangeGiftDetails.this, ActivityLogin.class);
					startActivity(intent);
				}
				break;
		}
	}
	
	/**
	 * A failure overrides loading: (any, true) shows only the failed layout, (true, false) only
	 * the loading layout, and (false, false) hides both.
	 */
	public void showLoadingState(boolean isloading,boolean isfailed)
	{
		if(isfailed)
		{
			failedLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
		else
		{
			failedLayout.setVisibility(View.GONE);
			if(isloading)
			{
				loadingLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				loadingLayout.setVisibility(View.GONE);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void loadGiftDetails()
	{
		// Without a network the task is never started, so no loading state is set and giftEntity
		// stays the placeholder.
		if(!FenriVelCommon.netWorkStatusCheck(this))
		{
			return;
		}
		
		new AsyncTask<String,Void,String>()
		{
			protected void onPreExecute() 
			{
				super.onPreExecute();
				
				showLoadingState(true, false);
			};

			@Override
			protected String doInBackground(String... arg0)
			{
				// The string "null" is the default, so a thrown exception ends in the same failed
				// branch as an empty reply.
				String json = "null";
				try
				{
					json = HttpClientHelper.loadGiftDetails(arg0[0]);
				}
				catch (Exception e)
				{
					// the failed state is shown in onPostExecute, on the UI thread
					e.printStackTrace();
				}
				
				return json;
			}
			
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				
				if(ActivityExchangeGiftDetails.this == null)
				{
					return;
				}
				
				if(result.equals("null") || result.equals(""))
				{
					showLoadingState(false, true);
					
					return;
				}
				
				if ((result == null) || TextUtils.isEmpty(result) || result.equals("null"))
				{
					return;
				}
				
				try
				{
					GiftDetailsEntity parsed = JSON.parseObject(result, GiftDetailsEntity.class);
					// A parse that yields no object also sets the failed text and hides the failed
					// image.
					if(parsed == null)
					{
						showLoadingState(false, true);
						
						TextView text = (TextView) failedLayout.findViewById(R.id.loading_failed_text);
						text.setText(getString(R.string.exchange_mall_loading_failde));
						
						View image = failedLayout.findViewById(R.id.loading_failed_img);
						image.setVisibility(View.GONE);
						
						return;
					}
					
					// Only a non-null parse replaces giftEntity, so the submit checks never see a
					// partial result.
					giftEntity = parsed;
					
					showLoadingState(false, false);
					
					showGiftDetails();
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage());
					
					showLoadingState(false, true);
				}
			}
		}.execute(mGiftId);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	};

	@Override
	public void onPause() 
	{
		super.onPause();
	};

	@Override
	public void onResume() 
	{
		super.onResume();
	};

	@Override
	public void onStart() 
	{
		super.onStart();
	};

	@Override
	public void onStop() 
	{
		super.onStop();
	};
}
