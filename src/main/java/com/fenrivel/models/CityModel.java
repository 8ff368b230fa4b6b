package com.fenrivel.models;

/**
 * 城市（assets/province_data.xml 的 city 节点）。ids 为 "省id;市id"，"全部" 的市id为 -1。
 */
public class CityModel {
	private String name;
	private String ids;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}
}
