/*
 * Plain state holder shared by every actor: bitmap, paint, position, scale, angle, rotation,
 * moving direction, speed and a timestamp that Scene writes through actorTime.
 */
package com.fenrivel.weather.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

public class ActorInfo {
	protected int actorType;
	protected Context mContext;
	protected Bitmap mBitmap;
	protected Paint mPaint;
	/**
	 * Part of Actor's bitmap cache key, unlike rotation.
	 */
	protected int mAngle = 0;
	protected int rotation = 0;
	/**
	 * Moving direction in degrees, read by RainDrop and RotateStar.
	 */
	protected int mDirection = 0;
	protected float mX;
	protected float mY;
	protected float mScaleX = 0;
	protected float mScaleY = 0;
	protected int mSpeed;
	/**
	 * Set for all actors by Scene.setActorTime; Scene.resetActor writes 0.
	 */
	protected long actorTime = 0;

	public void setXY(float elementX, float elementY) {
		mX = elementX;
		mY = elementY;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void setDirection(int direction) {
		this.mDirection = direction;
	}

	/**
	 * Writes the same field as setRotation.
	 */
	public void setDegrees(int degrees) {
		this.rotation = degrees;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setSpeed(int speed) {
		this.mSpeed = speed;
	}

	public void setAngle(int angle) {
		this.mAngle = angle;
	}

	public int getAnagle() {
		return this.mAngle;
	}

	public float getScaleX() {
		return mScaleX;
	}

	public float getScaleY() {
		return mScaleY;
	}
}
