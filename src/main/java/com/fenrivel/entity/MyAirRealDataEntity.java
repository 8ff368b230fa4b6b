package com.fenrivel.entity;

public class MyAirRealDataEntity {
	public String runstatus="";//运行状态
	public int start_state=0;//开机状态（0为关机或1为开机）
	public int mode=0;//模式（0为智能模式或1快速模式）
	/**
	 * Temperatures start at fixed non-zero values rather than 0, so unset data still reads as
	 * those numbers.
	 */
	public double temp=25;//用户设定温度 
	public double icetemp=12;//备用储水器温度
	public double hottemp=40;//热气箱温度
	public double backwatertemp=10.0;//回水温度
	public double hotwatertemp=0.0;//热水温度
	public double  consumeenergy=0.0;//实时能耗
	public String  lastupdatetime="";//更新时间
	public int  timer=0;//定时信息：0表示没有开关定时，大于0表示有开关定时 
}
