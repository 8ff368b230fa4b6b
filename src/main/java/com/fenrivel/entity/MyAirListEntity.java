/*
 * Collector id, air device id and verify state, each starting at -1.
 */
package com.fenrivel.entity;

public class MyAirListEntity {
	public int collectorid=-1;//采集器编号
	public int airid=-1;//空气能设备标识
	public byte verifyid=-1;//0是审核失败，1是等待审核，2是审核通过
}
