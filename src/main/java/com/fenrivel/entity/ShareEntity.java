/*
 * Serializable share content: text, link, title, image path and URL, target platform and share
 * type.
 */
package com.fenrivel.entity;

import java.io.Serializable;

public class ShareEntity  implements Serializable{
	/**
	 * 分享实体类
	 */
	private static final long serialVersionUID = -7453979299579557391L;
	public String content;
	public String url;
	public String title;
	public String imagepath;
	public String imageurl;
	public String platform;
	public int sharetype;
}
