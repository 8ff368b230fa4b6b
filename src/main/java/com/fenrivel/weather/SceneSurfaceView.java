/*
 * Transparent SurfaceView that hosts the weather animation and drives a RenderThread from the UI
 * side. surfaceCreated starts the thread and a screen on/off receiver; the thread sends message 0
 * back, and MyHandler computes the scene from the current weather and calls setWeatherScene, which
 * swaps the scene and queues draw message 1 or 2 on the render handler. Before a message is queued
 * the live flag is cleared, so a running animation loop exits and the render thread can take the
 * new message. surfaceDestroyed unregisters the receiver and stops the thread through destroy.
 */
package com.fenrivel.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenrivel.util.FenriVelApp;
import com.fenrivel.weather.activity.ScenePreviewActivity;
import com.fenrivel.weather.base.CityWeatherInfo;
import com.fenrivel.weather.util.AnimationUtil;
import com.fenrivel.weather.util.UiUtil;
import com.fenrivel.weather.util.WeatherData;
import com.fenrivel.weather.util.XMLSceneData;

public class SceneSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = SceneSurfaceView.class.getName();
    private Context mContext;
    public SurfaceHolder mSurfaceHolder;
    public RenderThread mRenderThread;
    private RenderThread.RenderHandler mRenderHandler;
    private XMLSceneData mXMLSceneData;
    public boolean mPreviewFlag = false;
    private MyBroadcastReceiver mBroadcastReceiver;
    /**
     * Bound to the thread that builds the view, so message 0 from the render thread is handled
     * there.
     */
    Handler mHandler = new MyHandler(this);

    /**
     * Starts at 999 so that the first changeScene call with a different id is applied.
     */
    private int mSceneId = 999;

    class MyHandler extends Handler {

        private SceneSurfaceView mSceneSurfaceView;

        MyHandler(SceneSurfaceView sceneSurfaceView) {
            mSceneSurfaceView = sceneSurfaceView;
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case 0: {
                try {
                    // Any exception while reading the weather or setting the scene is dropped,
                    // leaving the current scene as it is.
                    CityWeatherInfo cityWeatherInfo = WeatherData.getCityWeatherInfo();
                    boolean isDay = UiUtil.isDay(cityWeatherInfo.getSunRise(), cityWeatherInfo.getSunSet());
                    int sceneId = UiUtil.getSceneIdByWeatherId(cityWeatherInfo.getWeatherId(), isDay);
                    boolean animation = FenriVelApp.isAnimation(mContext);
                    mSceneSurfaceView.setWeatherScene(animation, sceneId, false);
                } catch (Exception e) {}
                break;
            }
            }
        }
    }

    public SceneSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SceneSurfaceView(Context context, boolean preview) {
        super(context);
        init(context);
        mPreviewFlag = preview;
    }

    public SceneSurfaceView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    /**
     * Drops pending draw requests 1, 2, 5 and 6 but not quit (3), so only the newest request runs.
     */
    private void removeMessages() {
        if(mRenderHandler != null) {
            mRenderHandler.removeMessages(1);
            mRenderHandler.removeMessages(2);
            mRenderHandler.removeMessages(5);
            mRenderHandler.removeMessages(6);
        }
    }

    private void registerReceiver(){
        if(mBroadcastReceiver==null){
            IntentFilter intentFilter=new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            mBroadcastReceiver=new MyBroadcastReceiver();
            mContext.registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }
    
    private void unregisterReceiver(){
        if(mBroadcastReceiver!=null){
            mContext.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver=null;
        }
    }
    
    public void recycle() {
        if (mRenderThread != null && mRenderThread.isAlive()) {
            try {
                mRenderThread.getAnimationMgr().recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: with mSceneId 999, changeScene(1, true) stores 1 and reapplies the scene; a second
     * changeScene(1, true) does nothing. The scene is set with id -1, not with sceneId.
     */
    public void changeScene(int sceneId, boolean animation) {
        // scene 44 is applied again even when unchanged
        if ((mSceneId != sceneId) || (mSceneId == 44 && sceneId == 44)) {
            mSceneId = sceneId;
            setWeatherScene(animation, -1, false);
        }
    }

    public void changeSceneAndMessage(int sceneId, boolean animation) {
        if ((mSceneId != sceneId) || (mSceneId == 44 && sceneId == 44)) {
            mSceneId = sceneId;
            setWeatherScene(animation, -1, false);
        }
        // Sent whether or not the scene changed.
        sendMessageTo(mSceneId, animation);
    }

    public void changeCityBg(boolean isSwitching) {
        boolean animation = FenriVelApp.isAnimation(mContext);
        // The loaded data is kept for the next start, which then uses it instead of choosing data
        // itself.
        mXMLSceneData = AnimationUtil.getSceneDataBySceneId(mContext, -1);
        if(isSwitching) {
            changeSceneAndMessage(1, animation);
        } else {
            changeScene(1, animation);
        }
    }

    /**
     * The scene swap runs synchronously on this thread and only the draw request goes to the
     * render thread. In preview mode with an open preview activity, that activity's mSceneId plus
     * one replaces sceneId.
     */
    public void setWeatherScene(boolean animation, int sceneId, boolean isSwitching) {
        if (mRenderThread != null) {
            // The handler is still null if the thread has not run yet; the message is then not
            // sent.
            if (mRenderHandler == null) {
                mRenderHandler = mRenderThread.getRenderHandler();
            }
            FenriVelApp.setAnimationLive(false);
            if(!mPreviewFlag || ScenePreviewActivity.mScenePreviewActivity == null) {
                mRenderThread.setWeatherScene(animation, sceneId);
            } else {
                mRenderThread.setWeatherScene(animation, ScenePreviewActivity.mScenePreviewActivity.mSceneId + 1);
            }
            Message message = new Message();
            if (!animation) {
                message.what = 2;
            } else {
                message.what = 1;
            }
            removeMessages();
            if (mRenderHandler != null) {
                mRenderHandler.sendMessage(message);
            }
        }
    }

    public void sendMessageTo(int sceneId, boolean animation) {
        if (mRenderThread != null) {
            if (mRenderHandler == null) {
                mRenderHandler = mRenderThread.getRenderHandler();
            }
            FenriVelApp.setAnimationLive(false);
            removeMessages();
            Message message = new Message();
            // Code 5 (recycle, then animate) is sent when animation is false and 6 (reset only)
            // when it is true; delivery is delayed 800 ms.
            if (!animation) {
                message.what = 5;
            } else {
                message.what = 6;
            }
            if (mRenderHandler != null) {
                mRenderHandler.sendMessageDelayed(message, 800L);
            }
        }
    }

    public void start() {
        // Scene data is chosen only once per start cycle; destroy clears it.
        if(mXMLSceneData == null) {
            if (mPreviewFlag && ScenePreviewActivity.mScenePreviewActivity != null) {
                mXMLSceneData = AnimationUtil.getSceneDataBySceneId(mContext, ScenePreviewActivity.mScenePreviewActivity.mSceneId + 1);
            } else {
                mXMLSceneData = AnimationUtil.getSceneDataBySceneId(mContext, -1);
            }
        }
        // A live thread is reused; the receiver registration is guarded against doubling.
        if (mRenderThread == null || !mRenderThread.isAlive()) {
            mRenderThread = new RenderThread(mContext, mSurfaceHolder, mHandler, mXMLSceneData, mPreviewFlag);
            mRenderThread.start();
            registerReceiver();
        }
    }

    public void destroy() {
        FenriVelApp.setAnimationLive(false);
        // The thread makes its handler only once run() has prepared the looper; quit (3) needs it.
        while (mRenderHandler == null && mRenderThread != null && mRenderThread.isAlive()) {
            mRenderHandler = mRenderThread.getRenderHandler();
            Thread.yield();
        }
        // A null handler here means the thread is absent or already dead, so no quit is sent and
        // join returns at once.
        if (mRenderHandler != null) {
            Message message = mRenderHandler.obtainMessage(3);
            mRenderHandler.sendMessage(message);
        }
        try {
            if (mRenderThread != null) {
                // Waits for the quit message to end the looper; an interrupt skips the resets
                // below and keeps the old references.
                mRenderThread.join();
            }
            mRenderThread = null;
            mRenderHandler = null;
            mXMLSceneData = null;
        } catch (InterruptedException e) {
        }
    }

    public void startSurfaceView() {
        try {
            // Rebuilds the scene from the default scene data (-1) with animation on; exceptions
            // are only logged.
            mRenderThread.getAnimationMgr().reStartWeatherScene(true, -1);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    public void stopSurfaceView() {
        mRenderThread.getAnimationMgr().recyclePart();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        unregisterReceiver();
        destroy();
    }

    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Preview views ignore screen events. Screen off sets AnimationMgr's pause flag so the
            // animation loop idles, and screen on clears it.
            if(!mPreviewFlag){
                if (mRenderThread == null) {
                    return;
                }else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    mRenderThread.setScreenState(true, false);
                }
                else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    mRenderThread.setScreenState(false, false);
                }
            }
        }
        
    }

}
