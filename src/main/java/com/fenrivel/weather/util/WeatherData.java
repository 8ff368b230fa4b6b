/*
 * Parses a weather JSON response and folds today's sunrise, sunset and condition into one static
 * CityWeatherInfo, which getCityWeatherInfo hands out, so every successful parse mutates the same
 * shared object. The first entry of the top-level array must report status "ok". The first daily
 * forecast then supplies the sunrise and sunset times and both the day and night condition codes.
 * Which code is stored depends on UiUtil.isDay applied to the newly stored times. The boolean
 * result reports only whether the stored weather id changed.
 */
package com.fenrivel.weather.util;

import android.text.TextUtils;

import com.fenrivel.weather.base.CityWeatherInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherData {
	
	/**
	 * Created once and never replaced, so callers that keep the reference from getCityWeatherInfo
	 * see every later parse through it.
	 */
	private static CityWeatherInfo cityWeatherInfo = new CityWeatherInfo();
	
	public static boolean parse(String jsonResult) {
		try {
			JSONObject json_data = new JSONObject(jsonResult);
			String his = "HeWeather5";
			JSONArray cityWeatherArray = json_data.getJSONArray(his);
			JSONObject weatherCityInfo = cityWeatherArray.getJSONObject(0);
			String hia = "status";
			String stt = weatherCityInfo.getString(hia);
			if (TextUtils.equals(stt, "ok")) {
				String hib = "daily_forecast";
				JSONArray forecastArray = weatherCityInfo.getJSONArray(hib);
				JSONObject dailyForecast = forecastArray.getJSONObject(0);
				//日出日落
				String hine = "astro";
				String sunInfo = dailyForecast.getString(hine);
				JSONObject astro = new JSONObject(sunInfo);
				String hio = "sr";
				String advancetime = astro.getString(hio);
				String hip = "ss";
				String sstime = astro.getString(hip);

				Date now = new Date();
				Date advancedate = new Date();
				Date sstimedate = new Date();
				SimpleDateFormat formatdate = new SimpleDateFormat("HH:mm");
				// Parsing "HH:mm" yields that clock time on 1 January 1970, so the day fields are
				// copied from now; for example "06:12" becomes 06:12 today. The getYear and
				// setYear calls both use the year minus 1900, so they match.
				advancedate = formatdate.parse(advancetime);
				advancedate.setYear(now.getYear());
				advancedate.setMonth(now.getMonth());
				advancedate.setDate(now.getDate());
				sstimedate = formatdate.parse(sstime);
				sstimedate.setYear(now.getYear());
				sstimedate.setMonth(now.getMonth());
				sstimedate.setDate(now.getDate());
				// Both times are stored before the condition fields are read, so a later failure
				// still leaves the new times in place while the method returns false.
				cityWeatherInfo.setSunRise(advancedate.getTime());
				cityWeatherInfo.setSunSet(sstimedate.getTime());
				
				//天气图标更新
				String hil = "cond";
				String weatherInfo = dailyForecast.getString(hil);
				JSONObject condInfo = new JSONObject(weatherInfo);
				String hmt = "code_d";
				// A code that is not numeric after trimming throws here, and the catch returns
				// false with the stored id unchanged.
				int code_d_id = Integer.parseInt(condInfo.getString(hmt).trim());
				String txtd = "txt_d";
				String code_d_name = condInfo.getString(txtd);
				String his18 = "code_n";
				int code_n_id = Integer.parseInt(condInfo.getString(his18).trim());
				String hiw = "txt_n";
				String code_n_name = condInfo.getString(hiw);
				// The comparison is against the id left by the previous parse, so a repeated
				// response with the same code returns false.
				boolean updateFlag = false;
				if(!UiUtil.isDay(cityWeatherInfo.getSunRise(), cityWeatherInfo.getSunSet())) {
					if (code_n_id != cityWeatherInfo.getWeatherId()) {
						updateFlag = true;
					}
					cityWeatherInfo.setWeatherId(code_n_id);
					cityWeatherInfo.setWeatherName(code_n_name.trim());
				} else {
					if (code_d_id != cityWeatherInfo.getWeatherId()) {
						updateFlag = true;
					}
					cityWeatherInfo.setWeatherId(code_d_id);
					cityWeatherInfo.setWeatherName(code_d_name.trim());
				}
				
				return updateFlag;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Missing keys and unparseable values all land here, so callers cannot tell a failure
			// from an unchanged id or a status other than "ok".
			return false;
		}
		return false;
	}

	
	public static CityWeatherInfo getCityWeatherInfo() {
		return cityWeatherInfo;
	}
}
