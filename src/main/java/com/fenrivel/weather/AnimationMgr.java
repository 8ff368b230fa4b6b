/*
 * Keeps one weather Scene and one screen-sized background Bitmap, both static and so shared by
 * every instance, and draws the scene onto the SurfaceHolder's canvas. The four-argument
 * constructor picks or builds the scene through SceneFactory, allocates the bitmap and wraps it in
 * an off-screen Canvas. Frames are drawn either once by drawOneFrame or in the blocking
 * drawAnimationWeather loop, which runs until FenriVelApp's live flag is cleared. setWeatherScene
 * and reStartWeatherScene swap the scene under mObject, so a swap never overlaps a drawCanvas call
 * made under the same lock. recycle releases the shared bitmap and scene so that the next instance
 * starts fresh.
 */
package com.fenrivel.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.SurfaceHolder;

import com.fenrivel.util.FenriVelApp;
import com.fenrivel.weather.base.Scene;
import com.fenrivel.weather.util.AnimationUtil;
import com.fenrivel.weather.util.XMLSceneData;

public class AnimationMgr {
    private static final String TAG = AnimationMgr.class.getName();
    /**
     * Static, so a scene built by one instance survives into the next; getCurrentScene reuses it
     * unless its rebuild condition holds, and recycle sets it back to null.
     */
    private static Scene mScene = null;
    private static Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mPaint;
    private SceneFactory mSceneFactory;
    private boolean mScreenState;
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * 0xff is full opacity for mPaint.
     */
    private int mAlpha = 0xff;
    /**
     * Lock held around every drawCanvas call on the surface and every replacement of mScene, so a
     * scene is not swapped while another thread is drawing it.
     */
    private final Object mObject = new Object();
    private Context mContext;
    private SurfaceHolder mSurfaceHolder;

    /**
     * Preview flag from the constructor; when true, getCurrentScene builds a new scene even when a
     * shared one already exists.
     */
    private boolean mUseflag;

    public AnimationMgr(Context context){
        mContext=context;
    }

    public AnimationMgr(Context context, SurfaceHolder surfaceHolder, XMLSceneData sceneData, boolean preview) {
        mContext = context;
        mSurfaceHolder = surfaceHolder;
        mUseflag = preview;
        init(sceneData);
    }

    public static Bitmap getBackground() {
        return mBitmap;
    }

    /**
     * Order matters: getCurrentScene sets mScreenWidth and mScreenHeight, which initCanvas needs
     * to size the bitmap.
     */
    private void init(XMLSceneData sceneData) {
        getCurrentScene(sceneData);
        initCanvas();
        mPaint = new Paint();
        mPaint.setAlpha(mAlpha);
    }

    private void getCurrentScene(XMLSceneData sceneData) {
        mSceneFactory = SceneFactory.getInstance(mContext);
        boolean mAnimation = FenriVelApp.isAnimation(mContext);

        // A scene already held is replaced only when AnimationUtil.isBitmapValid reports true for
        // its bitmap or in preview mode; otherwise the shared scene is kept and sceneData is not
        // applied.
        if (mScene == null) {
            mScene = mSceneFactory.getScene(mAnimation, sceneData);
        } else {
            if (AnimationUtil.isBitmapValid(mScene.mBitmap) || mUseflag) {
                mScene = mSceneFactory.getScene(mAnimation, sceneData);
            }
        }

        mScreenWidth = AnimationUtil.getScreenWidth(mContext);
        mScreenHeight = AnimationUtil.getScreenHeight(mContext);
    }

    private void initBgBitmap() {
        // Below API 11 the 16-bit RGB_565 format is used, so each pixel takes 2 bytes instead of
        // the 4 bytes of ARGB_8888.
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        if (Build.VERSION.SDK_INT < 11) {
            config = Bitmap.Config.RGB_565;
        }
        // The bitmap is only allocated when absent or recycled, so the shared one is reused across
        // instances; if allocation runs out of memory the error is swallowed and mBitmap keeps its
        // old value.
        if (mBitmap == null || mBitmap.isRecycled()) {
            try {
                mBitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, config);
            } catch (OutOfMemoryError e) {
            }
        }
    }

    private void initCanvas() {
        initBgBitmap();
        // The canvas is created at most once per instance and keeps drawing into the bitmap it was
        // built on.
        if (mCanvas == null && !AnimationUtil.isBitmapValid(mBitmap)) {
            mCanvas = new Canvas(mBitmap);
        }
    }

    public void updateSceneTime() {
        mScene.setCurrentTimeMillis(System.currentTimeMillis());
    }

    public void changeScene(XMLSceneData sceneData) {
        getCurrentScene(sceneData);
        initBgBitmap();
    }

    /**
     * Runs on the caller's thread, not the render thread. Clearing the live flag first makes a
     * running drawAnimationWeather loop exit; then the old scene is recycled, the new one is built
     * from the scene data for sceneId, drawn once into the off-screen canvas and has its actors
     * reset. Nothing changes when mScene is null.
     */
    public void setWeatherScene(boolean animation, int sceneId) {
        FenriVelApp.setAnimationLive(false);
        initCanvas();
        synchronized (mObject) {
            if (mScene != null) {
                try {
                    mScene.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                XMLSceneData sceneData = AnimationUtil.getSceneDataBySceneId(mContext, sceneId);
                mScene = mSceneFactory.getScene(animation, sceneData);
                mScene.drawCanvas(mCanvas);
                mScene.resetActor();
            }
        }
    }

    /**
     * 重新开始绘制
     * @param animation
     * @param sceneId
     */
    public void reStartWeatherScene(boolean animation, int sceneId) {
        // Replaces the scene without recycling the current one and without touching the live flag,
        // then draws it into the off-screen canvas and resets its actors.
        synchronized (mObject) {
            XMLSceneData sceneData = AnimationUtil.getSceneDataBySceneId(mContext, sceneId);
            mScene = mSceneFactory.getScene(animation, sceneData);
            mScene.drawCanvas(mCanvas);
            mScene.resetActor();
        }
    }

    /** Screen锁屏 */
    public void setScreenState(boolean b, boolean animation) {
        synchronized (mObject) {
            // True makes drawAnimationWeather idle instead of drawing; the animation argument is
            // not read here.
            this.mScreenState = b;
        }
    }

    public void stopAnimation() {
        mScene.resetActor();
    }

    /**
     * Draws the current scene straight onto the surface once; any exception is swallowed, and the
     * finally block posts the canvas whenever one was locked, so the surface is not left locked.
     */
    public void drawOneFrame() {
        Canvas canvas = null;
        try {
            canvas = mSurfaceHolder.lockCanvas();
            if (canvas != null && mScene != null) {
                synchronized (mObject) {
                    mScene.drawCanvas(canvas);
                }
            }
        } catch (Exception e) {
        } finally {
            if (canvas != null) {
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Posts one frame of the current scene first, then resets its actors under the lock.
     */
    public void resetAnimation() {
        drawOneFrame();
        synchronized (mObject) {
            if (mScene != null) {
                mScene.resetActor();
            }
        }
    }

    public void drawStaticWeather() {
    }

    /**
     * Blocks the calling thread until FenriVelApp's live flag is cleared elsewhere. While the
     * screen is off, it zeroes the timing values and polls every 30 ms instead of drawing.
     */
    public void drawAnimationWeather() {
        AnimationUtil.setStartTimeMillis(System.currentTimeMillis());
        FenriVelApp.setAnimationLive(true);
        Canvas canvas = null;
        while (FenriVelApp.isAnimationLive()) {
            if (mScreenState) {
                AnimationUtil.setStartTimeMillis(0);
                AnimationUtil.setCurrentTimeMillis(0);
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (FenriVelApp.isAnimation(mContext)) {
                    if (mSurfaceHolder.getSurface() != null
                            && mSurfaceHolder.getSurface().isValid()) {
                        try {
                            // runTime covers locking the canvas and drawing the scene, not the
                            // post.
                            long beforeTime = System.currentTimeMillis();
                            AnimationUtil.setCurrentTimeMillis(System.currentTimeMillis());
                            canvas = mSurfaceHolder.lockCanvas();
                            if (canvas != null) {
                                synchronized (mObject) {
                                    mScene.drawCanvas(canvas);
                                }
                                long runTime = System.currentTimeMillis()
                                        - beforeTime;
                                // The scene gets the wall-clock time here.
                                mScene.setCurrentTimeMillis(System.currentTimeMillis());
                                // Frames are padded to at least 30 ms
                                long timeDiff = 30;
                                // Example: a 12 ms draw gives timeDiff -18, so the thread sleeps
                                // 18 ms before posting; a 40 ms draw gives 10 and no sleep, and a
                                // 0 ms reading skips the sleep because runTime must be positive.
                                timeDiff = runTime - timeDiff;
                                if (runTime > 0 && timeDiff < 0 ) {
                                    Thread.sleep(-timeDiff);
                                }
                                try {
                                    // The post happens only while the surface is still valid, and
                                    // only after the padding sleep.
                                    if (mSurfaceHolder.getSurface() != null
                                            && mSurfaceHolder.getSurface()
                                            .isValid()) {
                                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            // On any failure the locked canvas is posted if the surface is valid;
                            // an invalid surface ends the loop at once, whatever the live flag
                            // says.
                            try {
                                if (mSurfaceHolder.getSurface() != null
                                        && mSurfaceHolder.getSurface().isValid()) {
                                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                                }else{
                                    break;
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            Thread.yield();
                        }
                    }
                }
            }

        }
    }

    /**
     * Frees the shared bitmap and the scene and nulls mScene, so the next getCurrentScene builds a
     * new scene; because the bitmap is static, every instance loses it.
     */
    public void recycle() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            try {
                mBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mScene != null) {
            try {
                mScene.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mScene = null;
        AnimationUtil.clear();
    }
    
    /**
     * Releases part of the scene's resources through Scene.recyclePart while keeping mScene and
     * the bitmap in place.
     */
    public void recyclePart(){
        if (mScene != null) {
            try {
                mScene.recyclePart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
