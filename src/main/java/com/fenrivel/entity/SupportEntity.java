/*
 * Serializable support record holding title, content, type, response, creation date and the user
 * id, which is a nullable Integer.
 */
package com.fenrivel.entity;

import java.io.Serializable;

public class SupportEntity implements Serializable{

	private static final long serialVersionUID = -8871790745697874347L;
	public int id;
	public String title;
	public String content;
	public Byte type;
	public String response;
	public String create_date;
	public Integer userid;//客户标识
}
