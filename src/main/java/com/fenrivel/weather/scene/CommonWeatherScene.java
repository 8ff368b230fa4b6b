/*
 * Concrete scene that turns each XML actor entry of a known type into actors, chosen by the
 * entry's type string, mostly placed relative to a screen anchor or at random, and filed under the
 * entry's layer. Static scenes build the same actors; individual types such as rain, snow and
 * sunshine read the scene's animation flag instead. Drawing follows the base ascending layer
 * order, except that for "shower" weather every layer above the lowest is thinned over a repeating
 * cycle timed by AnimationUtil's start and current times.
 */
package com.fenrivel.weather.scene;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fenrivel.weather.actor.CloudyActor;
import com.fenrivel.weather.actor.Firefly;
import com.fenrivel.weather.actor.Moon;
import com.fenrivel.weather.actor.RainDrop;
import com.fenrivel.weather.actor.RotateStar;
import com.fenrivel.weather.actor.ShootingStar;
import com.fenrivel.weather.actor.SnowFall;
import com.fenrivel.weather.actor.Sunshine;
import com.fenrivel.weather.base.Actor;
import com.fenrivel.weather.base.Scene;
import com.fenrivel.weather.util.AnimationUtil;
import com.fenrivel.weather.util.UiUtil;
import com.fenrivel.weather.util.XMLActorData;
import com.fenrivel.weather.util.XMLSceneData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CommonWeatherScene extends Scene {

	private Paint mPaint;
	/**
	 * Shower cycle: 10 s of thinning, 10 s with nothing drawn above the lowest layer, then 5 s of
	 * refilling before the cycle restarts.
	 */
	long mInterval_Shower_Slow = 10 * 1000;
	long mInterval_Shower_Stop = 10 * 1000;
	long mInterval_Shower_Fast = 5 * 1000;
	/**
	 * Fraction of each upper layer's actors drawn during a shower, kept between 0 and 1.
	 */
	float mFrequencyRate = 1.0f;

	public CommonWeatherScene(Context context, boolean animationFlag,
			int scenetype, XMLSceneData xmlSceneData) {
		super(context, animationFlag, scenetype, xmlSceneData);
		init();
	}

	private void converToActor(Actor actor, XMLActorData xmlActorData,
			float[] arrayOfFloat) {
		// Centers the bitmap on the anchor with integer halving, e.g. anchor (540, 300) and a
		// 100x60 bitmap give (490, 270).
		int layer = xmlActorData.getCommon_layer();
		int speed = xmlActorData.getCommon_speed();
		float centerX = arrayOfFloat[0] - actor.getBitmap().getWidth() / 2;
		float centerY = arrayOfFloat[1] - actor.getBitmap().getHeight() / 2;
		actor.setXY(centerX, centerY);
		actor.setSpeed(speed);
		this.addLayerActorMap(layer, actor);
	}

	private void converToActorByXMLActorData(XMLActorData xmlActorData, int i) {
		String type = xmlActorData.getCommon_type();
		float scale = xmlActorData.getCommon_scale();
		// Density scaling, e.g. an XML scale of 0.5 on a density of 3.0 gives 1.5.
		scale = mDensity * scale;
		float screenPosX = xmlActorData.getCommon_rotatePosX();
		float screenPosY = xmlActorData.getCommon_rotatePosY();
		int speed = xmlActorData.getCommon_speed();
		int layer = xmlActorData.getCommon_layer();
		Actor actor = null;
		float[] arrayOfFloat = null;
		float aspectRatio = UiUtil.getAspect_ratio(mContext);
		// Index 0 of the returned anchor is used as x and index 1 as y.
		arrayOfFloat = AnimationUtil.getarrayOfFloat(mContext, mBgResId,
				screenPosX, screenPosY);
		if (AnimationUtil.AnimationType.cloudActor.name().equals(type)) {
			// Clouds are further scaled by the screen aspect ratio.
			actor = new CloudyActor(mContext, 0, aspectRatio * scale,
					xmlActorData);
			if (xmlActorData.isNeed_district()) {
				((CloudyActor) actor).setNeed_scale(xmlActorData
						.isNeed_scale());
				((CloudyActor) actor).setScale_ratio(xmlActorData
						.getScale_ratio());
				float centerX = 0;
				float centerY = 0;
				boolean isNeed_wait = xmlActorData.isNeed_wait();
				// An anchor on the bottom edge places the cloud's bottom on it; any other anchor
				// places its top there, with x centered either way.
				if (arrayOfFloat[1] == mScreenHeight) {
					centerX = arrayOfFloat[0] - actor.getBitmap().getWidth()
							/ 2;
					centerY = arrayOfFloat[1] - actor.getBitmap().getHeight();
				} else {
					centerX = arrayOfFloat[0] - actor.getBitmap().getWidth()
							/ 2;
					centerY = arrayOfFloat[1];
				}
				actor.setXY(centerX, centerY);
				((CloudyActor) actor).setNeed_wait(isNeed_wait);
				actor.setSpeed(speed);
				this.addLayerActorMap(layer, actor);
			} else {
				((CloudyActor) actor).setNeed_scale(xmlActorData
						.isNeed_scale());
				((CloudyActor) actor).setScale_ratio(xmlActorData
						.getScale_ratio());
				converToActor(actor, xmlActorData, arrayOfFloat);
			}
		} else if (AnimationUtil.AnimationType.rainDrop.name().equals(type)) {
			boolean isNeed_district = xmlActorData.isNeed_district();
			boolean isNeed_wait = xmlActorData.isNeed_wait();

			// Rain only scales horizontally when the entry asks for district or wait; otherwise
			// the x scale stays 1.
			float scaleX = (isNeed_district || isNeed_wait) ? scale : 1;
			Context context = mContext;
			for (int rainDropCount = 0; rainDropCount < xmlActorData.getCount(); rainDropCount++) {
				int angle = xmlActorData.getAngle();
				actor = new RainDrop(context, 0, scaleX, scale, angle,
						xmlActorData);
				// Negative bitmap sizes widen the range passed to getRandomIndexPosition by one
				// drop beyond each screen edge, e.g. x between -w and screen width + w.
				int centerX = -actor.getBitmap().getWidth();
				int centerY = -actor.getBitmap().getHeight();
				HashMap<String, Integer> screenMap = AnimationUtil
						.getRandomIndexPosition(centerX, mScreenWidth
								- centerX, centerY,
								mScreenHeight - centerY);
				actor.setXY(screenMap.get("x"), screenMap.get("y"));
				((RainDrop) actor).setDirection(angle);
				// Direction keeps the XML angle while rotation uses its complement, e.g. 80
				// becomes 10.
				angle = 90 - angle;
				((RainDrop) actor).setRotation(angle);
				((RainDrop) actor).setSpeed(speed);
				if (!mAnimationFlag) {
					((RainDrop) actor).setAnimationFlag(true);
				}
				this.addLayerActorMap(layer, actor);
			}
		} else if (AnimationUtil.AnimationType.sunshine.name().equals(type)) {
			actor = new Sunshine(mContext, 0, scale, xmlActorData);
			((Sunshine) actor).setRotateXY(arrayOfFloat[0], arrayOfFloat[1]);
			((Sunshine) actor).setAnimationFlag(mAnimationFlag);
			converToActor(actor, xmlActorData, arrayOfFloat);
		} else if (AnimationUtil.AnimationType.rotateStar.name().equals(type)) {
			boolean isNeed_wait = xmlActorData.isNeed_wait();
			if (isNeed_wait) {
				boolean isNeed_scale = xmlActorData.isNeed_scale();
				// Adds AnimationUtil.random(20) × 100 ms to the XML interval, e.g. a draw of 7
				// adds 700 ms, so stars need not share one period.
				long interval = xmlActorData.getInterval()
						+ AnimationUtil.random(20) * 100;
				actor = new RotateStar(mContext, 0, scale, xmlActorData);
				((RotateStar) actor).setInterval(interval);
				((RotateStar) actor).setNeed_scale(isNeed_scale);
				converToActor(actor, xmlActorData, arrayOfFloat);
			} else {
				// The shared position pools are emptied before each batch of randomly placed
				// stars.
				if (AnimationUtil.yPositionPool != null
						&& AnimationUtil.xPositionPool != null) {
					AnimationUtil.yPositionPool.clear();
					AnimationUtil.xPositionPool.clear();
				}
				for (int j = 0; j < xmlActorData.getCount(); j++) {
					// Odd-indexed stars scale and even ones do not, e.g. with count 4 stars 1 and
					// 3 scale.
					boolean isNeed_scale = ((j % 2) == 0) ? false : true;
					long interval = xmlActorData.getInterval()
							+ AnimationUtil.random(20) * 100;
					actor = new RotateStar(mContext, 0, scale, xmlActorData);
					HashMap<String, Integer> randomScreenPositionMap = AnimationUtil
							.getRandomScreenPosition(mContext,
									xmlActorData.getStartX(),
									xmlActorData.getEndX(),
									xmlActorData.getStartY(),
									xmlActorData.getEndY());
					actor.setXY(randomScreenPositionMap.get("x"),
							randomScreenPositionMap.get("y"));
					actor.setSpeed(speed);
					((RotateStar) actor).setScale_ratio(xmlActorData
							.getScale_ratio());
					((RotateStar) actor).setNeed_scale(isNeed_scale);
					((RotateStar) actor).setInterval(interval);
					this.addLayerActorMap(layer, actor);
				}
			}
		} else if (AnimationUtil.AnimationType.moon.name().equals(type)) {
			actor = new Moon(mContext, 0, scale, xmlActorData);
			converToActor(actor, xmlActorData, arrayOfFloat);
		} else if (AnimationUtil.AnimationType.firefly.name().equals(type)) {
			// Fireflies are not positioned here and skip converToActor; they get the background id
			// instead.
			actor = new Firefly(mContext, 0, scale, xmlActorData);
			((Firefly) actor).setBgResourceId(mBgResId);
			((Firefly) actor).setInterval(xmlActorData.getInterval());
			((Firefly) actor).setNeed_district(xmlActorData.isNeed_district());
			((Firefly) actor).setNeed_scale(false);
			((Firefly) actor).setBaseValue(500.0f);
			this.addLayerActorMap(layer, actor);
		} else if (AnimationUtil.AnimationType.shootingStar.name().equals(type)) {
			for (int j = 0; j < xmlActorData.getCount(); j++) {
				// Every second shooting star, starting at index 1, begins in the waiting state.
				boolean isNeed_wait = ((j % 2) == 0) ? false : true;
				// Built with x scale 1, so only the height follows the density-scaled scale.
				actor = new ShootingStar(mContext, 0, 1, scale,
						xmlActorData.getAngle(), xmlActorData);
				float centerX = (mScreenHeight / 2)
						+ AnimationUtil.random(mScreenHeight / 2
								+ actor.getBitmap().getWidth() / 2);
				float centerY = -(AnimationUtil
						.random(mScreenWidth / 10) + actor.getBitmap()
						.getHeight());
				actor.setXY(centerX, centerY);
				// The angle is replaced after the bitmap was loaded under the XML angle, e.g. 30
				// becomes 150, so later cache lookups use the new key.
				actor.setAngle(180 - xmlActorData.getAngle());
				((ShootingStar) actor).setInterval(xmlActorData.getInterval());
				actor.setSpeed(speed);
				((ShootingStar) actor).setWaiting(isNeed_wait);
				this.addLayerActorMap(layer, actor);
			}
		} else if (AnimationUtil.AnimationType.snowFall.name().equals(type)) {
			for (int j = 0; j < xmlActorData.getCount(); j++) {
				actor = new SnowFall(mContext, 0, scale, xmlActorData);
				float floatRandomX = AnimationUtil.getRandomX(mContext);
				float floatRandomY = AnimationUtil.getRandomY(mContext);
				actor.setXY(floatRandomX, floatRandomY);
				((SnowFall) actor).setRotation(AnimationUtil
						.getRandomAnimationIndex(mContext));
				actor.setSpeed(speed);
				if (!mAnimationFlag) {
					((SnowFall) actor).setAnimationFlag(true);
				}
				this.addLayerActorMap(layer, actor);
			}
		}
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextSize(35.0f);
		mPaint.setColor(0xFFFFFFFF);
	}

	@Override
	public void drawCanvas(Canvas canvas) {
		// Unlike the base class, this override still draws the actors when the background is
		// missing.
		if (mLayers == null) {
			Integer[] layerKey = mLayerActorMap.keySet().toArray(
					new Integer[mLayerActorMap.size()]);
			Arrays.sort(layerKey);
			mLayers = new int[layerKey.length];
			for (int i = 0; i < layerKey.length; i++) {
				mLayers[i] = layerKey[i];
			}
		}
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
		if ("shower".equals(mWeather_type)) {
			long startTimeMillis = AnimationUtil.getStartTimeMillis();
			long stageTimeMillis = startTimeMillis + mInterval_Shower_Slow;
			long stopTimeMillis = stageTimeMillis + mInterval_Shower_Stop;
			long endTimeMillis = stopTimeMillis + mInterval_Shower_Fast;
			long currentTimeMillisTemp = AnimationUtil.getCurrentTimeMillis();
			for (int i = 0; i < mLayers.length && mLayers != null; i++) {
				if (i >= mLayers.length)
					break;
				ArrayList<Actor> actorArrayList = mLayerActorMap
						.get(mLayers[i]);
				if (actorArrayList == null)
					continue;
				// The lowest layer is always drawn in full; only the layers above it are thinned.
				if (i == 0) {
					for (int j = 0; j < actorArrayList.size(); j++) {
						actorArrayList.get(j).drawBitmap(canvas);
					}
				} else {
					// The rate changes once per upper layer per frame, so with two upper layers it
					// falls by 0.01 each frame and goes from 1 to 0 in 100 frames.
					if (currentTimeMillisTemp > startTimeMillis && currentTimeMillisTemp <= stageTimeMillis) {
						mFrequencyRate -= 0.005f;
						mFrequencyRate = (mFrequencyRate < 0) ? 0
								: mFrequencyRate;
					} else if (currentTimeMillisTemp > stageTimeMillis && currentTimeMillisTemp <= stopTimeMillis) {
						mFrequencyRate = 0.0f;
					} else if (currentTimeMillisTemp > stopTimeMillis && currentTimeMillisTemp <= endTimeMillis) {
						mFrequencyRate = (float) (mFrequencyRate + 0.005);
						mFrequencyRate = (mFrequencyRate > 1) ? 1
								: mFrequencyRate;
					} else {
						// Any time outside the three windows, including at or before the start,
						// restarts the cycle from now; the rate keeps its last value for this
						// frame.
						AnimationUtil.setStartTimeMillis(System
								.currentTimeMillis());
					}
					// Truncates, e.g. 30 actors at rate 0.5 draw the first 15 and at 0.49 draw 14.
					int wavefrontTempListSize = (int) (actorArrayList.size() * mFrequencyRate);
					for (int j = 0; j < wavefrontTempListSize; j++) {
						actorArrayList.get(j).drawBitmap(canvas);
					}
				}
			}
		} else {
			// draw canvas
			for (int i = 0; mLayers != null && i < mLayers.length; i++) {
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

	@Override
	public void createActors() {
		// Entries are handled in XML order, which is also the order actors join each layer and are
		// drawn within it.
		for (int index = 0; index < mXMLSceneData.getXMLActorDataArray().size(); index++) {
			XMLActorData xmlActorData = (XMLActorData) mXMLSceneData.getXMLActorDataArray()
					.get(index);
			converToActorByXMLActorData(xmlActorData, index);
		}
	}

	@Override
	public void createStaticActors() {
		createActors();
	}
}
