package com.fenrivel.entity;

import java.io.Serializable;
import java.util.List;

/**实体类*/
public class NewsEntity implements Serializable{
	private static final long serialVersionUID = 4763758381501188411L;
	public Long articleid;// 资讯标识
	public String title;/// 标题
	public String author;/// 作者
	public String summary;/// 摘要
	public String linkurl;/// 资讯链接
	public int commentcount;/// 评论次数
	public String  create_date;/// 创建时间
	public int viewcount; /// 浏览次数
	public byte articletype;/// 文章类型 （0：普通资讯,1：轮播图片 ）
	public String imageurl;/// 图片
	/**
	 * May be null; its elements must stay Serializable for this entity to serialize.
	 */
	public List<ArticleImageItemBean> images;// 资讯图片列表
}
