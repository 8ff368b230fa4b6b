/*
 * Station id and name pair held in public fields, with no accessors.
 */
package com.fenrivel.entity;

public class SubstLocationEntity {
	public int substid;/** 电站标识*/
	public String substname;/** 电站名称*/
}
