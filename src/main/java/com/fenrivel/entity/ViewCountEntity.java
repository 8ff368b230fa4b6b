/*
 * Serializable tally of views, recommendations and comments, each held as an int.
 */
package com.fenrivel.entity;

import java.io.Serializable;

public class ViewCountEntity implements Serializable {
	private static final long serialVersionUID = -6687838039206644142L;
	public int viewcount;//浏览量
	public int commendcount;//点赞
	public int commentcount;//评论
}
