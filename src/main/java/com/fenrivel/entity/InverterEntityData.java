package com.fenrivel.entity;

/**
 * 逆变器列表实体类. state: 1、2 停机, 3 等待, 5 故障.
 */
public class InverterEntityData {
	public int substId;/// 电站标识
	public int collectorId;/// 采集器标识
	public int inverterId;/// 逆变器标识
	public String name;/// 逆变器名称
	public int state;/// 运行状态
	public float capacity;/// 装机容量
	public String factory;/// 厂家
}
