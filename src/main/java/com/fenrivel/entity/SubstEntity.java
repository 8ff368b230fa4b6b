package com.fenrivel.entity;

public class SubstEntity {
	public int substId ;/// 电站标识
	public float capacity ;/// 装机容量
	public String substName ;/// 电站名称
	/**
	 * Coordinates are boxed Double and may be null; capacity is a primitive float.
	 */
	public Double longitude ;  /// 经度
	public Double dimension ;///纬度
}
