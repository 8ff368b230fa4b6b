/*
 * Loads and shows recent income for either a substation or a professional user, chosen by the
 * "incomeType" intent extra, as a list or as a curve that the user flips between. onCreate reads
 * the ids from FenriVelApp, gives the same ids to both fragments, puts the list fragment in the
 * container and calls loadIncomeData. loadIncomeData starts one of two AsyncTasks; each runs
 * beforeLoadProc, fetches JSON off the UI thread, runs afterLoadProc, parses the reply into the
 * static retIncomeList and calls showIncomeData to feed whichever fragments are added. The spinner
 * sets the static mIncomeSearchType and reloads, and changeIncomeShowMode rotates the current
 * fragment out before swapping.
 */
package com.fenrivel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseFragmentActivity;
import com.fenrivel.entity.IncomeEntity;
import com.fenrivel.fragment.FragmentIncomeCurve;
import com.fenrivel.fragment.FragmentIncomeList;
import com.fenrivel.fragment.FragmentViewAttachedListener;
import com.fenrivel.fragment.FragmentViewCreatedListener;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.widget.CustomSpinner;
import com.fenrivel.widget.OnSpinnerEventsListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityIncome extends KEBaseFragmentActivity implements View.OnClickListener{

	private static String TAG = "ActivityIncome";
	
	// 2 = substation income, 1 = professional user (owner) income
	private int incomeType = 2;
	
	/**
	 * -1 marks an id that does not apply to the current incomeType; loadIncomeData checks these
	 * before starting a request.
	 */
	private int mCurSubstId = -1;
	private int mCurPUserType = -1;
	private int mCurPUserId = -1;
	
    private ImageView mPrevBtn;
    private ImageView mDispModeBtn;
	private CustomSpinner mSearchTypeCombo;
	private ImageView mSearchTypeComboTip;
	private String[] incomeSearchTypeStrs;
	/**
	 * Index into income_type_array, sent with every request; static so getmIncomeSearchType can
	 * hand it to other classes, and reset to 0 in onCreate.
	 */
	private static int mIncomeSearchType;
	
	private FragmentIncomeList mIncomeListFragment = null;
	private FragmentIncomeCurve mIncomeCurveFragment = null;
	private Fragment mCurFragment = null;
	
    private Interpolator accelerator = new AccelerateInterpolator();
    private Interpolator decelerator = new DecelerateInterpolator();
	
    /**
     * Last parsed reply, shared statically; set to null in onCreate so showIncomeData does nothing
     * until this instance's first load succeeds.
     */
    public static List<IncomeEntity> retIncomeList;
    
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.activity_income); 
		  
		  incomeType = -1;
		  mCurSubstId = -1;
		  mCurPUserType = -1;
		  mCurPUserId = -1;
		  
		  // getExtras() must be non-null; getInt yields 0 when the key is missing, and then
		  // neither branch below matches and loadIncomeData starts nothing.
		  incomeType = getIntent().getExtras().getInt("incomeType");
		  
		  mIncomeSearchType = 0;
		  retIncomeList = null;

		  if(incomeType == 2){
			  mCurSubstId = FenriVelApp.getCurSubstId();
		  } else if(incomeType == 1){
			  mCurPUserType = FenriVelApp.getProfessionalUserType();
			  mCurPUserId  = FenriVelApp.getProfessionalUserID();
			  
			  // Only warns: loading still goes on, since loadIncomeData rejects only negative
			  // values, so a 0 id triggers both this alert and a request.
			  if(mCurPUserType <= 0 || mCurPUserId <= 0){
				  FenriVelCommon.showAlert(this, getResources().getString(R.string.activity_income_nosubst_tip));
			  }
		  }
		  
		  mPrevBtn = (ImageView)findViewById(R.id.activity_income_back);
		  mPrevBtn.setOnClickListener(this);
		 
		  incomeSearchTypeStrs = getResources().getStringArray(R.array.income_type_array);
		  mSearchTypeCombo = (CustomSpinner)findViewById(R.id.activity_income_titlespiner);
		  mSearchTypeComboTip = (ImageView)findViewById(R.id.activity_income_spinnertip);
	      // Built from the same array as incomeSearchTypeStrs, so a spinner position indexes the
	      // matching string.
	      ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.income_type_array, R.layout.spinner_item_my);  
	      adapter.setDropDownViewResource(R.layout.spinner_dropdownitem_my); 
	      mSearchTypeCombo.setAdapter(adapter);
	      mSearchTypeCombo.setSelection(0, true);
	      mSearchTypeCombo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	  public void onItemSelected(AdapterView<?> parent, View arg1,
	    			  int position, long id) {
	    		  mSearchTypeComboTip.setImageResource(R.drawable.spinner_downarrow);
	    		  
	    		  if(incomeSearchTypeStrs != null){
	    			  // Maps the chosen string back to its index, so the search type equals the
	    			  // position, e.g. position 2 gives 2; each selection starts a new load.
	    			  mIncomeSearchType = getCurSearchType(incomeSearchTypeStrs[position]);
	    			  loadIncomeData();
	    		  }
	    	  }
	    	  
	    	  public void onNothingSelected(AdapterView<?> arg0) {
	    		  mSearchTypeComboTip.setImageResource(R.drawable.spinner_downarrow);
	    	  }
	      });
	      
	      // Keeps the arrow image in step with the dropdown: up while open, down once closed or on
	      // any selection.
	      mSearchTypeCombo.setSpinnerEventsListener(new OnSpinnerEventsListener() {
	    	 public void onSpinnerOpened()
	    	 {
			   mSearchTypeComboTip.setImageResource(R.drawable.spinner_uparrow);
	    	 }
	    	 
	    	 public void onSpinnerClosed(){
	    	   mSearchTypeComboTip.setImageResource(R.drawable.spinner_downarrow);
	    	 }
	      });
		  mDispModeBtn = (ImageView)findViewById(R.id.activity_income_dispmode);
		  mDispModeBtn.setOnClickListener(this);
		  
		  mIncomeListFragment = new FragmentIncomeList();
		  mIncomeListFragment.setIncomeType(incomeType);
		  mIncomeListFragment.setmCurSubstId(mCurSubstId);
		  mIncomeListFragment.setmCurPUserType(mCurPUserType);
		  mIncomeListFragment.setmCurPUserId(mCurPUserId);
		  
		  // The list rotates in from 90° to 0°, matching changeIncomeShowMode, which rotates it
		  // out from 0° to 90°; the curve uses -90° so the two flip in opposite directions.
		  mIncomeListFragment.setAttachedListener(new FragmentViewAttachedListener() {
			public void onViewAttached() {
				View v = mIncomeListFragment.getView();
				if(v != null ){
					ObjectAnimator animator=ObjectAnimator.ofFloat(v,"rotationY", 90f,0f);
					animator.setDuration(500);
		        	animator.setInterpolator(decelerator);
		        	animator.start();	
				}
			}
		});
      
		  mIncomeCurveFragment = new FragmentIncomeCurve();
		  mIncomeCurveFragment.setIncomeType(incomeType);
		  mIncomeCurveFragment.setmCurSubstId(mCurSubstId);
		  mIncomeCurveFragment.setmCurPUserType(mCurPUserType);
		  mIncomeCurveFragment.setmCurPUserId(mCurPUserId);

		  // The curve gets both a created and an attached listener with the same -90° to 0°
		  // rotation, over 500 ms like every flip here.
		  mIncomeCurveFragment.setCreatedListener(new FragmentViewCreatedListener() {
			public void onViewCreated() {
				View v = mIncomeCurveFragment.getView();
				if(v != null ){
					ObjectAnimator animator=ObjectAnimator.ofFloat(v,"rotationY", -90f,0f);
					animator.setDuration(500);
		        	animator.setInterpolator(decelerator);
		        	animator.start();
				}
			}
		});
		  
		  mIncomeCurveFragment.setAttachedListener(new FragmentViewAttachedListener() {
				public void onViewAttached() {
					View v = mIncomeCurveFragment.getView();
					if(v != null ){
						ObjectAnimator animator=ObjectAnimator.ofFloat(v,"rotationY", -90f,0f);
						animator.setDuration(500);
			        	animator.setInterpolator(decelerator);
			        	animator.start();
					}
				}
			});
		  
		  FragmentManager fragmentManager = getSupportFragmentManager();
	      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	      // Only the list is placed in the container here; the curve is added on the first switch
	      // in changeIncomeShowMode.
	      fragmentTransaction.replace(R.id.activity_income_flayout, mIncomeListFragment);
	      fragmentTransaction.commit();
	      mCurFragment = mIncomeListFragment;
		  
	      loadIncomeData();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		 // When focus comes back after the dropdown was opened, the spinner's closed event is
		 // fired so the arrow tip can reset.
		 if (mSearchTypeCombo.hasBeenOpened() && hasFocus) {
	           mSearchTypeCombo.performClosedEvent();
	     }
	}
	
	/**
	 * Linear search returning the index of the equal string, or 0 when the array is null or
	 * nothing matches; searchTypeStr must be non-null.
	 */
	public int getCurSearchType(String searchTypeStr){
    	if(incomeSearchTypeStrs == null)
    		return 0;
    	
    	for(int i = 0; i < incomeSearchTypeStrs.length; i++){
    		if(searchTypeStr.equals(incomeSearchTypeStrs[i]))
    			return i;
    	}
    	
    	return 0;
    }
	
	//加载收益的信息
	public void loadIncomeData(){
		// A substation id must be above 0, while owner type and id only need to be 0 or more; ids
		// and search type travel as strings. Each call starts a new task, so the task that
		// finishes last sets retIncomeList.
		if(incomeType == 2){
			if(mCurSubstId > 0){
				new loadSubstIncomeAsyncTask().execute(Integer.toString(mCurSubstId),
																							  Integer.toString(mIncomeSearchType));
			}  
		} else if(incomeType == 1){
			if(mCurPUserType >= 0 && mCurPUserId >= 0){
					new loadOwnerIncomeAsyncTask().execute(Integer.toString(mCurPUserType),
										   				                             Integer.toString(mCurPUserId),
										   				                             Integer.toString(mIncomeSearchType));
			}
		}
	}
	
	//显示收益的信息
	public void showIncomeData(){
		if (retIncomeList==null) {
			return;
		}


        // The casts rely on the parsed list being an ArrayList. The curve is added only after the
        // first switch, and a hidden fragment stays added, so both keep getting refreshed.
        if(mIncomeListFragment.isAdded()){
			mIncomeListFragment.freshListView((ArrayList<IncomeEntity>) retIncomeList);
        }
        
        if(mIncomeCurveFragment.isAdded()){
        	mIncomeCurveFragment.refreshCurve((ArrayList<IncomeEntity>) retIncomeList);
        }
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
	     case R.id.activity_income_back:
			  finish();
			  break;
		 case R.id.activity_income_dispmode:
			  changeIncomeShowMode();
			  break;
		}
	}
	
	public void changeIncomeShowMode(){
		// mCurFragment changes at once, while the fragment swap waits for the 500 ms animation to
		// end. A second tap during the animation flips the other way, except while the curve
		// fragment has no view yet (the first switch), when it is ignored.
		if(mCurFragment == mIncomeListFragment ){
			mSearchTypeCombo.setVisibility(View.GONE);
			// The list turns edge-on with an accelerating 500 ms rotation before the swap; the
			// incoming fragment's own listener then rotates it in with deceleration.
			ObjectAnimator animator=ObjectAnimator.ofFloat(mIncomeListFragment.getView(),"rotationY",0f,90f);
			animator.setDuration(500);
			animator.setInterpolator(accelerator);
			animator.addListener(new AnimatorListenerAdapter() {
	            @Override
	            public void onAnimationEnd(Animator animation) {
	            	FragmentManager fragmentManager = getSupportFragmentManager();
	            	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	            	// The first switch adds the curve, which fires its view listeners; later
	            	// switches only show the already added curve.
	            	if(!mIncomeCurveFragment.isAdded()){
	            		fragmentTransaction.hide(mIncomeListFragment);
	            		fragmentTransaction.add(R.id.activity_income_flayout, mIncomeCurveFragment);
			            fragmentTransaction.commit();
	            	}else{
	            		fragmentTransaction.hide(mIncomeListFragment);
	            		fragmentTransaction.show(mIncomeCurveFragment);
	            		fragmentTransaction.commit();
	            	}
	            }
	        });
			animator.start();
			
			mCurFragment  = mIncomeCurveFragment;
		}else if(mCurFragment == mIncomeCurveFragment && mIncomeCurveFragment.getView() != null){
			mSearchTypeCombo.setVisibility(View.VISIBLE);
			ObjectAnimator animator=ObjectAnimator.ofFloat(mIncomeCurveFragment.getView(),"rotationY",0f,-90f);
			animator.setDuration(500);
			animator.setInterpolator(accelerator);
			animator.addListener(new AnimatorListenerAdapter() {
	            @Override
	            public void onAnimationEnd(Animator animation) {
	            	FragmentManager fragmentManager = getSupportFragmentManager();
	            	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	            	// Hides the curve and brings back the list, adding it only if it is no longer
	            	// attached.
	            	if(!mIncomeListFragment.isAdded()){
	            		fragmentTransaction.hide(mIncomeCurveFragment);
	            		fragmentTransaction.add(R.id.activity_income_flayout, mIncomeListFragment);
		      	        fragmentTransaction.commit();
	            	}else{
	            		fragmentTransaction.hide(mIncomeCurveFragment);
	            		fragmentTransaction.show(mIncomeListFragment);
	            		fragmentTransaction.commit();
	            	}
	            }
	        });
			animator.start();
			
			mCurFragment = mIncomeListFragment;
		}
	}
	

	 
	@Override
	public void onStart() {
	    super.onStart();
	}
	    
	@Override
	public void onResume() {
	    super.onResume();
	}
	    
	@Override
	public void onPause(){
	    super.onPause();

   	}
	    
	@Override
	public void onStop() {
	    super.onStop();
	}
	    
	@Override
	public void onDestroy(){
	    super.onDestroy();
	}
	    
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	     
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	     
	}

	/**
	 * Runs from each task's onPreExecute on the UI thread and touches only fragments that are
	 * added: the list shows its loading view and the curve is reinitialised.
	 */
	public void beforeLoadProc(){
		if(mIncomeListFragment != null && mIncomeListFragment.isAdded()){
			mIncomeListFragment.showLoadingView(true);
		}
		
		if(mIncomeCurveFragment != null && mIncomeCurveFragment.isAdded()){
			mIncomeCurveFragment.reInitCurve();
		}
	}
	
	/**
	 * Called before the result is checked, so the list's loading view is cleared on failure as
	 * well as success.
	 */
	public void afterLoadProc(){
		if(mIncomeListFragment != null && mIncomeListFragment.isAdded()){
			mIncomeListFragment.showLoadingView(false);
		}
	}
	
	//得到专业用户的收益
	public class loadOwnerIncomeAsyncTask extends AsyncTask<String,Void,String>{
		/**
		 * Parameters are professional user type, user id and search type, in the order
		 * loadIncomeData passes them.
		 */
		@Override
		protected void onPreExecute() {
			beforeLoadProc();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String ret = "";
			
			try {
				ret = HttpClientHelper.loadOwnerRecentIncomeData(params[0], params[1], params[2]);
			} catch (Exception e) {
				e.printStackTrace();
				// "failed" marks an exception; onPostExecute treats it, null and "" alike and
				// keeps the previous list.
				ret = "failed";
			}
			
			return ret;
		}
		
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			afterLoadProc();
			
			if(result == null || TextUtils.isEmpty(result) || result.equals("failed"))
				return;
			
			try{
				// The cast through Object turns fastjson's typed list into List<IncomeEntity>; if
				// parsing throws, retIncomeList keeps its old value and nothing is refreshed.
				retIncomeList = (List<IncomeEntity>) (Object) JSON.parseArray(result, IncomeEntity.class);
				showIncomeData();
			}catch(Exception e){
				e.printStackTrace();
			    System.out.print(e.getStackTrace());
			}	
		}
		    
	}
	
	/**
	 * Same flow as the owner task, but with two parameters: substation id and search type.
	 */
	public class loadSubstIncomeAsyncTask extends AsyncTask<String,Void,String>{
		@Override
		protected void onPreExecute() {
			beforeLoadProc();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String ret = "";
			
			try {
				ret = HttpClientHelper.loadSubstRecentIncomeData(params[0],params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			    ret = "failed";
			}

			return ret;
		}
		
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			afterLoadProc();
			
			if(result == null || TextUtils.isEmpty(result) || result.equals("failed"))
				return;
			
			try{
				retIncomeList = (List<IncomeEntity>) (Object) JSON.parseArray(result,IncomeEntity.class);
				showIncomeData();
			}catch(Exception e){
				e.printStackTrace();
			    System.out.print(e.getStackTrace());
			}	
		}
		    
	}

	/**
	 * Static, so it returns the search type last set by any instance of this activity.
	 */
	public static int getmIncomeSearchType() {
		return mIncomeSearchType;
	}

	
}
