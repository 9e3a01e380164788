/*
 * Fetches one business for a caller. It answers at once from DataVault when the business is
 * already stored; otherwise it starts a BizReader download, and the answer comes through
 * dataSetChanged when the reader reports back.
 */
package com.lorsalix.android.queeryme.data;

import android.content.Context;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.json.feeds.BizReader;

public class BusinessRequest implements DataVault.DataSetNotifier {
    private boolean loading = false;
    private Business b = null;
    private int id;
    private DataVault.DataRequestNotifier notify = null;

    /**
     * notify may be null; in the stored case it is called before the constructor returns.
     */
    public BusinessRequest(Context c, int id, DataVault.DataRequestNotifier n) {
        this.id = id;
        notify = n;

        b = DataVault.getBusiness(id);

        if(b != null) {
            if(notify != null)
                notify.dataRequestResponse(b);
            loading = false;
        } else {
            // The script path is resolved against Common.APPS_URL, and passing this as the
            // DataSetNotifier lets the reader call dataSetChanged.
            String script = "get_business.php?appID=" + Common.APPLICATION_ID + "&id=" + id + "&languageID=" + DataVault.getLanguageID();
            BizReader reader = new BizReader(c, DataVault.getDB(), Common.APPS_URL, this, script);
            reader.go(true);
            loading = true;
        }
    }

    /**
     * Rereads the business from DataVault by id and ignores name, so the value handed to the
     * notifier may be null if nothing was stored for that id.
     */
    @Override
    public void dataSetChanged(String name) {
        b = DataVault.getBusiness(id);
        if(notify != null)
            notify.dataRequestResponse(b);
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

}
