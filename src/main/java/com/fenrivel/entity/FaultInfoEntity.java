/*
 * Public-field pair of a fault's id and its description text.
 */
package com.fenrivel.entity;

public class FaultInfoEntity {
	public String describe_;//描述
	public String id;//编号
}
