/*
 * Abstract weather scene: the constructor resolves the background drawable named in the XML scene
 * data, loads it, reads density and screen size, then asks the subclass to build actors with
 * createActors or createStaticActors depending on the animation flag. Actors are grouped by
 * integer layer, and drawCanvas paints the background and then each layer in ascending order.
 * recycle releases everything and empties the layer map, while recyclePart only frees bitmaps and
 * keeps the actors.
 */
package com.fenrivel.weather.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fenrivel.weather.util.AnimationUtil;
import com.fenrivel.weather.util.ResUtil;
import com.fenrivel.weather.util.UiUtil;
import com.fenrivel.weather.util.XMLSceneData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public abstract class Scene {
	private final static String TAG = Scene.class.getName();

	protected XMLSceneData mXMLSceneData;
	protected int mBgResId;
	protected String mWeather_type;
	protected Context mContext;
	// scene type
	protected int sceneType;
	// bgBitmap
	public Bitmap mBitmap;
	// actorMap
	protected HashMap<Integer, ArrayList<Actor>> mLayerActorMap;
	// layers
	protected int[] mLayers = null;
	private long mCurrentTimeMillis;
	// screen density
	protected float mDensity;

	// whether need animation
	protected boolean mAnimationFlag;

	protected int mScreenWidth;

	protected int mScreenHeight;

	public Scene(Context context, boolean animationFlag, int sceneType,
			XMLSceneData xmlSceneData) {
		super();
		mLayerActorMap = new HashMap<Integer, ArrayList<Actor>>();
		this.mContext = context;
		this.sceneType = sceneType;
		this.mXMLSceneData = xmlSceneData;
		// get resId
		this.mBgResId = ResUtil.getResourceId(this.mContext,
				mXMLSceneData.getWeather_bg(), "drawable");
		this.mWeather_type = mXMLSceneData.getWeather_type();
		this.mDensity = UiUtil.getDensity(mContext);
		initSceneBgBitmap();
		this.mAnimationFlag = animationFlag;
		mScreenHeight = AnimationUtil.getScreenHeight(context);
		mScreenWidth = AnimationUtil.getScreenWidth(context);
		// The flag, density and screen size are set before this hook because subclass builders
		// read them; subclass field initializers and constructor bodies have not yet run at this
		// point.
		if (mAnimationFlag) {
			createActors();
		} else {
			createStaticActors();
		}
	}

	public long getCurrentTimeMillis() {
		return mCurrentTimeMillis;
	}

	/**
	 * add elements to Map
	 * */
	public void addLayerActorMap(int layer, Actor actor) {
		// A list is created on first use of a layer; the same actor may be added twice and would
		// then be drawn twice.
		ArrayList<Actor> actorArrayList = mLayerActorMap.get(layer);
		if (actorArrayList == null) {
			actorArrayList = new ArrayList<Actor>();
			mLayerActorMap.put(layer, actorArrayList);
		}
		actorArrayList.add(actor);
	}

	public void setCurrentTimeMillis(long currentTimeMillis) {
		this.mCurrentTimeMillis = currentTimeMillis;
	}

	public void drawCanvas(Canvas canvas) {
		// Nothing, not even the actors, is drawn while the background is missing or recycled.
		if (mBitmap == null || mBitmap.isRecycled())
			return;
		// The sorted layer order is computed once, e.g. keys {3, 1, 2} become [1, 2, 3]; actors
		// put on a new layer after this are not drawn until recycle() clears mLayers.
		if (mLayers == null) {
			Integer[] layerKey = mLayerActorMap.keySet().toArray(
					new Integer[mLayerActorMap.size()]);
			Arrays.sort(layerKey);
			mLayers = new int[layerKey.length];
			for (int i = 0; i < layerKey.length; i++) {
				mLayers[i] = layerKey[i];
			}
		}
		canvas.drawBitmap(mBitmap, 0, 0, null);
		// draw canvas
		if (mLayers != null) {
			for (int i = 0; i < mLayers.length && mLayers != null; i++) {
				ArrayList<Actor> actorArrayList = mLayerActorMap
						.get(mLayers[i]);
				if (actorArrayList == null)
					continue;
				for (int j = 0; j < actorArrayList.size(); j++) {
					actorArrayList.get(j).drawBitmap(canvas);
				}
			}
		}
	}

	/**
	 * Recycles every actor's bitmap. Actors are reached through the actor map, so they are
	 * released even before the first draw.
	 */
	private void recycleActors() {
		for (ArrayList<Actor> actorArrayList : mLayerActorMap.values()) {
			if (actorArrayList == null)
				continue;
			for (int j = 0; j < actorArrayList.size(); j++) {
				try {
					actorArrayList.get(j).recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * recycle Bitmap
	 * */
	public void recycle() {
		recycleActors();
		mLayers = null;
		mLayerActorMap.clear();
		if (mBitmap != null && !mBitmap.isRecycled()) {
			try {
				mBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike recycle, keeps the actor map and cached layer order; only bitmaps are released, and
	 * initSceneBgBitmap can reload the background.
	 */
	public void recyclePart() {
		recycleActors();
		if (mBitmap != null && !mBitmap.isRecycled()) {
			try {
				mBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setActorTime(long currentTimeMillis) {
		// Does nothing before the first drawCanvas has built mLayers, or after recycle() has reset
		// it.
		if (mLayers != null && mLayerActorMap != null) {
			for (int i = 0; i < mLayers.length; i++) {
				ArrayList<Actor> actorArrayList = mLayerActorMap
						.get(mLayers[i]);
				for (int j = 0; j < actorArrayList.size(); j++) {
					actorArrayList.get(j).actorTime = currentTimeMillis;
				}
			}
		}
	}

	public void resetActor() {
		setActorTime(0);
	}

	public void initSceneBgBitmap() {
		mBitmap = AnimationUtil.getBgBitmap(mContext, mBgResId);
	}

	public abstract void createActors();

	public abstract void createStaticActors();

}
