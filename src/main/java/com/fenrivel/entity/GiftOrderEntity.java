package com.fenrivel.entity;

public class GiftOrderEntity {
	public String username="";//用户名
	public String gift_name="";//礼品名称
	public String gift_image="";//礼品图片
	public int gift_count=0;//礼品数量
	public String area="";
	public String address="";//地址
	public String mobile="";//电话
	public String create_date="";//创建时间
	public int status=0;//订单状态标识
	
	/**
	 * Joins area and address with no separator; with both defaults it returns an empty string.
	 */
	public String getAddress(){
		return area+address;
	}
	
}
