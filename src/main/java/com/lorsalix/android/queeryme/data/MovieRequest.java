package com.lorsalix.android.queeryme.data;

import android.content.Context;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.json.feeds.MovieReader;

/**
 * Loads a movie from the local database or, failing that, from the server, then reports it to the
 * optional notifier.
 */
public class MovieRequest implements DataVault.DataSetNotifier
{
	private DataVault.DataRequestNotifier notify;
	private int id;
	private Movie m = null;
	private boolean loading = false;
	
	// Retrieve/store a movie from/to the database. If the movie is not available
	// in the database, load it from the server.
	// If a notification interface is passed, it will call the interface method to
	// notify a waiting Activity when the data is loaded.
	public MovieRequest(Context c, int id, DataVault.DataRequestNotifier n)
	{
		this.id = id;
		this.notify = n;

		// Attempt to load the movie from the database
		m = DataVault.getMovie(id);

		if (m != null)
		{
			if (notify != null)
			{
				// On a cache hit the notifier is called synchronously, before the constructor
				// returns.
				notify.dataRequestResponse(m);
			}
			loading = false;
		}
		else
		{
			// Otherwise, load it from the server
			MovieReader reader = new MovieReader(c, DataVault.getDB(), Common.APPS_URL, this, DataVault.getLanguageID(), id);
			// After this call the result arrives through dataSetChanged.
			reader.go(true);
			loading = true;
		}
	}
	
	// Called when the MovieReader has loaded the movie into the database
	@Override
	public void dataSetChanged(String tableName)
	{
		// Load the movie from the database
		m = DataVault.getMovie(id);

		// Notify the Activity
		if (notify != null)
		{
			// The movie is read again here, and the notifier receives whatever getMovie returns,
			// which may be null.
			notify.dataRequestResponse(m);
		}
		loading = false;
	}
	
	public boolean isLoading()
	{
		return loading;
	}
}
