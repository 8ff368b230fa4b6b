package com.fenrivel.entity;

import java.io.Serializable;

/**
 * Map marker data: position, status bytes and the ownership flag, with no name or capacity.
 */
public class SubstMapEntity implements Serializable {
    /**
     * station data for show on map
     */
    private static final long serialVersionUID = -8871790745697874347L;

    public int substid;/// 电站标识

    public double longitude;  /// 经度

    public double dimension;///纬度

    public byte   status;       // 电站状态

    public boolean ownerFlag;       // 是否拥有者对电站

    public byte   state;       // 电站 and (owner and station) 编辑状态

}
