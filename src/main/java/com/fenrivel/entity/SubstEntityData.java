package com.fenrivel.entity;

/**
 * Station row of the selection lists: SubstEntity's id, name, capacity and coordinates plus the
 * list details.
 */
public class SubstEntityData extends SubstEntity {
	public String describe;/// 电站介绍
	public long builddate;///建站时间(秒)
	public int state;/// 电站状态
	public double dayEnergy;///今日电量
	public int viewcount;///浏览次数
	public int commendcount;///点赞次数

	public int getSubstId() {
		return substId;
	}

	public String getSubstName() {
		return substName;
	}

	public float getCapacity() {
		return capacity;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Double getDimension() {
		return dimension;
	}

	public long getBuilddate() {
		return builddate;
	}
}
