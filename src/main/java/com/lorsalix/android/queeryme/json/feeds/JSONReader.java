package com.lorsalix.android.queeryme.json.feeds;

import android.content.Context;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.db.Database;
import com.lorsalix.android.queeryme.json.LoadJSONTask;

/**
 * Base of every feed reader: fetches folder + filename as JSON and hands the reply to
 * dataReceived, which parses it, writes the database and notifies once.
 */
public abstract class JSONReader implements LoadJSONTask.JSONNotifier
{
    protected Context context;
    protected Database db;
    protected DataVault.DataSetNotifier notify;
    /**
     * Written by dataReceived. go() resets it to false first.
     */
    protected boolean success;

    private String folder;
    private String filename;

    /**
     * Subclasses must call setFilename before go(), because the request is built from the file
     * name.
     */
    public JSONReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify)
    {
        this.context = c;
        this.db = db;
        // The folder is joined to the filename with no separator, so it must end with its own '/'.
        this.folder = folder;
        this.notify = notify;
    }

    protected void setFilename(String filename)
    {
        this.filename = filename;
    }

    public String getFilename()
    {
        return filename;
    }

    /**
     * Whether the last go() read the feed (in the background, once its reply was handled).
     */
    public boolean getSuccess()
    {
        return success;
    }

    /**
     * In the background the reply reaches dataReceived on the main thread later. Otherwise the
     * fetch and the database writes are done when this returns, so it must not run on the main
     * thread. A failed fetch is handed on as a null reply, so every call ends in one notify.
     */
    public void go(boolean background)
    {
        // Cleared first so that a true left over from an earlier run is never reported for this
        // one.
        success = false;
        LoadJSONTask task = new LoadJSONTask(getFilename(), folder + getFilename(), null, this);
        if (background) {
            task.execute();
        } else if (!task.immediate()) {
            dataReceived(getFilename(), null);
        }
    }
}
