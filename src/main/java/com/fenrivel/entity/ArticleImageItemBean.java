/*
 * Serializable record of one image attached to an article, with its article and image ids, sort
 * order, dates and URL.
 */
package com.fenrivel.entity;

import java.io.Serializable;

/**
 * 资讯图片条目表
 */
public class ArticleImageItemBean implements Serializable {
	private static final long serialVersionUID = 7534703342423906411L;
	public int articleid;
	public int imageid;
	public String name;/// 资讯标题
	public int orders;// 排序号
	public String create_date;/// 创建时间
	public String modify_date;/// 修改时间
	public String imageurl;/// 图片地址
}
