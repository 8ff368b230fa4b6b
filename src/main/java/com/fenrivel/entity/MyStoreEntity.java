package com.fenrivel.entity;

import java.io.Serializable;

/**
 * 本地收藏实体类
 */
public class MyStoreEntity implements Serializable{
	private static final long serialVersionUID = 739377495639022309L;
	public int id;//编号
	public int userid;/// 用户标识
	public int storeid;/// 收藏内容标识
	/**
	 * Stored as a byte; only the values 0 and 1 are described for it.
	 */
	public byte type;/// 收藏类型   0:电站收藏 1:资讯收藏
	public String storename;//收藏名称
	public String create_date;/// 创建时间
	public String imageurl;
}
