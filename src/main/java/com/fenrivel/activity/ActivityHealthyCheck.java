/*
 * Runs a per-item health check for the current station and shows the score as a falling water
 * level. Two requests load the check items, which become one row each, and the last check
 * suggestion; startCheck runs only once both have arrived. A task thread and a wave thread poll
 * shared static flags. isContinue lets the task thread request the next item's results;
 * scoreResult then fills desc and raises isDesc; the wave thread lowers mScore step by step
 * through the handler, whose final message renders the item and sets isContinue again. After the
 * last item the task thread sends the percentage score once.
 */
package com.fenrivel.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.entity.SubstCheckItemEntity;
import com.fenrivel.entity.SubstCheckTaskResultEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.widget.waveview.WaveHelper;
import com.fenrivel.widget.waveview.WaveView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityHealthyCheck extends KEBaseActivity implements OnClickListener
{
	public static String TAG = ActivityHealthyCheck.class.getSimpleName();

	private RelativeLayout mCheckingLayout;
	private ImageView mCheckBtn;
	/**
	 * These views are static so the static handler and taskResult can reach them, which means
	 * every instance of the activity shares them until onDestroy clears them.
	 */
	private static ImageView mRing, mEndRing;
	private static TextView mSuggestion;
	private static WaveView mWaveView;
	private WaveHelper mWaveHelper;
	private static LayoutInflater mLayoutInflater;
	private LinearLayout mCkecklayout;
	
	/**
	 * mItemViews and mStateViews run in parallel with mTaskList: position i holds item i's row and
	 * its state icon, so taskItem indexes all three.
	 */
	private static ArrayList<View> mItemViews = new ArrayList<View>();
	private static ArrayList<ImageView> mStateViews = new ArrayList<ImageView>();
	private static ArrayList<SubstCheckItemEntity> mTaskList = new ArrayList<SubstCheckItemEntity>();
	/**
	 * Result rows of the item requested last; handler message 0 renders whatever this holds when
	 * it arrives.
	 */
	private static List<SubstCheckTaskResultEntity> resultlist = null;

	private Thread taskThread, waveThread;
	/**
	 * Water level ratio, starting at 1.0 and dropping 0.01 per negative point; times 100 it
	 * becomes the reported score.
	 */
	private static float mScore = 1.0f;
	/**
	 * isContinue lets the task thread issue its next request; isDesc lets the wave thread apply
	 * desc to mScore.
	 */
	private static volatile boolean isContinue = false, isDesc = false;
	private static int taskItem = 0, errorCount = 0;
	/**
	 * Points still to apply: scoreResult stores an item's summed score here and the wave thread
	 * walks a negative value up to zero.
	 */
	private float desc = 0;
	private volatile boolean isRun = true;
	/**
	 * mTaskType moves from check to check-over when taskItem reaches the item count, which turns
	 * the task thread's next request into the finish request.
	 */
	private static int TASK_TYPE_CHECK = 0, TASK_TYPE_CHECK_OVER = 1;
	private static int mTaskType = TASK_TYPE_CHECK;
	private boolean isItemLoaded = false, isRecordLoaded = false;
	
	/**
	 * Built while the activity is constructed on the main thread, so its messages run there and
	 * may touch views.
	 */
	private Handler mFreshHandler = new MyHandler();

	// what == 0: current task finished, show its result and move on; what == 1: lower the water level
	private static class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Renders the item just scored before taskItem advances; after the last item the
				// type flips so the next poll sends the finish request.
				taskResult(resultlist, taskItem);
				taskItem++;
				if(taskItem == mTaskList.size()){
					mTaskType = TASK_TYPE_CHECK_OVER;
				}
				isContinue = true;
				break;
			case 1:
				// Applies each 0.01 step to the wave as the wave thread takes it.
				mWaveView.setWaterLevelRatio(mScore);
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_check);
		// Stored statically because the static taskResult inflates result rows with it.
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		taskThread = new Thread(new myTaskThread());
		waveThread = new Thread(new myWaveThread());
		initView();
	}

	protected void initView() {
		((RelativeLayout) findViewById(R.id.activity_healthy_check_back))
				.setOnClickListener(this);
		mCheckBtn = (ImageView) findViewById(R.id.activity_healthy_check_checkBtn);
		// Stays unclickable until the item list arrives and has at least one entry.
		mCheckBtn.setClickable(false);
		mCheckBtn.setOnClickListener(this);
		mSuggestion = (TextView) findViewById(R.id.activity_healthy_check_checkTime);
		mRing = (ImageView) findViewById(R.id.activity_healthy_check_ring);
		mEndRing = (ImageView) findViewById(R.id.activity_healthy_check_end_ring);
		mEndRing.setVisibility(View.GONE);

		mWaveView = (WaveView) findViewById(R.id.activity_healthy_check_checking_waveview);
		mCheckingLayout = (RelativeLayout) findViewById(R.id.activity_healthy_check_checking_layout);
		mCkecklayout = (LinearLayout) findViewById(R.id.activity_healthy_check_layout);
		getStateAndCheckItems();
	}

	private void getStateAndCheckItems() {
		// Above version 10 both requests go to the thread pool executor so they can run at the
		// same time.
		if (FenriVelCommon.GetAndroidSDKVersion()>10){
			new SubstCheckItemsAsyncTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(FenriVelApp.getCurSubstId()));
			new SubstCheckRecordAsyncTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(FenriVelApp.getCurSubstId()));
		} else {
			new SubstCheckItemsAsyncTask().execute(Integer.toString(FenriVelApp.getCurSubstId()));
			new SubstCheckRecordAsyncTask().execute(Integer.toString(FenriVelApp.getCurSubstId()));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_healthy_check_back:
			this.finish();
			break;
		case R.id.activity_healthy_check_checkBtn:
			startCheck();
			break;
		}
	}

	private void startCheck() {
		// Both loads must have succeeded; otherwise only the loading toast is shown.
		if (isRecordLoaded&&isItemLoaded){
			if(!FenriVelCommon.netWorkStatusCheck(this)) return;
			if(mTaskList == null || mTaskList.size()<=0){
				FenriVelCommon.showToast(this, getResources().getString(R.string.activity_healthy_checking_noitem), Toast.LENGTH_SHORT);
				return;
			}
			// Resets the shared state so a second check starts again from item 0 at a full level.
			isContinue = false;
			isDesc = false;
			mScore = 1.0f;
			desc = 0.0f;
			taskItem = 0;
			mTaskType = TASK_TYPE_CHECK;
			errorCount = 0;
			mCheckBtn.setVisibility(View.GONE);
			mCheckingLayout.setVisibility(View.VISIBLE);
	
			mWaveView.setBorder(0, Color.parseColor("#FFFFFFFF"));
			mWaveView.setTextAttribute(Color.parseColor("#ffffffff"), 120);
			mWaveHelper = new WaveHelper(mWaveView);
			mWaveView.setShowWave(true);
			// A near-zero amplitude keeps the surface flat until a failing item raises it to 0.03.
			mWaveView.setAmplitudeRatio(0.0000001f);
			mWaveView.setWaterLevelRatio(mScore);
			mWaveHelper.start();
	
			startRotate(mRing);
			mRing.setVisibility(View.VISIBLE);
			mEndRing.setVisibility(View.GONE);
	
			// Threads start before isContinue turns true at the end, so the first request fires
			// only after every row is reset.
			startThreads();
	
			for (int i = 0; i < mStateViews.size(); i++) {
				// Level 1 marks every row as in progress while its icon spins.
				mStateViews.get(i).getDrawable().setLevel(1);
				startRotate(mStateViews.get(i));
			}
			isContinue = true;
		} else {
			FenriVelCommon.showToast(this, getResources().getString(R.string.activity_healthy_loading), Toast.LENGTH_SHORT);
		}
	}
	
	// A Thread can be started only once, so a loop that has ended gets a new Thread; a loop that
	// is still running is left alone.
	private void startThreads() {
		if (!taskThread.isAlive()) {
			taskThread = new Thread(new myTaskThread());
			taskThread.start();
		}
		if (!waveThread.isAlive()) {
			waveThread = new Thread(new myWaveThread());
			waveThread.start();
		}
	}
	
	private void startRotate(ImageView view) {
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.check_state_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator gives the ring a constant spin speed.
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
        	view.startAnimation(operatingAnim);
        }
	}
	
	private static void endRotate(ImageView view) {
		view.clearAnimation();
	}

	/**
	 * Sums the item's row scores into desc and raises isDesc for the wave thread. Example: scores
	 * -2, 1 and -3 give -4, so the level drops four steps, 1.00 to 0.96; a sum of zero or more
	 * leaves the level unchanged and only ends the item.
	 */
	public void scoreResult(List<SubstCheckTaskResultEntity> tasklist) {
		desc = 0.0f;
		float score = 0.0f;
		
		for (int i = 0; i < tasklist.size(); i++) {
			score += tasklist.get(i).score;
		}
		
		desc += score;
		
		isDesc = true;
	}

	// Scores the current item with no result rows when its request yields nothing usable, so the
	// check moves on to the next item.
	private void skipCurrentItem() {
		resultlist = new ArrayList<SubstCheckTaskResultEntity>();
		scoreResult(resultlist);
	}

	/**
	 * Draws the results of item taskId under its row, sets its state icon and, after the last
	 * item, the final verdict. Calls with an out-of-range taskId or null list draw nothing.
	 */
	public static void taskResult(List<SubstCheckTaskResultEntity> tasklist, final int taskId){
		if (mItemViews != null && tasklist != null
				&& mItemViews.size() != 0 && taskId < mItemViews.size()) {
			final ImageView arrow = (ImageView) mItemViews.get(taskId).findViewById(R.id.item_healthy_check_itemarrow);
			arrow.setVisibility(View.VISIBLE);
			arrow.setSelected(false);
			final LinearLayout linearLayout = (LinearLayout) mItemViews.get(taskId).findViewById(R.id.item_healthy_check_itemdetails_layout);
			float score = 0.0f;
			for (int j = 0; j < tasklist.size(); j++) {
				View itemView = mLayoutInflater.inflate(R.layout.item_check_result, null);
				final ImageView itemstateView  = (ImageView) itemView.findViewById(R.id.item_check_result_itemstate);
				// Each result row gets level 3 when its own score is negative, otherwise level 2.
				if(tasklist.get(j).score < 0){
					itemstateView.getDrawable().setLevel(3);
				}else {
					itemstateView.getDrawable().setLevel(2);
				}
				((TextView)itemView.findViewById(R.id.item_check_result_itemcontent)).setText(tasklist.get(j).taskResult);
				linearLayout.addView(itemView);
				
				score += tasklist.get(j).score;
			}
			endRotate(mStateViews.get(taskId));
			// The item fails when its summed score is negative: its icon goes to level 3, the
			// first row's suggestion is added if non-empty, the wave starts moving and errorCount
			// grows. An empty list sums to 0 and passes.
			if(score < 0){
				mStateViews.get(taskId).getDrawable().setLevel(3);
				View itemView = mLayoutInflater.inflate(R.layout.item_check_suggestion, null);
				if (!TextUtils.isEmpty(tasklist.get(0).suggest)){
					((TextView)itemView.findViewById(R.id.item_check_result_suggestion)).setText(tasklist.get(0).suggest);
					linearLayout.addView(itemView);
				}
				mWaveView.setAmplitudeRatio(0.03f);
				mWaveView.setWaterLevelRatio(mScore);
				errorCount ++;
			}else {
				mStateViews.get(taskId).getDrawable().setLevel(2);
			}
			// The last item stops the spinning ring, swaps in the end ring and writes the verdict.
			if(taskId == mTaskList.size()-1){
				endRotate(mRing);
				mRing.setVisibility(View.GONE);
				mEndRing.setVisibility(View.VISIBLE);
				getResultByScore();
			}

			// toggles the detail list of this item
			mItemViews.get(taskId).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (linearLayout.getChildCount() > 0) {
						if (linearLayout.getVisibility() == View.VISIBLE) {
							linearLayout.setVisibility(View.GONE);
							arrow.setSelected(false);
						}else {
							linearLayout.setVisibility(View.VISIBLE);
							arrow.setSelected(true);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Picks one of five rating texts by the percentage and appends the problem count. Example: a
	 * level of 0.96 gives about 96, the top band; 0.55 gives 55, the second band.
	 */
	private static void getResultByScore(){
		float score = mScore*100;
		String suggestion = null;
		if(score < 30){
			suggestion = "电站运行状况极差";
		}else if(score >= 30 && score < 60){
			suggestion = "电站运行状况不佳";
		}else if(score >= 60 && score < 80){
			suggestion = "电站运行状况一般";
		}else if(score >= 80 && score < 90){
			suggestion = "电站运行状况良好";
		}else {
			suggestion = "电站运行状况一级棒";
		}
		suggestion += "，发现"+Integer.toString(errorCount)+"项问题";
		mSuggestion.setText(suggestion);
	}

	private class myWaveThread implements Runnable {
		@Override
		public void run() {
			while (isRun) {
				// Spins without pausing while isDesc is false; steps only run while it is set.
				if (isDesc) {
					Message msg = new Message();
					// Example: desc -2.5 takes three steps (-1.5, -0.5, 0.5) before reaching zero
					// or more, so a fractional sum still costs a whole step.
					if (desc < 0) {
						mScore -= 0.01f;
						desc += 1;
						msg.what = 1;
					} else {
						// Ends the item with one message 0 and clears isDesc so the handler is
						// told only once.
						desc = 0;
						msg.what = 0;
						isDesc = false;
					}
					mFreshHandler.sendMessage(msg);
					try {
						// 50 ms per step, so four steps take about 200 ms.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private class myTaskThread implements Runnable {
		@Override
		public void run() {
			while (isRun) {
				if (isContinue) {
					if (mTaskType == TASK_TYPE_CHECK) {
						// isContinue is cleared before launching so the next poll cannot request
						// the same item twice.
						if (mTaskList != null && taskItem < mTaskList.size()) {
							isContinue = false;
							new SubstKeyTaskAsyncTask().execute(Integer.toString(FenriVelApp.getCurSubstId()), mTaskList.get(taskItem).taskId);
						}
					} else if (mTaskType == TASK_TYPE_CHECK_OVER) {
						// Cleared first so the finish request is sent once per check.
						isContinue = false;
						float score = mScore*100;
						new SubstFinishCheckAsyncTask().execute(Integer.toString(FenriVelApp.getCurSubstId()), Float.toString(score));
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isContinue = false;
		isDesc = false;
		// isRun false ends both polling loops. onResume sets it back.
		isRun = false;
		// Clears the shared views only while they still belong to this instance, so a newer
		// instance that already replaced them keeps its own.
		if (mRing != null && mRing.getContext() == this) {
			mFreshHandler.removeCallbacksAndMessages(null);
			mItemViews.clear();
			mStateViews.clear();
			mRing = null;
			mEndRing = null;
			mSuggestion = null;
			mWaveView = null;
			mLayoutInflater = null;
		}
	}

	// Pausing only stops the two loops; the check's state (isContinue, isDesc, taskItem) is kept,
	// so onResume goes on with a check that was running.
	@Override
	public void onPause() {
		super.onPause();
		isRun = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		isRun = true;
		// A check is running from startCheck until the finish request is sent.
		if (mCheckingLayout.getVisibility() == View.VISIBLE
				&& (mTaskType == TASK_TYPE_CHECK || isContinue)) {
			startThreads();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		isRun = false;
	}
	
	class SubstCheckItemsAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... strings) {
			// "null" stands for a failed request; onPostExecute treats it like an empty response.
			String result = "null";
			try {
				result = HttpClientHelper.queryAllKeyTask(strings[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			final ActivityHealthyCheck activityCheck = ActivityHealthyCheck.this;
			// An empty response still counts as loaded, so startCheck reports that there are no
			// items instead of still loading.
			if (result.equals("null") || result.equals("")) {
				isItemLoaded = true;
				return;
			}
			if (result == null || TextUtils.isEmpty(result) || result.equals("null") || activityCheck == null) {
				return;
			} else {
				try {
					List<SubstCheckItemEntity> list = JSON.parseArray(result,
							SubstCheckItemEntity.class);
					// An empty list leaves isItemLoaded false and the button unclickable.
					if (list == null || list.size() <= 0) {
						mCheckBtn.setClickable(false);
						return;
					} 
					mTaskList = (ArrayList<SubstCheckItemEntity>) list;
					// Rebuilds every row so the lists stay aligned with the new mTaskList.
					mItemViews.clear();
					mStateViews.clear();
					mCkecklayout.removeAllViews();
					
					for(int i = 0; i < mTaskList.size(); i++){
						View view = mLayoutInflater.inflate(R.layout.item_healthy_check, null);
						((TextView)view.findViewById(R.id.item_healthy_check_itemtitle)).setText(mTaskList.get(i).taskName);
						ImageView imageView = (ImageView) view.findViewById(R.id.item_healthy_check_itemstate);
						// Level 0 is the icon state before any check.
						imageView.getDrawable().setLevel(0);
						mStateViews.add(imageView);
						mItemViews.add(view);
						mCkecklayout.addView(view);
					}

					mCheckBtn.setClickable(true);
					isItemLoaded = true;
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	}
	
	class SubstCheckRecordAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... strings) {
			String result = "null";
			try {
				result = HttpClientHelper.queryCheckRecord(strings[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			final ActivityHealthyCheck activityCheck = ActivityHealthyCheck.this;
			// Without a usable record isRecordLoaded stays false and startCheck keeps showing the
			// loading toast.
			if (result.equals("null") || result.equals("")) {
				return;
			}
			if (result == null || TextUtils.isEmpty(result) || result.equals("null") || activityCheck == null) {
				return;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The record's "suggestion" field is shown until a check writes its own
					// verdict.
					String suggestion = jsonObject.get("suggestion").toString();
					mSuggestion.setText(suggestion);
					isRecordLoaded = true;
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	}
	
	class SubstKeyTaskAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Clears isContinue again as the request starts, matching the task thread's own
			// clearing.
			isContinue = false;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... strings) {
			String result = "null";
			try {
				// Sends the station id and the item's taskId.
				result = HttpClientHelper.queryKeyTasksByStation(strings[0], strings[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			final ActivityHealthyCheck activityCheck = ActivityHealthyCheck.this;
			if (result.equals("null") || result.equals("")) {
				skipCurrentItem();
				return;
			}
			if (result == null || TextUtils.isEmpty(result) || result.equals("null") || activityCheck == null) {
				return;
			} else {
				try {
					resultlist = JSON.parseArray(result, SubstCheckTaskResultEntity.class);
					// An empty or unparsable response scores the item with no result rows, so the
					// check moves on to the next item.
					if (resultlist == null || resultlist.size() <= 0) {
						skipCurrentItem();
						return;
					}
					// Scoring waits 2000 ms on the main thread, so each item stays visibly in
					// progress for at least that long.
					new Handler().postDelayed(new Runnable(){    
					    public void run() {    
					    	scoreResult(resultlist);
					    }    
					 }, 2000);
				} catch (Exception e) {
					System.out.println(e.getMessage());
					skipCurrentItem();
				}
			}
		}
	}

	class SubstFinishCheckAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... strings) {
			String result = "null";
			try {
				// Sends the station id with the percentage score built by the task thread.
				result = HttpClientHelper.finishCheck(strings[0], strings[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			final ActivityHealthyCheck activityCheck = ActivityHealthyCheck.this;
			if (result.equals("null") || result.equals("")) {
				return;
			}
			if (result == null || TextUtils.isEmpty(result) || result.equals("null") || activityCheck == null) {
				return;
			} else {
				try {
					
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}
	}
}
