/*
 * Holds the single current PrideUser for the process, loaded from default shared preferences when
 * getSingleton first builds the manager. setUser replaces the user and persists it. accountChanged
 * instead reloads the user from preferences, so the new account must be saved there first, and it
 * then refreshes or clears giveaway status in the background.
 */
package com.lorsalix.android.queeryme.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.lorsalix.android.queeryme.data.DataVault;

public class UserManager {
	
	private PrideUser theUser = null;
	private static UserManager manager = null;

	public UserManager(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

		theUser = new PrideUser();
		theUser.loadUserFromSettings(prefs);
	}
	
	public static synchronized UserManager getSingleton(Context c) {
		if (manager == null) {
			manager = new UserManager(c);
		}
		
		return manager;
	}
	
	public static long getUserID(Context c) {
		UserManager um = UserManager.getSingleton(c);
		return um.getUserID();
	}

	public static PrideUser getUser(Context c) {
		UserManager um = UserManager.getSingleton(c);
		return um.getUser();
	}
	
	private class ChangedAccountTask extends AsyncTask<Void,Integer,Boolean> {
		private Context c;
		
		ChangedAccountTask(Context c) { super(); this.c=c; }
		protected Boolean doInBackground(Void ... params) {
			// The task reads theUser when it runs, not when it was created. An id of -1 means no
			// stored account, so only a known user gets a status refresh.
			if (theUser.ID != -1) {
				DataVault.refreshGiveawayStatus(c, null, false, theUser.ID);
			}
			else {
				DataVault.clearMyGiveaways();
			}

			return true;
		}
	}

	public long getUserID() {
		return ((theUser != null) ? theUser.ID : -1);
	}
	
	public PrideUser getUser() {
		return theUser;
	}
	
	/**
	 * u becomes visible to getUser at once, even though apply may finish the disk write later.
	 */
	public void setUser(Context c, PrideUser u) {
		theUser = u;
		u.saveUserToSettings(c);
	}
	
	public void accountChanged(Context c) {
		/* change our user */
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

		theUser = new PrideUser();
		theUser.loadUserFromSettings(prefs);
		
		/* now reload our giveaways */
		new ChangedAccountTask(c).execute();
	}
}
