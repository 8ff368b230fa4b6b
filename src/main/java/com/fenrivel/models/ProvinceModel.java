/*
 * Holds a province name and the list of its CityModel entries. Both stay null until set, and the
 * list is stored as passed.
 */
package com.fenrivel.models;

import java.util.List;

/**
 * 省份，及其下属城市列表（assets/province_data.xml 的 province 节点）
 */
public class ProvinceModel {
	private String name;
	private List<CityModel> cityList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CityModel> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityModel> cityList) {
		this.cityList = cityList;
	}
}
