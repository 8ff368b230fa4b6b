/*
 * Gift category id and name, both starting as empty strings.
 */
package com.fenrivel.entity;

public class GiftCategoryEntity {  
	public String categoryid="";/** 礼品分类标识*/
	public String name="";/**分类名称*/	
}
