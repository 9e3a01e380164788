/*
 * Plain holder for one forecast day, with each value kept as text and temperatures in both
 * Fahrenheit and Celsius.
 */
package com.lorsalix.android.queeryme.data;

public class WeatherDay 
{
	public String day;
	public String date;
	public String hi_f;
	public String hi_c;
	public String low_f;
	public String low_c;
	public String precipProb;
	public String windSpeed;
	public String windDir;
	public String skycode;
	public String skytext;
}
