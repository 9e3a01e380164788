/*
 * Keeps one process-wide numeric city id, taken from the saved "current_city" preference and built
 * lazily by getSingleton. Call cityChanged after that preference changes. It re-reads the id,
 * clears the cached news and businesses, and starts a background reload of giveaways.
 */
package com.lorsalix.android.queeryme.user;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.lorsalix.android.queeryme.data.City;
import com.lorsalix.android.queeryme.data.DataVault;

public class CityManager {
	private int cityCode = 0;
	private static CityManager manager = null;
	
	/**
	 * Runs the giveaways refresh off the main thread. Its Boolean result is always true.
	 */
	private class CityChangedTask extends AsyncTask<Void,Integer,Boolean> {
		private Context c;
		
		CityChangedTask(Context c) { super(); this.c=c; }
		protected Boolean doInBackground(Void ... params) {
			DataVault.refreshGiveaways(c, null, false);

			return true;
		}
	}

	public CityManager(Context c) {
		PreferenceManager.getDefaultSharedPreferences(c);
		updateCityCode(c);
	}
	
	public static synchronized CityManager getSingleton(Context c) {
		if (manager == null) {
			manager = new CityManager(c);
		}
		
		return manager;
	}
	
	public static int getCityCode(Context c) {
		CityManager cm = CityManager.getSingleton(c);
		return cm.getCityCode();
	}
	
	/**
	 * The id is updated before the caches are cleared, so any code that runs afterwards reads the
	 * new city.
	 */
	public void cityChanged(Context c) {
		this.updateCityCode(c);

		DataVault.clearNews();
		DataVault.clearBusinesses(c);

		// do a background task to reload the giveaways
		new CityChangedTask(c).execute();
	}

	private void updateCityCode(Context c) {
		City city;
		// A missing preference, the "All Cities" value and a name that DataVault cannot resolve
		// all fall back to a default City, and that City's id is used.
		String currentCity = PreferenceManager.getDefaultSharedPreferences(c).getString("current_city", "All Cities");
		
		if (currentCity.equals("All Cities")) {
			city = new City();
		} else {
			city = DataVault.getCity(currentCity);
			if (city == null) {
				city = new City();
			}
		}
		
		this.cityCode = city.getId();
	}
	
	public int getCityCode() { 
		return cityCode; 
	}
}
