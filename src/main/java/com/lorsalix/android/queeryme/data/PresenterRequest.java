package com.lorsalix.android.queeryme.data;

import android.content.Context;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.json.feeds.ConferencePresenterReader;

/**
 * Loads a conference presenter from the local database or from the server, then reports it to the
 * optional notifier.
 */
public class PresenterRequest implements DataVault.DataSetNotifier
{
	private DataVault.DataRequestNotifier notify;
	private int id;
	private Presenter p = null;
	private boolean loading = false;
	
	// Retrieve/store a Presenter from/to the database. If the Presenter is not available
	// in the database, load it from the server.
	// If a notification interface is passed, it will call the interface method to
	// notify a waiting Activity when the data is loaded.
	public PresenterRequest(Context c, int id, DataVault.DataRequestNotifier n)
	{
		this.id = id;
		this.notify = n;

		// Attempt to load the Presenter from the database
		p = DataVault.getConferencePresenter(id);
		
		if (p != null)
		{
			if (notify != null)
			{
				// On a cache hit the notifier fires synchronously, inside the constructor.
				notify.dataRequestResponse(p);
			}
			loading = false;
		}
		else
		{
			// Otherwise, load it from the server
			ConferencePresenterReader reader = new ConferencePresenterReader(c, DataVault.getDB(), Common.APPS_URL, this,
					DataVault.getLanguageID(), id);
			// After this call the result arrives through dataSetChanged.
			reader.go(true);
			loading = true;
		}
	}
	
	// Called when the ConferencePresenterReader has loaded the Presenter into the database
	@Override
	public void dataSetChanged(String tableName)
	{
		// Load the Presenter from the database
		p = DataVault.getConferencePresenter(id);

		// Notify the Activity
		if (notify != null)
		{
			// The presenter is read again here, and the notifier receives whatever the lookup
			// returns, which may be null.
			notify.dataRequestResponse(p);
		}
		loading = false;
	}
	
	public boolean isLoading()
	{
		return loading;
	}
}
