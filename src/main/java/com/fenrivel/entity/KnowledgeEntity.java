/*
 * Serializable knowledge article entry: id, title, author, link, image, view count and creation
 * time as text.
 */
package com.fenrivel.entity;

import java.io.Serializable;

public class KnowledgeEntity implements Serializable{
	/**
	 * 知识情实体类
	 */
	private static final long serialVersionUID = 4688456128355867312L;
	/**
	 * A boxed Long, so it may be null, unlike the primitive viewcount.
	 */
	public Long            knowledgeid;       // 知识标识
	public String          title;             // 标题
	public String          author;            // 作者
	public String          linkurl;           // 资讯链接
	public String          imageurl;         // 图片
	public int             viewcount;        // 浏览次数
	public String          create_date;      // 创建时间
}
