/*
 * Order detail holding a consignee and a list of status entries.
 */
package com.fenrivel.entity;

import java.util.List;

public class MyOrderDetailsEntity {
	private String consignee;//收货人
	private List<MyOrderStatusEntity> orderlogdetai;	
	
	/**
	 * Puts a fixed label before the stored name; an unset consignee gives the label followed by
	 * null.
	 */
	public String getConsignee() {
		return "收货人："+consignee;
	}
	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}
	public List<MyOrderStatusEntity> getMyorderstatuslist() {
		return orderlogdetai;
	}
	public void setMyorderstatuslist(List<MyOrderStatusEntity> orderlogdetai) {
		this.orderlogdetai = orderlogdetai;
	}
	
	
}
