/*
 * Serializable delivery address kept for a user.
 */
package com.fenrivel.entity;

import java.io.Serializable;

public class GiftUserAddressEntity implements Serializable{
	private static final long serialVersionUID = -8060752061365119249L;
	public String addressid="";  // 地址编号
	public String username="";    //用户名
	public String area="";  //地址区域
	public String address="";    //地址
	public String mobile="";    //电话
	
	/**
	 * Joins area and address with no separator between them; a field set to null shows up as the
	 * text null.
	 */
	public String getAddress(){
		return area+address;
	}
	
}
