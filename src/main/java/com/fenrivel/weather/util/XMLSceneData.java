/*
 * Mutable holder for one weather scene's id, background, blur and type strings, plus a list of
 * XMLActorData; it only stores values and does no parsing itself.
 */
package com.fenrivel.weather.util;

import java.util.ArrayList;

public class XMLSceneData {
	private String weather_id;
	private String weather_bg;
	private String weather_blur;
	private String weather_type;
	
	private ArrayList<XMLActorData> XMLActorDataArray;
	
	public String getWeather_id() {
		return weather_id;
	}
	public void setWeather_id(String weather_id) {
		this.weather_id = weather_id;
	}
	public String getWeather_bg() {
		return weather_bg;
	}
	public void setWeather_bg(String weather_bg) {
		this.weather_bg = weather_bg;
	}
	public String getWeather_blur() {
		return weather_blur;
	}
	public void setWeather_blur(String weather_blur) {
		this.weather_blur = weather_blur;
	}
	public String getWeather_type() {
		return weather_type;
	}
	public void setWeather_type(String weather_type) {
		this.weather_type = weather_type;
	}
	
	/**
	 * Resets the four strings only; the actor list keeps its reference, so a caller that reuses an
	 * instance must replace that list separately.
	 */
	public void clear() {
		weather_id = null;
		weather_bg = null;
		weather_blur = null;
		weather_type = null;
	}
	
	public ArrayList<XMLActorData> getXMLActorDataArray() {
		return XMLActorDataArray;
	}
	public void setXMLActorDataArray(ArrayList<XMLActorData> xMLActorDataArray) {
		XMLActorDataArray = xMLActorDataArray;
	}
}
