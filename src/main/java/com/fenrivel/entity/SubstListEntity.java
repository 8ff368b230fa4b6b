package com.fenrivel.entity;

import java.io.Serializable;

/**
 * 电站列表实体类
 */
public class SubstListEntity implements Serializable {
	private static final long serialVersionUID = -8871790745697874347L;
	
	public int substid;/// 电站标识
	public String substname;/// 电站名称
	public double capacity;/// 装机容量
	public double longitude;  /// 经度
	public double dimension;///纬度
	public String describe_;/// 电站介绍
	/**
	 * builddate is an int here, while other station entities keep dates as strings.
	 */
	public int builddate;  ///建站时间
	public int pubflag;///电站注册标识
	public int viewcount;///浏览次数
	public int commendcount;///电站点赞次数
	public double distance;
}
