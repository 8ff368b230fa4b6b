/*
 * Serializable base gift record: id, name, image and points, defaulting to empty strings and zero.
 */
package com.fenrivel.entity;

import java.io.Serializable;

public class GiftEntity implements Serializable{
	private static final long serialVersionUID = -5247632653931601830L;
	public String giftid="";/// 礼品编号
	public String gift_name="";   /// 礼品名称
	public String gift_image="";    /// 礼品图片
	public int gift_points=0; /// 积分
}
