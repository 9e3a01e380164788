package com.lorsalix.android.queeryme.json.feeds;

import android.content.Context;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.db.Database;

import org.json.JSONObject;

// SKELETON: compile-only placeholder, to be replaced by the real reader.
public class YouShootAlbumReader extends JSONReader
{
    public YouShootAlbumReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify)
    {
        super(c, db, folder, notify);
    }

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        if (notify != null) notify.dataSetChanged("YouShootAlbumReader");
    }
}
