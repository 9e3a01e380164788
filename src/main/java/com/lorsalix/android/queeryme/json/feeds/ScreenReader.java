package com.lorsalix.android.queeryme.json.feeds;

import android.content.Context;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.db.Database;

import org.json.JSONObject;

// SKELETON: compile-only placeholder, to be replaced by the real reader.
public class ScreenReader extends JSONReader
{
    public ScreenReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify, int screenID, int languageID)
    {
        super(c, db, folder, notify);
    }

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        if (notify != null) notify.dataSetChanged("ScreenReader");
    }
}
