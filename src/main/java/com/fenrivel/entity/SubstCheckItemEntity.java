/*
 * Id and name of one station check item, both as strings.
 */
package com.fenrivel.entity;

public class SubstCheckItemEntity {
	public String taskId;//检查项编号
	public String taskName;//检查项名称	
}
