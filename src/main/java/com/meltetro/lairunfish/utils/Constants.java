/*
 * Holds shared string keys: preference keys, request parameter names and Chinese weather condition
 * names. In the shown code, USERID and DTUNUMBER serve both as preference or request keys. Keys
 * are matched exactly, so any space or letter case inside a value is part of the key.
 */
package com.meltetro.lairunfish.utils;

/**
 * 存放常用String
 * 
 *
 */
public class Constants {
	//用户信息保存
	public static final String IS_REMEMBER_THE_PASSWORD="is_remember_the_password";
	public static final String IS_AUTOMATIC_LOGIN="is_automatic_login";
	/**
	 * USERID is the preference key for the stored int user id. It is also the body parameter name
	 * in the bind, password and command-result requests.
	 */
	public static final String USERID = "userId";
	public static final String ACCOUNT = "ACCOUT";
	public static final String PASSWORD = "PASSWORD";
	/**
	 * DTUNUMBER is the body parameter name for the DTU number in the bind and command-result
	 * requests.
	 */
	public static final String DTUNUMBER = "dtuNumber";
	public static final String DEVICEINDEX = " deviceindex";
	public static final String FAILURE_REMIND =" FailureToRemind" ;
	public static final String CITY = "city";
	public static final String TEMP = "temp";
	public static final String PROVINCE = "province";
	public static final String WEATHER = "weather";
	/**
	 * Weather condition names are kept as Chinese text.
	 */
	public static final String SUNNY = "晴";
	public static final String CLOUDY = "多云";
	public static final String OVERCAST = "阴";
	public static final String LIGHTRAIN = "小雨";
	public static final String MIDDLERAIN = "中雨";
	public static final String BIGRAIN = "大雨";
	public static final String HEAVYRAIN = "大暴雨";
	public static final String THUNDERSTORM = "雷阵雨";
	public static final String SNOW = "小雪";
	public static final String MIDDLESNOW = "中雪";
	public static final String BIGSNOW = "大雪";
	public static final String HEAVYSNOW="大暴雪";
	public static final String PHONE ="phone";
	public static final String MAXTEMP = "MAXTEMP";
	public static final String MINTEMP = "MINTEMP";
	public static final String DTU = "dtu";
}
