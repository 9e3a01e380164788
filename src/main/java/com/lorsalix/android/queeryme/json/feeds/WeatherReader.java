package com.lorsalix.android.queeryme.json.feeds;

import android.content.Context;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.db.Database;

import org.json.JSONObject;

// SKELETON: compile-only placeholder, to be replaced by the real reader.
public class WeatherReader extends JSONReader
{
    public WeatherReader(Context c, String folder, DataVault.DataSetNotifier notify, int cityCode)
    {
        super(c, null, folder, notify);
    }

    public com.lorsalix.android.queeryme.data.WeatherReport getWeather()
    {
        return null;
    }

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        if (notify != null) notify.dataSetChanged("WeatherReader");
    }
}
