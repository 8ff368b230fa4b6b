/*
 * Serializable order row; two getters put display labels in front of raw fields.
 */
package com.fenrivel.entity;

import java.io.Serializable;

public class OrderListEntity implements Serializable {
	private static final long serialVersionUID = 1630129270953425279L;
	public String orderid;//订单编号
	public String serialcode;/// 订单流水号
	public String create_date;/// 创建时间
	public String status;/// 订单状态
	public int statusid; /// 订单状态标识
	
	/**
	 * The label is always prepended, so a null serialcode shows as the label plus null.
	 */
	public String getSerialcode() {
		return "订单编号："+serialcode;
	}
	
	public String getDate(){
		return "订单日期："+create_date;
	}
}
