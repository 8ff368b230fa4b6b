package com.fenrivel.entity;

/**
 * Shorter list form of a promotion, using the same field names as PromotionEntity.
 */
public class PromotionListEntity {
	public int promotionid;//促销活动标识
	public String title;/// 活动名称
	public int viewcount;/// 浏览次数
	public int commendcount;/// 点赞次数
	public String summary;/// 活动摘要
	public String begin_date;/// 开始时间
	public String end_date;/// 结束时间
	public String imageurl;/// 图片
	
}
