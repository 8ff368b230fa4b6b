package com.fenrivel.entity;

import java.io.Serializable;

/**实体类*/
public class PolicyEntity implements Serializable{
	private static final long serialVersionUID = 4688456128355867312L;

	public Long articleid;// 资讯标识
	public String  title;/// 标题
	/**
	 * A boxed Byte, so it may be null, unlike the primitive byte in NewsEntity.
	 */
	public Byte    articletype;  // 文章类型
	public String  author;/// 作者
	public String  linkurl;/// 资讯链接
	public String  imageurl;        // 图片
	public String  create_date;/// 创建时间
	public int     viewcount; /// 浏览次数
}
