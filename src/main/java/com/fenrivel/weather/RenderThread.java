/*
 * Background thread with its own Looper that owns an AnimationMgr and runs drawing commands sent
 * as messages to its RenderHandler. run prepares the looper, creates the handler, draws one frame
 * and then sends message 0 to the owner's handler, which answers with draw messages. Because an
 * animated draw blocks inside drawAnimationWeather, later messages wait until the live flag is
 * cleared from another thread. Message 3 recycles and quits the looper, which ends run.
 */
package com.fenrivel.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.fenrivel.weather.base.CityWeatherInfo;
import com.fenrivel.weather.util.AnimationUtil;
import com.fenrivel.weather.util.UiUtil;
import com.fenrivel.weather.util.WeatherData;
import com.fenrivel.weather.util.XMLSceneData;

public final class RenderThread extends Thread {
    private static final String TAG = RenderThread.class.getName();
    private Handler mHandler;
    private RenderHandler mRenderHandler;
    private AnimationMgr mAnimationMgr;
    private boolean running;
    private boolean mPreviewFlag;

    public RenderThread(Context context, SurfaceHolder surfaceHolder, Handler handler, XMLSceneData sceneData, boolean preview) {
        mHandler = handler;
        this.running = true;
        mAnimationMgr = new AnimationMgr(context, surfaceHolder, sceneData, preview);
        mPreviewFlag = preview;
    }

    /**
     * Derives the scene id from the current city's weather and whether the time lies between
     * sunrise and sunset; special ids only advance the scene clock, all others reset its actors.
     */
    private void refreshAnimation() {
        CityWeatherInfo cityWeatherInfo = WeatherData.getCityWeatherInfo();
        boolean isDay = UiUtil.isDay(cityWeatherInfo.getSunRise(), cityWeatherInfo.getSunSet());
        int sceneId = UiUtil.getSceneIdByWeatherId(cityWeatherInfo.getWeatherId(), isDay);
        if (AnimationUtil.isSpecialSceneId(sceneId)) {
            mAnimationMgr.updateSceneTime();
        } else{
            mAnimationMgr.stopAnimation();
        }
    }

    /**
     * Null until run has created the handler, so callers must check or retry.
     */
    public RenderHandler getRenderHandler() {
        return mRenderHandler;
    }

    public void setWeatherScene(boolean animation, int sceneId) {
        mAnimationMgr.setWeatherScene(animation,sceneId);
    }

    public void setScreenState(boolean b,boolean varificationFlag) {
        mAnimationMgr.setScreenState(b,varificationFlag);
    }

    public AnimationMgr getAnimationMgr() {
        return mAnimationMgr;
    }

    public void recycle() {
        try {
            mAnimationMgr.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class RenderHandler extends Handler {
        
        @Override
        public void handleMessage(final Message msg) {
            // Codes: 1 animate, 2 static, 3 quit, 5 recycle then animate, 6 reset.
            switch (msg.what) {
            case 2: {
                // static weather
                getAnimationMgr().drawStaticWeather();
                getAnimationMgr().resetAnimation();
                break;
            }
            case 1: {
                // animated weather
                getAnimationMgr().drawAnimationWeather();
                getAnimationMgr().drawStaticWeather();
                getAnimationMgr().resetAnimation();
                break;
            }
            case 3: {
                // quit
                try {
                    recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Ending the loop lets run return, which is what the owner's join waits for.
                Looper.myLooper().quit();
                break;
            }
            case 6: {
                getAnimationMgr().resetAnimation();
                break;
            }
            case 5: {
                try {
                    recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getAnimationMgr().drawAnimationWeather();
                break;
            }
            }
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        mRenderHandler = new RenderHandler();
        // The surface shows the initial scene before the owner picks the weather scene.
        getAnimationMgr().drawOneFrame();
        // Message 0 goes to the owner's handler, whose thread then calls setWeatherScene.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(0), 0);
        Looper.loop();
    }

}
