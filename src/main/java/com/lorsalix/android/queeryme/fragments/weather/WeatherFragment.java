/*
 * Shows current conditions and a seven-day forecast for the city the user has chosen. onCreateView
 * binds every view and hides both the forecast panel and the error card. onResume compares
 * CityManager's city code with lastCity and only acts when it changed. An unknown city shows the
 * error card. A known one shows a progress dialog and starts a WeatherReader. The reader calls
 * back through dataSetChanged, which closes the dialog and fills the views from its report in
 * Fahrenheit or Celsius. Tapping the error card opens the city chooser, and returning with a new
 * city makes onResume load again.
 */
package com.lorsalix.android.queeryme.fragments.weather;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.City;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.WeatherDay;
import com.lorsalix.android.queeryme.data.WeatherReport;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;
import com.lorsalix.android.queeryme.json.feeds.WeatherReader;
import com.lorsalix.android.queeryme.settings.CityChooserActivity;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;
import com.lorsalix.android.queeryme.user.CityManager;

public class WeatherFragment extends CoreFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        DataVault.DataSetNotifier,
        View.OnClickListener {

    /**
     * Tag for the log line written in weatherUpdated.
     */
    protected String TAG = "WeatherFragment";

    private NestedScrollView weatherDisplay;
    private TextView todayTemp, todayHigh, todayLow, todayDesc, todayWindChill, todayDewpoint, todayWinds;
    private TextView todayPrecip, todayVisibility, todayHumidity;
    private ImageView todayIcon;
    private TextView day1name, day1forecast, day2name, day2forecast, day3name, day3forecast;
    private TextView day4name, day4forecast, day5name, day5forecast, day6name, day6forecast;
    private TextView day7name, day7forecast;
    private TextView day1hi, day1lo, day2hi, day2lo, day3hi, day3lo, day4hi, day4lo;
    private TextView day5hi, day5lo, day6hi, day6lo, day7hi, day7lo;
    private TextView day1precip, day2precip, day3precip, day4precip, day5precip;
    private TextView day6precip, day7precip;
    private ImageView day1icon, day2icon, day3icon, day4icon, day5icon;
    private ImageView day6icon, day7icon;
    private CardView errorBox;
    private TextView errorText;


    /**
     * Created anew by each updateWeather call, which replaces any earlier dialog. It is dismissed
     * when the report arrives or when the fragment is destroyed.
     */
    private SimpleProgressDialog progress;
    /**
     * Kept so that weatherUpdated can read the report from the same reader that triggered the
     * callback. The fragment passes itself to the reader as its DataSetNotifier.
     */
    private WeatherReader reader;

    /**
     * Set to -1 with each new view so the next onResume loads, as long as that value is never a
     * real city code.
     */
    private int lastCity = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar title comes from the "title" argument when arguments were supplied.
        Bundle args = getArguments();
        if (args != null) {
            this.title = args.getString("title");
        }

        // The instance is not retained, so a configuration change builds a new fragment with fresh
        // reader, progress and lastCity fields.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_weather, container, false);
        // The new view starts with both panels hidden, so the weather is loaded again.
        lastCity = -1;

        setUpToolbar(v, false, false);


        weatherDisplay = v.findViewById(R.id.weather_display);
        errorBox = v.findViewById(R.id.errorBox);
        // The card is clickable so that onClick can send the user to the city chooser from the
        // error state.
        errorBox.setClickable(true);
        errorBox.setOnClickListener(this);
        errorText = v.findViewById(R.id.errorText);
        // The message is set only if the layout contains the text view, and it is translated in
        // two parts joined by a blank line.
        if (errorText != null) {
            errorText.setText(DataVault.translateString("Weather is unavailable for the location you've selected.") + "\n\n" + DataVault.translateString("Touch here to select a new location."));
        }

        // Neither panel is visible until onResume or weatherUpdated decides which one applies.
        errorBox.setVisibility(View.GONE);
        weatherDisplay.setVisibility(View.GONE);

        RelativeLayout mAdContainer = v.findViewById(R.id.list_ad);
        initAds(mAdContainer);

        todayTemp = v.findViewById(R.id.todayTemp);
        todayIcon = v.findViewById(R.id.todayIcon);
        todayHigh = v.findViewById(R.id.todayHigh);
        todayLow = v.findViewById(R.id.todayLow);
        todayDesc = v.findViewById(R.id.todayDesc);
        todayWindChill = v.findViewById(R.id.windChill);
        todayDewpoint = v.findViewById(R.id.dewPoint);
        todayWinds = v.findViewById(R.id.winds);
        todayPrecip = v.findViewById(R.id.precip);
        todayHumidity = v.findViewById(R.id.humidity);
        todayVisibility = v.findViewById(R.id.visibility);

        day1name = v.findViewById(R.id.day1);
        day1icon = v.findViewById(R.id.day1Icon);
        day1forecast = v.findViewById(R.id.forecast1);
        day1hi = v.findViewById(R.id.hi1);
        day1lo = v.findViewById(R.id.lo1);
        day1precip = v.findViewById(R.id.precip1);

        day2name = v.findViewById(R.id.day2);
        day2icon = v.findViewById(R.id.day2Icon);
        day2forecast = v.findViewById(R.id.forecast2);
        day2hi = v.findViewById(R.id.hi2);
        day2lo = v.findViewById(R.id.lo2);
        day2precip = v.findViewById(R.id.precip2);

        day3name = v.findViewById(R.id.day3);
        day3icon = v.findViewById(R.id.day3Icon);
        day3forecast = v.findViewById(R.id.forecast3);
        day3hi = v.findViewById(R.id.hi3);
        day3lo = v.findViewById(R.id.lo3);
        day3precip = v.findViewById(R.id.precip3);

        day4name = v.findViewById(R.id.day4);
        day4icon = v.findViewById(R.id.day4Icon);
        day4forecast = v.findViewById(R.id.forecast4);
        day4hi = v.findViewById(R.id.hi4);
        day4lo = v.findViewById(R.id.lo4);
        day4precip = v.findViewById(R.id.precip4);

        day5name = v.findViewById(R.id.day5);
        day5icon = v.findViewById(R.id.day5Icon);
        day5forecast = v.findViewById(R.id.forecast5);
        day5hi = v.findViewById(R.id.hi5);
        day5lo = v.findViewById(R.id.lo5);
        day5precip = v.findViewById(R.id.precip5);

        day6name = v.findViewById(R.id.day6);
        day6icon = v.findViewById(R.id.day6Icon);
        day6forecast = v.findViewById(R.id.forecast6);
        day6hi = v.findViewById(R.id.hi6);
        day6lo = v.findViewById(R.id.lo6);
        day6precip = v.findViewById(R.id.precip6);

        day7name = v.findViewById(R.id.day7);
        day7icon = v.findViewById(R.id.day7Icon);
        day7forecast = v.findViewById(R.id.forecast7);
        day7hi = v.findViewById(R.id.hi7);
        day7lo = v.findViewById(R.id.lo7);
        day7precip = v.findViewById(R.id.precip7);

        // Each header is looked up and translated separately and skipped if absent, so a layout
        // without one still inflates.
        TextView text = v.findViewById(R.id.forecastTitle);
        if (text != null) {
            text.setText(DataVault.translateString("7-Day Forecast"));
        }
        text = v.findViewById(R.id.dayHeader);
        if (text != null) {
            text.setText(DataVault.translateString("Day"));
        }
        text = v.findViewById(R.id.forecastHeader);
        if (text != null) {
            text.setText(DataVault.translateString("Forecast"));
        }
        text = v.findViewById(R.id.hiloHeader);
        if (text != null) {
            text.setText(DataVault.translateString("Hi/Lo"));
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing when the fragment is destroyed before the reader has
        // answered.
        if (progress != null) {
            progress.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        logActivity("Weather Page");

        // For example, a new view sets lastCity to -1. With city code 42 this branch runs and
        // loads. Resuming later with 42 still chosen skips it, so the weather is not fetched again
        // on every resume.
        if (CityManager.getCityCode(getContext()) != lastCity) {
            City city = DataVault.getCity(CityManager.getCityCode(getContext()));
            // DataVault has no city for this code, so no reader is started and the error card
            // invites choosing a city.
            if (city == null) {
                setTitle(DataVault.translateString("Weather"));
                weatherDisplay.setVisibility(View.GONE);
                errorBox.setVisibility(View.VISIBLE);
            } else {
                setTitle(city.getName() + " " + DataVault.translateString("Weather"));
                updateWeather();
            }

            // Recorded even when the city was unknown, so the error state is not rebuilt until the
            // code changes.
            lastCity = CityManager.getCityCode(getContext());
        }
    }

    @Override
    public void onRefresh() {

    }


    /**
     * The dialog is shown before the request starts, and the reply comes back through
     * dataSetChanged. The reader gets the weather folder under Common.APPS_URL and the current
     * city code.
     */
    private void updateWeather() {

        progress = new SimpleProgressDialog(getContext());
        progress.show();

        String weatherFolder = Common.APPS_URL + "json/weather/";
        reader = new WeatherReader(getContext(), weatherFolder, this, CityManager.getCityCode(getContext()));
        reader.go(true);
    }

    /**
     * Builds a drawable resource name by prefixing "wx_" to the code, so "12" becomes "wx_12".
     * When no such resource exists, getIdentifier returns 0 and getDrawable throws, which sends
     * the lookup to the catch.
     */
    private Drawable findIcon(String code) {
        String iconName = "wx_" + code;

        Drawable icon;

        try {
            icon = getActivity().getResources().getDrawable(
                    getActivity().getResources().getIdentifier(
                            iconName, "drawable", getActivity().getPackageName()));
        } catch (Exception e) {
            // Unknown weather code: fall back to the default icon
            icon = getActivity().getResources().getDrawable(
                    getActivity().getResources().getIdentifier(
                            "wx_65", "drawable", getActivity().getPackageName()));
        }

        return icon;
    }

    /**
     * The name passed in is ignored, so any notification from the reader is treated as a finished
     * weather load.
     */
    @Override
    public void dataSetChanged(String name) {
        weatherUpdated();
    }

    private void weatherUpdated() {
        Log.e(TAG, "Weather has been updated.");

        // The dialog is closed before the isAdded check, so it disappears even if the fragment has
        // already left.
        progress.dismiss();
        // The reader is not cancelled, so its reply may come after this fragment has left.
        if (!isAdded()) {
            return;
        }
        boolean english = false;

        // Only a weather type of "F", in either case, selects the _f fields. Any other value uses
        // the _c fields.
        if (DataVault.getWeatherType().equalsIgnoreCase("F")) {
            english = true;
        }

        WeatherReport dataStore = reader.getWeather();

        // Today plus seven forecast days are shown, so indices 0..7 are needed
        if ((dataStore == null) || (dataStore.weatherDays == null) || (dataStore.weatherDays.size() < 8)) {
            weatherDisplay.setVisibility(View.GONE);
            errorBox.setVisibility(View.VISIBLE);
        } else {

            // Index 0 is today. Its hi/lo, wind and precipitation fill the top panel, while the
            // current temperature, sky, humidity, visibility, wind chill and dewpoint come from
            // the report itself.
            WeatherDay day = dataStore.weatherDays.get(0);

            weatherDisplay.setVisibility(View.VISIBLE);
            errorBox.setVisibility(View.GONE);

            if (english) {
                // Only the number and a degree sign are shown, with no F or C letter.
                todayTemp.setText(dataStore.temperature_f + "\u02da");
            } else {
                todayTemp.setText(dataStore.temperature_c + "\u02da");
            }

            // The current icon uses the report's iconCode, not day 0's skycode.
            Drawable weatherIcon = findIcon(dataStore.iconCode);


            todayIcon.setImageDrawable(weatherIcon);

            if (english) {
                todayHigh.setText(DataVault.translateString("H") + " " + day.hi_f + "\u02da");
                todayLow.setText(DataVault.translateString("L") + " " + day.low_f + "\u02da");
            } else {
                todayHigh.setText(DataVault.translateString("H") + " " + day.hi_c + "\u02da");
                todayLow.setText(DataVault.translateString("L") + " " + day.low_c + "\u02da");
            }


            todayDesc.setText(DataVault.translateString(dataStore.sky));
            todayWindChill.setText(DataVault.translateString("Wind Chill") + ": " + dataStore.windChill + "\u02da");
            todayDewpoint.setText(DataVault.translateString("Dewpoint") + ": " + dataStore.dewpoint + "\u02da");

            // If windDir is missing or not numeric, the bearing stays 0 and the wind reads "N".
            float directionDegrees = 0;
            try {
                directionDegrees = Float.parseFloat(day.windDir);
            } catch (Exception e) {
            }

            String winddir = degrees2Dir(directionDegrees);

            // The wind speed is followed by the translated "mph" label in both unit modes.
            todayWinds.setText(DataVault.translateString("Winds") + ": " + winddir + " @ " + day.windSpeed + DataVault.translateString("mph"));
            todayPrecip.setText(DataVault.translateString("Precip") + ": " + day.precipProb + "%");
            todayHumidity.setText(DataVault.translateString("Humidity") + ": " + dataStore.humidity + "%");
            todayVisibility.setText(DataVault.translateString("Visibility") + ": " + dataStore.visibilty + " " + DataVault.translateString("miles"));

            // Days 1 to 7 each fill the same five fields in turn. These are the translated day
            // name, the translated sky text, the icon from skycode, hi/lo in the chosen unit, and
            // precipitation chance.
            day = dataStore.weatherDays.get(1);
            day1name.setText(DataVault.translateString(day.day));
            day1forecast.setText(DataVault.translateString(day.skytext));
            weatherIcon = findIcon(day.skycode);
            day1icon.setImageDrawable(weatherIcon);

            if (english) {
                day1hi.setText(day.hi_f + "\u02da");
                day1lo.setText(day.low_f + "\u02da");
            } else {
                day1hi.setText(day.hi_c + "\u02da");
                day1lo.setText(day.low_c + "\u02da");
            }

            day1precip.setText(day.precipProb + "%");

            day = dataStore.weatherDays.get(2);
            day2name.setText(DataVault.translateString(day.day));
            day2forecast.setText(DataVault.translateString(day.skytext));
            weatherIcon = findIcon(day.skycode);
            day2icon.setImageDrawable(weatherIcon);

            if (english) {
                day2hi.setText(day.hi_f + "\u02da");
                day2lo.setText(day.low_f + "\u02da");
            } else {
                day2hi.setText(day.hi_c + "\u02da");
                day2lo.setText(day.low_c + "\u02da");
            }

            day2precip.setText(day.precipProb + "%");

            day = dataStore.weatherDays.get(3);
            day3name.setText(DataVault.translateString(day.day));
            day3forecast.setText(DataVault.translateString(day.skytext));
            weatherIcon = findIcon(day.skycode);
            day3icon.setImageDrawable(weatherIcon);

            if (english) {
                day3hi.setText(day.hi_f + "\u02da");
                day3lo.setText(day.low_f + "\u02da");
            } else {
                day3hi.setText(day.hi_c + "\u02da");
                day3lo.setText(day.low_c + "\u02da");
            }
            day3precip.setText(day.precipProb + "%");

            day = dataStore.weatherDays.get(4);
            day4name.setText(DataVault.translateString(day.day));
            day4forecast.setText(DataVault.translateString(day.skytext));
            weatherIcon = findIcon(day.skycode);
            day4icon.setImageDrawable(weatherIcon);

            if (english) {
                day4hi.setText(day.hi_f + "\u02da");
                day4lo.setText(day.low_f + "\u02da");
            } else {
                day4hi.setText(day.hi_c + "\u02da");
                day4lo.setText(day.low_c + "\u02da");
            }
            day4precip.setText(day.precipProb + "%");

            day = dataStore.weatherDays.get(5);
            day5name.setText(DataVault.translateString(day.day));
            day5forecast.setText(DataVault.translateString(day.skytext));
            weatherIcon = findIcon(day.skycode);
            day5icon.setImageDrawable(weatherIcon);

            if (english) {
                day5hi.setText(day.hi_f + "\u02da");
                day5lo.setText(day.low_f + "\u02da");
            } else {
                day5hi.setText(day.hi_c + "\u02da");
                day5lo.setText(day.low_c + "\u02da");
            }
            day5precip.setText(day.precipProb + "%");

            day = dataStore.weatherDays.get(6);
            day6name.setText(DataVault.translateString(day.day));
            day6forecast.setText(DataVault.translateString(day.skytext));
            weatherIcon = findIcon(day.skycode);
            day6icon.setImageDrawable(weatherIcon);

            if (english) {
                day6hi.setText(day.hi_f + "\u02da");
                day6lo.setText(day.low_f + "\u02da");
            } else {
                day6hi.setText(day.hi_c + "\u02da");
                day6lo.setText(day.low_c + "\u02da");
            }
            day6precip.setText(day.precipProb + "%");

            day = dataStore.weatherDays.get(7);
            day7name.setText(DataVault.translateString(day.day));
            day7forecast.setText(DataVault.translateString(day.skytext));
            weatherIcon = findIcon(day.skycode);
            day7icon.setImageDrawable(weatherIcon);

            if (english) {
                day7hi.setText(day.hi_f + "\u02da");
                day7lo.setText(day.low_f + "\u02da");
            } else {
                day7hi.setText(day.hi_c + "\u02da");
                day7lo.setText(day.low_c + "\u02da");
            }
            day7precip.setText(day.precipProb + "%");
        }
    }

    // Maps a bearing in degrees to one of 16 compass points
    private String degrees2Dir(float rotation) {
        int index;


        // Each of the 16 points spans 22.5 degrees, and adding .5 before truncating rounds to the
        // nearest point. For 100 degrees, 100/22.5 = 4.44, plus .5 is 4.94, which gives 4, "E".
        index = (int) ((rotation / 22.5) + .5);
        String[] arrDir = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        // The modulo folds bearings near 360 back to north. For example, 350/22.5 + .5 = 16.06
        // gives index 16, and 16 % 16 = 0 gives "N".
        return arrDir[(index % 16)];
    }

    @Override
    public void onClick(View view) {
        // Only the error card is handled here. Other views that reach this listener do nothing.
        if (view == errorBox) {
            // After a city is chosen, the next onResume sees a different code from lastCity and
            // reloads the weather.
            startActivity(new Intent(getContext(), CityChooserActivity.class));
        }

    }
}
