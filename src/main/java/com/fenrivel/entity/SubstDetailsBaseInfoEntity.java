package com.fenrivel.entity;

public class SubstDetailsBaseInfoEntity {
	public String substname;//电站名称
	/**
	 * All figures, including counts and capacity, are held as strings.
	 */
	public String  capacity;//装机容量
	public String  viewcount;//浏览次数
	public String commendcount;//点赞次数
	public String commentcount;//评论次数
	public String  builddate;//安装日期
	public String totalenergy;//总装机容量
	public String site;//具体位置
	
}
