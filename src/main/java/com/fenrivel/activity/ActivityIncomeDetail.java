/*
 * Shows a power-income statement for one selected date, either for an installer's station or for
 * an owner account, chosen by the "incomeType" extra (2 or 1). onCreate reads the extras into
 * fields, shows the date and starts one of two AsyncTasks. Each task fetches JSON through
 * HttpClientHelper on a background thread, then on the UI thread parses it with fastjson and fills
 * the energy, income, total, load, rating and tip views. The helper methods turn nulls into text,
 * sum energies and turn a balance into stars. The share button copies the window into a static
 * bitmap on ActivityCaptureShare before opening that screen.
 */
package com.fenrivel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseFragmentActivity;
import com.fenrivel.entity.IncomeDetailEntity;
import com.fenrivel.entity.IncomeOwnerDetailEntity;
import com.fenrivel.entity.ShareEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelCommon;

public class ActivityIncomeDetail  extends  KEBaseFragmentActivity implements
View.OnClickListener, Handler.Callback {
	
	/**
	 * TAG is sent as the "Tag" extra when the share screen is opened.
	 */
	private static String TAG = ActivityIncomeDetail.class.getSimpleName();
	private Button mShareButton;
	private Button mBackButton;
	private static final int SHARE_SUCCESS=1;
	private static final int SHARE_CANCEL=2;
	private static final int SHARE_ERROR=3;
	/**
	 * Each is -1 until onCreate reads the extras. incomeType chooses which query runs; substId is
	 * read only when it is 2, and pUserType and pUserId only when it is 1.
	 */
	private int incomeType=-1;
	private int  mCurSubstId=-1;
	private int  mCurPUserType=-1;
	private int  mCurPUserId=-1;
	private int mIncomeSearchType=0;    //查询数据时间类型
	/**
	 * mSelDate is both shown in the date header and sent as the last query argument; each of the
	 * two branches overwrites it from the "selDate" extra.
	 */
	private String mSelDate ="";
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_income_detail);
	    Bundle extras =getIntent().getExtras();
	    // Bundle.getInt returns 0 when the key is absent, so a missing incomeType matches neither
	    // branch: no query starts and the header shows the empty default date.
	    incomeType =extras.getInt("incomeType");     // 1  户主信息 2  安装工人信息
		if(incomeType ==2){  
			mCurSubstId =extras.getInt("substId");
			mIncomeSearchType =extras.getInt("incomeSearchType");   
			mSelDate =extras.getString("selDate");
		}
		if(incomeType ==1){ 
			mCurPUserType  =extras.getInt("pUserType");     //账户类型
			mCurPUserId =extras.getInt("pUserId");          //账户id
			mIncomeSearchType =extras.getInt("incomeSearchType");   
			mSelDate =extras.getString("selDate");
		}
		
	   
	    TextView bodyTextView =(TextView) findViewById(R.id.income_detail_date);
	    bodyTextView.setText(mSelDate);
	   
	    mShareButton=(Button) findViewById(R.id.incomedetail_btn_share);
	    mShareButton.setOnClickListener(this);   
	    mBackButton=(Button) findViewById(R.id.incomedetail_btn_ok);
	    mBackButton.setOnClickListener(this);
	    //如果是安装工人，查询账单
	    if((incomeType ==2)){  
	    	// Arguments reach doInBackground as strings, in the order it reads them: station id,
	    	// search-date type, date.
	    	substIncomeDetailAsyncTask aSubstIncomeDetailAsyncTask =new substIncomeDetailAsyncTask();
	    	aSubstIncomeDetailAsyncTask.execute(Integer.toString(mCurSubstId),Integer.toString(mIncomeSearchType), mSelDate);   
	    }
	    //如果是户主，查询账单
	    if((incomeType ==1)){  
	    	// This order must match the owner task's params: account type, account id, search-date
	    	// type, date.
	    	ownerIncomeDetailAsyncTask aOwnerIncomeDetailAsyncTask =new ownerIncomeDetailAsyncTask();
	    	aOwnerIncomeDetailAsyncTask.execute(Integer.toString(mCurPUserType),Integer.toString(mCurPUserId),Integer.toString(mIncomeSearchType), mSelDate);   
	    }
	    
	    
	  }
	  //安装公司人员取账单详细信息
	  public class  substIncomeDetailAsyncTask  extends AsyncTask<String, Void, String>    //AsyncTask <传入参数, 进度, 返回值>
	    {
		  @Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				// "failed" is a sentinel: onPostExecute skips every view update when it sees it,
				// so a network exception leaves the layout's default texts in place.
				String respnse = "failed";
				//params[0] ; 电站id
				//params[1] ; 有效日期类型
				//params[2] ; 有效日期
			

				try {
					respnse = HttpClientHelper
							.loadIncomeDetailData(params[0],params[1],params[2]);
				} catch (Exception e) {
					e.printStackTrace();
					return respnse;
				}
				return respnse;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Only a non-empty response other than the sentinel is parsed. Any parse or view
				// error inside is caught and printed, and views already filled keep their new
				// text.
				if (result != null && !TextUtils.isEmpty(result)
						&& !result.equals("failed")
						&&  ActivityIncomeDetail.this != null) {
					try {
					    IncomeDetailEntity incomeDetailEntity = JSON.parseObject(result, IncomeDetailEntity.class); 
					    
					    TextView subsidyPriceTextView =(TextView)findViewById(R.id.income_subsidyprice);
					    // The price is appended to the label's existing text, so a price of 0.42
					    // turns the label into label(0.42元); a null price gives empty brackets
					    // through objectToString.
					    subsidyPriceTextView.setText(subsidyPriceTextView.getText()+ "("+objectToString(incomeDetailEntity.getSubsidyPrice())+ "元)");
					    
					    TextView subsidyEnergyTextView =(TextView)findViewById(R.id.income_subsidyprice_energy);
					    subsidyEnergyTextView.setText(FenriVelCommon.formatNumber(incomeDetailEntity.getSubsidyEnergy()));
					    // The three incomes are kept in locals because the total-money row sums
					    // them again below.
					    double subsidyTotalMoney = incomeDetailEntity.getSubsidyIncome();
					    TextView subsidyMoneyTextView =(TextView)findViewById(R.id.income_subsidyprice_money);
					    subsidyMoneyTextView.setText(FenriVelCommon.formatNumber(subsidyTotalMoney));
					    
					    
					    TextView gridPriceTextView =(TextView)findViewById(R.id.income_gridprice);
					    gridPriceTextView.setText(gridPriceTextView.getText()+ "("+objectToString(incomeDetailEntity.getGridPrice())+ "元)");
					    
					    TextView gridEnergyTextView =(TextView)findViewById(R.id.income_gridprice_energy);
					    gridEnergyTextView.setText(FenriVelCommon.formatNumber(incomeDetailEntity.getGridEnergy()));
					    double gridTotalMoney = incomeDetailEntity.getGridIncome();
					    TextView gridMoneyTextView =(TextView)findViewById(R.id.income_gridrice_money);
					    gridMoneyTextView.setText(FenriVelCommon.formatNumber(gridTotalMoney));
					    
					    
					    
					    TextView buyPriceTextView =(TextView)findViewById(R.id.income_buyprice);
					    buyPriceTextView.setText(buyPriceTextView.getText()+ "("+objectToString(incomeDetailEntity.getBuyPrice())+ "元)");
					    
					    TextView  buyEnergyTextView =(TextView)findViewById(R.id.income_buyprice_energy);
					    // This row shows the genused energy and income; getBuyEnergy goes to the
					    // output row instead.
					    buyEnergyTextView.setText(FenriVelCommon.formatNumber(incomeDetailEntity.getGenusedEnergy()));
					    double buyTotalMoney = incomeDetailEntity.getGenusedIncome();
					    TextView buyMoneyTextView =(TextView)findViewById(R.id.income_buyrice_money);
					    buyMoneyTextView.setText(FenriVelCommon.formatNumber(buyTotalMoney));
					    
					    double totalEnergy  = computeTotalEnergy(incomeDetailEntity.getSubsidyEnergy(), incomeDetailEntity.getGridEnergy(), incomeDetailEntity.getBuyEnergy());
					    TextView totalEnergyTextView =(TextView)findViewById(R.id.income_totalprice_energy);
					    totalEnergyTextView.setText("");
					    
					    TextView totalMoneyTextView =(TextView)findViewById(R.id.income_totalprice_money);
					    // Total money is the sum of the three incomes, e.g. 4.20 + 2.52 + 1.00 =
					    // 7.72.
					    totalMoneyTextView.setText(FenriVelCommon.formatNumber((subsidyTotalMoney+gridTotalMoney+buyTotalMoney)));
					    
					    //  输出
					    TextView outBuyEnergyTextView =(TextView)findViewById(R.id.income_outbuyenergy);
					    outBuyEnergyTextView.setText(FenriVelCommon.formatNumber(incomeDetailEntity.getBuyEnergy()));
					    
					    //  负载
					    TextView useEnergyTextView =(TextView)findViewById(R.id.income_useenergy);
					    // Load energy is subsidy energy minus grid energy plus buy energy, floored
					    // at 0. For 10, 6 and 2 it is 6; for 3, 6 and 1 it is -2, so the view
					    // shows 0.
					    double useEnergyDouble = incomeDetailEntity.getSubsidyEnergy() - incomeDetailEntity.getGridEnergy() + incomeDetailEntity.getBuyEnergy();
					    if(useEnergyDouble <= 0) 
					    	useEnergyDouble =0;
					    useEnergyTextView.setText(FenriVelCommon.formatNumber(useEnergyDouble));
					    //  评分
					    float rating =getRatingBar(incomeDetailEntity.getAccount());
					    RatingBar ratingBar = (RatingBar)findViewById(R.id.ratingBar1);
					    ratingBar.setNumStars(5);
					    ratingBar.setRating(rating);
					    
					    TextView tipTextView =(TextView)findViewById(R.id.income_detail_tip);
					    tipTextView.setText(objectToString(incomeDetailEntity.getTip()));
					
					} catch (Exception e) {
						e.printStackTrace();
						System.out.print(e.getStackTrace());
					}
				}
			}
		}
	// 户主取账单详细信息
	public class  ownerIncomeDetailAsyncTask  extends AsyncTask<String, Void, String>    //AsyncTask <传入参数, 进度, 返回值>
	    {
		  @Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {        //{mCurPUserType,mCurPUserId,mIncomeSearchType,mSelDate}
				// Same "failed" sentinel and the same skip in onPostExecute as the installer task.
				String respnse = "failed";
				//params[0] ; 账户类型
				//params[1] ; 账户id
				//params[2] ; 有效日期类型
				//params[3] ; 有效日期
				try {
					respnse = HttpClientHelper
							.loadOwnerIncomeDetailData(params[0],params[1],params[2],params[3]);
				} catch (Exception e) {
					e.printStackTrace();
					return respnse;
				}
				return respnse;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null && !TextUtils.isEmpty(result)
						&& !result.equals("failed")
						&&  ActivityIncomeDetail.this != null) {
					try {
						IncomeOwnerDetailEntity incomeOwnerDetailEntity = JSON.parseObject(result, IncomeOwnerDetailEntity.class); 
					    
					    TextView subsidyEnergyTextView =(TextView)findViewById(R.id.income_subsidyprice_energy);
					    subsidyEnergyTextView.setText( FenriVelCommon.formatNumber( incomeOwnerDetailEntity.getSubsidyEnergy()));  
					   
					    TextView subsidyMoneyTextView =(TextView)findViewById(R.id.income_subsidyprice_money);
					    subsidyMoneyTextView.setText( FenriVelCommon.formatNumber( incomeOwnerDetailEntity.getSubsidyIncome())); 
					    
					    TextView gridEnergyTextView =(TextView)findViewById(R.id.income_gridprice_energy);
					    gridEnergyTextView.setText(FenriVelCommon.formatNumber( incomeOwnerDetailEntity.getGridEnergy()));
					    
					    TextView gridMoneyTextView =(TextView)findViewById(R.id.income_gridrice_money);
					    gridMoneyTextView.setText(FenriVelCommon.formatNumber(incomeOwnerDetailEntity.getGridIncome()));
					    
					    TextView  buyEnergyTextView =(TextView)findViewById(R.id.income_buyprice_energy);
					    buyEnergyTextView.setText(FenriVelCommon.formatNumber( incomeOwnerDetailEntity.getGenusedEnergy()));
					    
					    TextView buyMoneyTextView =(TextView)findViewById(R.id.income_buyrice_money);
					    buyMoneyTextView.setText(FenriVelCommon.formatNumber(incomeOwnerDetailEntity.getGenusedIncome()));
					    
					    double totalEnergy  = computeTotalEnergy(incomeOwnerDetailEntity.getSubsidyEnergy(), incomeOwnerDetailEntity.getGridEnergy(), incomeOwnerDetailEntity.getBuyEnergy());
					    TextView totalEnergyTextView =(TextView)findViewById(R.id.income_totalprice_energy);
					    totalEnergyTextView.setText("");
					    
					    TextView totalMoneyTextView =(TextView)findViewById(R.id.income_totalprice_money);
					    // This sums the three incomes straight from the entity rather than from
					    // locals; the result is the same.
					    totalMoneyTextView.setText(FenriVelCommon.formatNumber((incomeOwnerDetailEntity.getSubsidyIncome()+incomeOwnerDetailEntity.getGridIncome()+incomeOwnerDetailEntity.getGenusedIncome())));
					    
					    //  输出
					    TextView outBuyEnergyTextView =(TextView)findViewById(R.id.income_outbuyenergy);
					    outBuyEnergyTextView.setText(FenriVelCommon.formatNumber( incomeOwnerDetailEntity.getBuyEnergy()));
					    
					    //  负载
					    TextView useEnergyTextView =(TextView)findViewById(R.id.income_useenergy);
					    // Same floored load formula as the installer task: for 3, 6 and 1 the view
					    // shows 0.
					    double useEnergyDouble = incomeOwnerDetailEntity.getSubsidyEnergy() - incomeOwnerDetailEntity.getGridEnergy() + incomeOwnerDetailEntity.getBuyEnergy();
					    if(useEnergyDouble <= 0) 
					    	useEnergyDouble =0;
					    useEnergyTextView.setText(FenriVelCommon.formatNumber(useEnergyDouble));
					  
					    //  评分
					    float rating =getRatingBar(incomeOwnerDetailEntity.getAccount());
					    RatingBar ratingBar = (RatingBar)findViewById(R.id.ratingBar1);
					    ratingBar.setNumStars(5);
					    ratingBar.setRating(rating);
					    
					    TextView tipTextView =(TextView)findViewById(R.id.income_detail_tip);
					    tipTextView.setText(objectToString(incomeOwnerDetailEntity.getTip()));
					   			 
					  } catch (Exception e) {
						e.printStackTrace();
						System.out.print(e.getStackTrace());
					}
					
				}
			}
		}
	  
	/**
	 * Null becomes an empty string and any other value becomes its trimmed toString, so " 0.42 "
	 * shows as "0.42".
	 */
	public String objectToString(Object object){      //转字符串，置空 
		String temp="";
		if(object!=null){		
			temp=object.toString().trim();
		}
		return temp;
	}
	
	/**
	 * Returns 0.0 when either input is null, otherwise energy times price, e.g. 12.5 × 0.42 =
	 * 5.25.
	 */
	public  double computeMoney(Float energy, Double  price)    //电量乘以单价计算金额
	{
		double m=0.0;
		if(energy !=null  &&   price !=null)
		{
			m=energy*price;
		}
		return m ;
	}
	
	 /**
	  * Each null part counts as 0.0 before summing, so (10, null, 2) gives 12.0.
	  */
	 public  double computeTotalEnergy(Double subsidyEnergy, Double  gridEnergy, Double  buyEnergy)    //总电量计算 
	 {	 
		 if(subsidyEnergy ==null)
		 {
			 subsidyEnergy =0.0; 
		 }
		 if(gridEnergy ==null)
		 {
		       gridEnergy =0.0; 
		 }
		 if(buyEnergy ==null)
		 {
			 buyEnergy =0.0; 
		 }
		
		 double totalEnergy =subsidyEnergy +gridEnergy +buyEnergy;
		 return totalEnergy;
	 }
	 
	 /**
	  * A null balance gives 0 stars. Otherwise stars are balance divided by 20 with no rounding,
	  * e.g. 45 gives 2.25.
	  */
	 public float getRatingBar(Float account)    //通过账户余额算用户评级 20元一颗星 
	 {
		 if(account ==null)
			 return 0;
		 else 
		 {
			return account/20;  // 20块一颗星
		 }
	 }
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.incomedetail_btn_share) {
			showShared();
		} else if (v.getId() == R.id.incomedetail_btn_ok){
			ActivityIncomeDetail.this.finish();
		}
	}
	
	/**
	 * The bitmap reaches ActivityCaptureShare through its static field mCaptureBitmap rather than
	 * through the Intent, so it is set before startActivity.
	 */
	private void showShared() {            //截取当前界面并打开分享页面
	    	
	    	Window  window=getWindow();   
	    	View  view  = window.getDecorView();
	    	try {
	            //设置允许绘图缓存
	            view.setBackgroundResource(0);
	            // The drawing cache has to be enabled and built before getDrawingCache returns an
	            // image of the window.
	            view.setDrawingCacheEnabled(true);
	            //根据这个View控件生成Bitmap
	            view.buildDrawingCache();
	            
	            // createBitmap takes its own bitmap from the cache before destroyDrawingCache
	            // releases the cache.
	            ActivityCaptureShare.mCaptureBitmap =Bitmap.createBitmap(view.getDrawingCache());	             
	            
	            view.destroyDrawingCache();
	    	}catch (Exception e) {
	    		
	    		// A capture failure is swallowed, and the share screen still opens with whatever
	    		// bitmap the static field already held.
	    		e.getMessage();
			}
	    	
	    	// set sharing's parameter
	    	ShareEntity shareEntity=new ShareEntity();
	    	// The title, text, link and image URL travel to the share screen together in the
	    	// ShareEntity extra.
	    	shareEntity.title=this.getString(R.string.app_name);
	    	shareEntity.content="晴川太阳能发电，只要有屋顶就能挣钱！点击下载手机APP客户端:http://a.app.qq.com/o/simple.jsp?pkgname=com.fenrivel\n";
	    	shareEntity.url="http://a.app.qq.com/o/simple.jsp?pkgname=com.fenrivel";
	    	shareEntity.imageurl=FenriVelCommon.SHAREIMAGEURL;
	    
	    	Intent intent = new Intent();
	    	intent.putExtra("Tag", TAG);
	    	intent.putExtra("shareEntity", shareEntity);
	    	intent.setClass(this, ActivityCaptureShare.class);
	    	startActivity(intent);	    	
	    }
	    
	
	@Override
	public void onStart()
	{
		super.onStart();
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}

	// 按home键，本程序进入后台状态时，Activity回调onStop方法
	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		 
	}

		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState)
		{
			super.onRestoreInstanceState(savedInstanceState);
		}

		@Override
		protected void onSaveInstanceState(Bundle outState)
		{
			super.onSaveInstanceState(outState);
		}

			/**
			 * Returning false reports every message as unhandled, so a Handler using this callback
			 * falls back to its own handleMessage.
			 */
			@Override
		public boolean handleMessage(Message msg) {
			
			return false;
		}

	
}
