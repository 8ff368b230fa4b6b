/*
 * Serializable station row listed after all stations are selected on the map: id, name, capacity,
 * coordinates, description, counts, distance, site and owner flag.
 */
package com.fenrivel.entity;

import java.io.Serializable;

public class SubstMapSubstEntity implements Serializable {
    /**
     * 全选电站后的电站列表
     */
    private static final long serialVersionUID = -8871790745697874347L;

    public int substid;/// 电站标识

    public String substname;/// 电站名称

    /**
     * An int here, so a fractional capacity cannot be held.
     */
    public int capacity;/// 装机容量

    public double longitude;  /// 经度

    public double dimension;///纬度

    public String describe_;/// 电站介绍


    public int pubflag;///电站注册标识

    public int viewcount;///浏览次数

    public int commendcount;///电站点赞次数

    public double distance;

    public String site;

    public boolean ownerFlag;       // 是否拥有者对电站
}
