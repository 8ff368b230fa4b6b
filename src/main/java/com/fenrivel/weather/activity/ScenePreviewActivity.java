/*
 * Shows a full-screen portrait preview that lets the user swipe through weather scenes.
 * initContentView puts a SceneSurfaceView under a TextView that shows the scene's name, and
 * onCreate then stores the instance in a static field. Horizontal swipes seen in onTouchEvent
 * change mSceneId and post a delayed message. MyHandler then asks the surface view for scene
 * mSceneId + 1 and shows the matching entry of the name array. onDestroy drops any pending
 * message, clears the static reference if it still points here and recycles the surface view.
 */
package com.fenrivel.weather.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.weather.SceneSurfaceView;

public class ScenePreviewActivity extends Activity {
    private static final String TAG = ScenePreviewActivity.class.getSimpleName();
    private SceneSurfaceView mSceneSurfaceView;
    private TextView mScenePreviewNameView;
    private String scene_preview_name[];
    /**
     * Holds the most recently created instance until it is destroyed. It is set only after the
     * content view exists.
     */
    public static ScenePreviewActivity mScenePreviewActivity = null;
    /**
     * Index of the previewed scene. The swipe bounds keep it within 0 to 33, so the handler asks
     * for scenes 1 to 34 and reads name indexes 0 to 33.
     */
    public int mSceneId = 0;
    /**
     * Raw x of the last ACTION_DOWN. ACTION_UP subtracts it to get the swipe offset stored in
     * mOffX.
     */
    float mDownX = 0;
    float mOffX = 0;
    /**
     * Created along with the activity on the main thread, so its messages run on that thread and
     * may update views.
     */
    private Handler mHandler = new MyHandler(this);
    
    TextView getTextViewScenePreviewName() {
        return mScenePreviewNameView;
    }
    
    String[] getScenePreviewName() {
        return scene_preview_name;
    }

    private void initContentView() {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        final float scale = metrics.density;
        FenriVelApp.setAnimationLive(true);
        // new a framelayout.
        FrameLayout frame = new FrameLayout(this);
        frame.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        
        // new a SceneSurfaceView
        mSceneSurfaceView = new SceneSurfaceView(this, true);
        mSceneSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        frame.addView(mSceneSurfaceView);
        
        mScenePreviewNameView = new TextView(this);
        mScenePreviewNameView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mScenePreviewNameView.setGravity(Gravity.LEFT);
        mScenePreviewNameView.setTextSize(13);
        mScenePreviewNameView.setTextColor(Color.WHITE);
        // Padding is given in dp and multiplied by the density; for example, density 2.0 gives 30
        // px left and 40 px top.
        mScenePreviewNameView.setPadding((int) (15 * scale), (int) (20 * scale), 0, 0);
        // The array gives the label for each mSceneId. Entry 0 is shown first because mSceneId
        // starts at 0.
        scene_preview_name = getResources().getStringArray(R.array.scene_preview_name);
        mScenePreviewNameView.setText(scene_preview_name[0]);
        frame.addView(mScenePreviewNameView);
        setContentView(frame);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which initContentView calls
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initContentView();
        mScenePreviewActivity = this;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a scene change that is still waiting out its 500 ms, so the handler does not
        // update the views of a destroyed activity.
        mHandler.removeMessages(TOUCH_MESSAGE_WHAT);
        // Clears the static field only if no newer instance has replaced it.
        if (mScenePreviewActivity == this) {
            mScenePreviewActivity = null;
        }
        FenriVelApp.setAnimationLive(false);
        // A failure while recycling is printed and swallowed, so onDestroy still returns normally.
        try{
            mSceneSurfaceView.recycle();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    @Override
    protected void onStop(){
        super.onStop();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            // A positive offset is a swipe to the right and a negative one a swipe to the left.
            // Moves of 20 px or less change nothing.
            mOffX = event.getRawX() - mDownX;
            if (mOffX > 20) {
                // A right swipe steps back; for example, down at 100 and up at 180 gives +80, and
                // mSceneId 5 becomes 4.
                if (mSceneId > 0 && mSceneId <= 33) {
                    mSceneId--;
                    // Removing the pending message first means several quick swipes give a single
                    // scene load, 500 ms after the last swipe.
                    mHandler.removeMessages(TOUCH_MESSAGE_WHAT);
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(TOUCH_MESSAGE_WHAT),
                            500L);
                }
            }
            if (mOffX < -20) {
                // A left swipe steps forward and stops at 33.
                if (mSceneId >= 0 && mSceneId <= 32) {
                    mSceneId++;
                    mHandler.removeMessages(TOUCH_MESSAGE_WHAT);
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(TOUCH_MESSAGE_WHAT),
                            500L);
                }
            }
            break;
        case MotionEvent.ACTION_DOWN:
            mDownX = event.getRawX();
            break;
        default:
            break;
        }
        return super.onTouchEvent(event);
    }
    
    private static final int TOUCH_MESSAGE_WHAT = 1;
    static class MyHandler extends Handler {
        private ScenePreviewActivity mScenePreviewActivity;
        MyHandler(ScenePreviewActivity activity) {
            mScenePreviewActivity = activity;
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
            case TOUCH_MESSAGE_WHAT:
                mScenePreviewActivity.mSceneSurfaceView.setWeatherScene(
                        true, mScenePreviewActivity.mSceneId + 1, true);
                mScenePreviewActivity.getTextViewScenePreviewName().setText(
                        mScenePreviewActivity.getScenePreviewName()[mScenePreviewActivity.mSceneId]);
                break;
            }
        }
    }
}
