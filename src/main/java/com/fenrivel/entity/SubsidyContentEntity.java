/*
 * Subsidy text for a province and for a city, as paired strings.
 */
package com.fenrivel.entity;

public class SubsidyContentEntity {
	public String province;
	public String province_content;
	public String city;
	public String city_content;
}
