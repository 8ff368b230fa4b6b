package com.fenrivel.entity;

/**
 * One entry of an order's status log.
 */
public class MyOrderStatusEntity {
	public String status;//状态
	public String describe;//描述
	public String date;//日期
	public String time;//时间
	public String opername;//操作人

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getOpername() {
		return opername;
	}

	public void setOpername(String opername) {
		this.opername = opername;
	}
}
