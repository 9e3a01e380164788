/*
 * Specialises CategoryReader only by passing it the name "Giveaway". The fetch, parsing and
 * storage are all inherited from CategoryReader.
 */
package com.lorsalix.android.queeryme.json.feeds;

import android.content.Context;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.db.Database;

/** Loads the giveaway categories and their translations. */
public class GiveawayCategoryReader extends CategoryReader
{
    public GiveawayCategoryReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify)
    {
        super(c, db, folder, notify, "Giveaway");
    }
}
