package com.fenrivel.entity;

/**
 * 测点: name and unit of a device measuring point.
 */
public class MeasureEntity {
	public String name;
	public String unit;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
