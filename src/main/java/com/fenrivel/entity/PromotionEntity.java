package com.fenrivel.entity;

import java.io.Serializable;

public class PromotionEntity implements Serializable {
	private static final long serialVersionUID = 4763758381501188491L;
	/**促销活动情况实体类*/
	public int promotionid;// 活动标识
	public String title;/// 活动名称
	public Byte type;/// 活动类型
	public String score;/// 评价分数
	public String introduction;/// 活动简介
	public String summary;/// 活动摘要
	public String linkurl;/// 活动链接
	public int viewcount;/// 浏览次数
	public int commendcount;/// 点赞次数
	public String begin_date;/// 开始时间
	public String end_date;/// 结束时间
	public String create_date;/// 创建时间
	public String modify_date;/// 修改时间
	/**
	 * Money, discount and score fields are strings and need parsing before any calculation.
	 */
	public String discount;// 折扣
	public boolean coupon_useflag; /// 是否可以打（优惠券）折
	public boolean free_shippingflag;/// 是否包邮
	/**
	 * The numbered add, cut and limit fields form three tiers; tier n uses the fields ending in n.
	 */
	public String addmoney1;/// 第一级加价
	public String addmoney2;/// 第二级加价
	public String addmoney3;/// 第三级加价
	public String cutmoney1; /// 第一级减价
	public String limitmoney1; /// 第一级限价
	public String cutmoney2; /// 第二级减价
	public String limitmoney2; /// 第二级限价
	public String cutmoney3; /// 第三级减价
	public String limitmoney3; /// 第三级限价
	public String imageurl;/// 图片
	public String signupcount;
}
