/*
 * Parses a city's weather file into a fresh WeatherReport and hands it out through getWeather; no
 * database is used, so the base reader gets null. The current object and the days array are
 * required. Any exception keeps the new report from being published and clears success. Listeners
 * are told "weather" changed whether or not the parse worked, so they must check getWeather for
 * null.
 */
package com.lorsalix.android.queeryme.json.feeds;

import android.content.Context;
import android.util.Log;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.WeatherDay;
import com.lorsalix.android.queeryme.data.WeatherReport;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads a city's current conditions and daily forecast (day 0 is today) into a WeatherReport.
 * Nothing is stored; the report is null when the city has no weather.
 */
public class WeatherReader extends JSONReader
{
    private static String TAG = "WeatherReader";
    private WeatherReport report = null;

    /**
     * The city code names the file: city 5 reads 5.json.
     */
    public WeatherReader(Context c, String folder, DataVault.DataSetNotifier notify, int cityCode)
    {
        super(c, null, folder, notify);
        setFilename(cityCode + ".json");
    }

    /**
     * Null until a parse succeeds. A later failed parse leaves any earlier report in place,
     * because report is assigned only after every day has been read.
     */
    public WeatherReport getWeather()
    {
        return report;
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "Weather read complete.");

        // No error dialog: the weather screen shows its own error box for a missing report.
        try
        {
            JSONObject current = json.getJSONObject("current");
            WeatherReport r = new WeatherReport();
            r.weather = current.optString("weather");
            // A missing temperature or icon code keeps the value WeatherReport already holds,
            // while the other missing fields become empty strings.
            r.temperature_f = current.optString("temperature_f", r.temperature_f);
            r.temperature_c = current.optString("temperature_c", r.temperature_c);
            r.windSpeed = current.optString("wind_speed");
            r.windDir = current.optString("wind_dir");
            r.windChill = current.optString("wind_chill");
            r.sky = current.optString("sky");
            r.visibilty = current.optString("visibility");
            r.pressure = current.optString("pressure");
            r.humidity = current.optString("humidity");
            r.ceiling = current.optString("ceiling");
            r.dewpoint = current.optString("dewpoint");
            r.heatIndex = current.optString("heat_index");
            r.gust = current.optString("gust");
            r.iconCode = current.optString("icon_code", r.iconCode);

            // Days are appended in file order, so list index i is the i-th entry of the days
            // array.
            JSONArray days = json.getJSONArray("days");
            for (int i = 0; i < days.length(); i++)
            {
                JSONObject jsonDay = days.getJSONObject(i);
                WeatherDay day = new WeatherDay();
                day.day = jsonDay.optString("day");
                day.date = jsonDay.optString("date");
                day.hi_f = jsonDay.optString("hi_f");
                day.hi_c = jsonDay.optString("hi_c");
                day.low_f = jsonDay.optString("low_f");
                day.low_c = jsonDay.optString("low_c");
                day.precipProb = jsonDay.optString("precip_prob");
                day.windSpeed = jsonDay.optString("wind_speed");
                day.windDir = jsonDay.optString("wind_dir");
                day.skycode = jsonDay.optString("skycode");
                day.skytext = jsonDay.optString("skytext");
                r.weatherDays.add(day);
            }

            // Assigned last, so getWeather never exposes a half-built report.
            report = r;
            success = true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception reading JSON data:" + e.getMessage());
            success = false;
        }
        finally
        {
            // Fires on failure too; callers tell the two cases apart by a null report.
            if (notify != null) {
                notify.dataSetChanged("weather");
            }
        }
    }
}
