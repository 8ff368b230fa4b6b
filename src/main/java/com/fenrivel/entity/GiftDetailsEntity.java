/*
 * Adds money value, stock, unit and link to a GiftEntity.
 */
package com.fenrivel.entity;

import java.io.Serializable;

public class GiftDetailsEntity extends GiftEntity implements Serializable{
	private static final long serialVersionUID = 493467616407511542L;
	public float gift_money =(float) 0.0; /// 积分对应人民货币
	public int gift_stock = 0;   /// 库存
	/**
	 * Has no default, so it starts null.
	 */
	public String unit; /**计量单位*/
	public String gift_url="";
}
