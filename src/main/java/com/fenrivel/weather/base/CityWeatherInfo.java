package com.fenrivel.weather.base;

/**
 * Current weather of the selected city: sunrise and sunset in milliseconds and the condition
 * code with its text.
 */
public class CityWeatherInfo {
	private long sunRise;
	private long sunSet;
	private int weatherId;
	private String weatherName;

	public long getSunRise() {
		return sunRise;
	}
	public void setSunRise(long sunRise) {
		this.sunRise = sunRise;
	}
	public long getSunSet() {
		return sunSet;
	}
	public void setSunSet(long sunSet) {
		this.sunSet = sunSet;
	}
	public int getWeatherId() {
		return weatherId;
	}
	public void setWeatherId(int weatherId) {
		this.weatherId = weatherId;
	}
	public String getWeatherName() {
		return weatherName;
	}
	public void setWeatherName(String weatherName) {
		this.weatherName = weatherName;
	}
}
