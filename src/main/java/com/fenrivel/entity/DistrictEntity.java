package com.fenrivel.entity;

/**
 * 区域实体类
 */

public class DistrictEntity {
	/**
	 * The id is a string, so compare it with equals, not ==.
	 */
	public String id;/** 区域id*/
	public String name;/** 区域名称*/
}
