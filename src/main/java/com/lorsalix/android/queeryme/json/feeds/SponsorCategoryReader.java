/*
 * Specialises the shared CategoryReader for sponsors by passing it the fixed string "Sponsor". All
 * reading and storing comes from that base class.
 */
package com.lorsalix.android.queeryme.json.feeds;

import android.content.Context;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.db.Database;

/** Loads the sponsor categories and their translations. */
public class SponsorCategoryReader extends CategoryReader
{
    public SponsorCategoryReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify)
    {
        super(c, db, folder, notify, "Sponsor");
    }
}
