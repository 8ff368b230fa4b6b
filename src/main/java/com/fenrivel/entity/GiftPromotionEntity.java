package com.fenrivel.entity;

public class GiftPromotionEntity {
	public int id;//编号
	public int promotionid;/// 兑换码批号
	/**
	 * Count is a string, so parse it before comparing or adding.
	 */
	public String count;// 数量
	public String tags;// 标签
	public String name;/// 描述
	public String create_date;/// 创建时间
	public String modify_date;// 修改时间
	public String imageurl;/// 图片路径（相对路径）
}
