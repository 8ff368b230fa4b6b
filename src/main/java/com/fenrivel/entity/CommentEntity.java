package com.fenrivel.entity;

public class CommentEntity {
	/**
	 * Ids are boxed Long and may be null, so check before unboxing.
	 */
	public Long commentid;//评论标识
	public Long articleid;//资讯标识
	public String content;//评论内容
	public String comment_date;
	public String  praise;//点赞数
	public String username;
	public String nickname;//用户昵称
	public String  area;
	public String  imageurl;//用户头像
}
