/*
 * Holds current conditions as text, plus a list of forecast days. Temperatures start as "-" and
 * iconCode starts as "86" until they are set.
 */
package com.lorsalix.android.queeryme.data;

import java.util.ArrayList;
import java.util.List;

public class WeatherReport 
{
	public String weather;
	public String temperature_f = "-";
	public String temperature_c = "-";
	public String windSpeed;
	public String windDir;
	public String windChill;
	public String sky;
	public String visibilty;
	public String pressure;
	public String humidity;
	public String ceiling;
	public String dewpoint;
	public String heatIndex;
	public String gust;
	
	public String iconCode = "86";
	
	/**
	 * The list starts empty rather than null.
	 */
	public List<WeatherDay> weatherDays = new ArrayList<WeatherDay>();
}
