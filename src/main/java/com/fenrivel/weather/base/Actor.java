/*
 * Base for drawable weather actors: each constructor records context, type, scale, angle and XML
 * data, then loads the actor's bitmap through a static cache in AnimationUtil keyed by resource
 * id, scale and angle, so actors with equal settings share one bitmap object. The resource is the
 * first name in the XML actor name list, looked up as a drawable. Subclasses supply drawBitmap and
 * may use getMoveDistance for per-frame motion, and getBitmap() reloads the image whenever it is
 * missing or recycled.
 */
package com.fenrivel.weather.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.fenrivel.weather.util.ActorUtil;
import com.fenrivel.weather.util.AnimationUtil;
import com.fenrivel.weather.util.ResUtil;
import com.fenrivel.weather.util.XMLActorData;

public abstract class Actor extends ActorInfo {
	protected XMLActorData mXMLActorData;
	protected boolean animationFlag;
	protected boolean useResourceBitmap;
	private long mTime;
	private float mDistance;
	private int mScreenHeight;
	private int mScreenWidth;

	public Actor(Context context, int actorType, float scaleX, float scaleY,
			int angle, XMLActorData xmlActorData) {
		super();
		mContext = context;
		this.actorType = actorType;
		this.mAngle = angle;
		this.mXMLActorData = xmlActorData;
		this.mScaleX = scaleX;
		this.mScaleY = scaleY;
		initActor();
	}

	public Actor(Context context, int actorType, float scale,
			XMLActorData xmlActorData) {
		super();
		mContext = context;
		this.actorType = actorType;
		this.mXMLActorData = xmlActorData;
		this.mScaleX = scale;
		this.mScaleY = scale;
		initActor();
	}

	public Actor(Context context, int actorType, float scale,
			boolean useResourceBitmap, XMLActorData xmlActorData) {
		super();
		mContext = context;
		this.actorType = actorType;
		this.mXMLActorData = xmlActorData;
		this.mScaleX = scale;
		this.mScaleY = scale;
		// Set before initActor so the first bitmap load already knows whether to stretch the
		// resource to the screen.
		this.useResourceBitmap = useResourceBitmap;
		initActor();
	}

	/**
	 * The bitmap may be the same object stored in the shared cache, so recycling it here also
	 * makes other actors with the same key reload it on their next getBitmap() call.
	 */
	public void recycle() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			try {
				mBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stretches the decoded resource to exactly the screen size, e.g. a 540x960 image on a
	 * 1080x1920 screen gets factors 2.0 and 2.0; the aspect ratio is not kept.
	 */
	private Bitmap getBitmap(Context context, int resourceId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				resourceId);
		mScreenWidth = AnimationUtil.getScreenWidth(context);
		mScreenHeight = AnimationUtil.getScreenHeight(context);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scaleWidth = ((float) mScreenWidth) / w;
		float scaleHeight = ((float) mScreenHeight) / h;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return bitmap;
	}

	private void initActor() {
		getDefaultBitmap();
	}

	public int getActorResourceId() {
		int actorResourceId = ResUtil
				.getResourceId(mContext, (String) mXMLActorData
						.getActor_nameArray().get(0), "drawable");
		return actorResourceId;
	}

	/**
	 * caches Bitmap memory
	 * */
	public void cacheBitmap(int resourceId, Bitmap bitmap) {
		String keyString = makeKeyString(resourceId);
		AnimationUtil.mBitmapCacheMap.put(keyString, bitmap);
	}

	public void setAnimationFlag2(boolean animationFlag) {
		this.animationFlag = animationFlag;
	}

	/**
	 * bitmap is exist?
	 * */
	public boolean isExistBitmap(int resourceId) {
		String keyString = makeKeyString(resourceId);
		Bitmap bitmap = AnimationUtil.mBitmapCacheMap.get(keyString);
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		return true;
	}

	public void getDefaultBitmap() {
		int resourceId = getActorResourceId();
		String keyString = resourceId + "-" + mScaleX + "-" + mScaleY + "-"
				+ mAngle;
		// The key must match makeKeyString; a cached bitmap that was recycled is treated as
		// absent, reloaded and put back under the same key.
		mBitmap = AnimationUtil.mBitmapCacheMap.get(keyString);
		if (mBitmap != null && !mBitmap.isRecycled()) {

		} else {
			if (useResourceBitmap) {
				mBitmap = getBitmap(mContext, resourceId);
			} else {
				mBitmap = ActorUtil.getBitmap(mContext, this, resourceId);
			}
			AnimationUtil.mBitmapCacheMap.put(keyString, mBitmap);
		}
	}

	/**
	 * 
	 * get Bitmap memory
	 * */
	public Bitmap getBitmap(int resourceId) {
		// May return null or a recycled bitmap; isExistBitmap filters both cases.
		String keyString = makeKeyString(resourceId);
		Bitmap bitmap = AnimationUtil.mBitmapCacheMap.get(keyString);
		return bitmap;
	}

	/**
	 * Assumes a fixed 30 ms frame: speed 100 gives 100 × 30 / 1000 = 3.0 pixels per frame.
	 */
	protected float getMoveDistance() {
		long time = 30;
		mTime = time;
		mDistance = mSpeed * mTime / 1000.0f;
		return mDistance;
	}

	/**
	 * set key for HashMap
	 * */
	public String makeKeyString(int resourceId) {
		// E.g. resource 7 at scale 1.5 by 1.5 and angle 0 gives "7-1.5-1.5-0"; because the angle
		// is in the key, changing it after loading leads to a different cache entry.
		String keyString = resourceId + "-" + mScaleX + "-" + mScaleY + "-"
				+ mAngle;
		return keyString;
	}

	@Override
	public Bitmap getBitmap() {
		if (mBitmap == null || mBitmap.isRecycled())
			getDefaultBitmap();
		return mBitmap;
	}

	public abstract void drawBitmap(Canvas canvas);
}
