/*
 * Fields and accessors only; nothing is checked or derived. Every field starts at the Java default
 * (0, 0f, false, null) until its setter is called. How the values are read from the file and used
 * lies outside this class.
 */
package com.fenrivel.weather.util;

import java.util.ArrayList;

/**
 * Plain holder for one <actor> entry of a scene file: its attributes and the drawable names
 * of its <name> children, in order.
 */
public class XMLActorData {
	/**
	 * The common_ fields are set and returned unchanged; their ranges and units come from the
	 * scene file.
	 */
	private int common_layer;
	private float common_rotatePosX;
	private float common_rotatePosY;
	private float common_scale;
	private int common_speed;
	private String common_type;
	/**
	 * Stored as given; negative or zero values are not rejected here.
	 */
	private int count;
	private float startX;
	private float startY;
	private float endX;
	private float endY;
	private int interval;
	private int angle;
	/**
	 * The boolean flags default to false when no setter is called.
	 */
	private boolean need_wait;
	/**
	 * scaleX and scaleY are write-only here: they have setters but no getters.
	 */
	private float scaleX;
	private float scaleY;
	private boolean need_district;
	private boolean need_scale;
	private float scale_ratio;
	
	/**
	 * Null until setActor_nameArray is called; the list keeps the file's order of names.
	 */
	private ArrayList<String> actor_nameArray;
	
	public int getCommon_layer() {
		return common_layer;
	}
	public void setCommon_layer(int common_layer) {
		this.common_layer = common_layer;
	}
	public float getCommon_rotatePosX() {
		return common_rotatePosX;
	}
	public void setCommon_rotatePosX(float common_rotatePosX) {
		this.common_rotatePosX = common_rotatePosX;
	}
	public float getCommon_rotatePosY() {
		return common_rotatePosY;
	}
	public void setCommon_rotatePosY(float common_rotatePosY) {
		this.common_rotatePosY = common_rotatePosY;
	}
	public float getCommon_scale() {
		return common_scale;
	}
	public void setCommon_scale(float common_scale) {
		this.common_scale = common_scale;
	}
	public int getCommon_speed() {
		return common_speed;
	}
	public void setCommon_speed(int common_speed) {
		this.common_speed = common_speed;
	}
	public String getCommon_type() {
		return common_type;
	}
	public void setCommon_type(String common_type) {
		this.common_type = common_type;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public float getStartX() {
		return startX;
	}
	public void setStartX(float startX) {
		this.startX = startX;
	}
	public float getStartY() {
		return startY;
	}
	public void setStartY(float startY) {
		this.startY = startY;
	}
	public float getEndX() {
		return endX;
	}
	public void setEndX(float endX) {
		this.endX = endX;
	}
	public float getEndY() {
		return endY;
	}
	public void setEndY(float endY) {
		this.endY = endY;
	}
	public int getInterval() {
		return interval;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	public int getAngle() {
		return angle;
	}
	public void setAngle(int angle) {
		this.angle = angle;
	}
	public boolean isNeed_wait() {
		return need_wait;
	}
	public void setNeed_wait(boolean need_wait) {
		this.need_wait = need_wait;
	}
	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}
	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}
	public boolean isNeed_district() {
		return need_district;
	}
	public void setNeed_district(boolean need_district) {
		this.need_district = need_district;
	}
	public boolean isNeed_scale() {
		return need_scale;
	}
	public void setNeed_scale(boolean need_scale) {
		this.need_scale = need_scale;
	}
	public float getScale_ratio() {
		return scale_ratio;
	}
	public void setScale_ratio(float scale_ratio) {
		this.scale_ratio = scale_ratio;
	}
	
	/**
	 * Returns the stored list itself, so a caller that changes it changes this object too.
	 */
	public ArrayList<String> getActor_nameArray() {
		return actor_nameArray;
	}
	/**
	 * Keeps the caller's list without copying it, so later edits to that list show through here.
	 */
	public void setActor_nameArray(ArrayList<String> actor_nameArray) {
		this.actor_nameArray = actor_nameArray;
	}
}
