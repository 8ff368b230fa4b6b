/*
 * One day's energy for a station, with date and value both as text.
 */
package com.fenrivel.entity;

public class SubstDetailsEnergyEntity {
	public String ymd;//年月日（格式xxxx-xx-xx）
	public String energy;//发电量（单位瓦）
}
