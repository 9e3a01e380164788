package com.lorsalix.android.queeryme.data;

import android.content.Context;

/**
 * Loads one coupon, from the cache or by refreshing all coupons, then notifies the caller.
 */
public class CouponRequest implements DataVault.DataSetNotifier {
    private boolean loading = false;
    private Coupon b = null;
    private int id;
    private DataVault.DataRequestNotifier notify = null;

    public CouponRequest(Context c, int id, DataVault.DataRequestNotifier n) {
        this.id = id;
        notify = n;

        b = DataVault.getCoupon(id);

        // A cached coupon is delivered synchronously from the constructor.
        if(b != null) {
            if(notify != null)
                notify.dataRequestResponse(b);
            loading = false;
        } else {
            DataVault.refreshCoupons(c, this, true);
            loading = true;
        }
    }

    /**
     * After the refresh the coupon is looked up again and may still be null if it was not
     * returned.
     */
    @Override
    public void dataSetChanged(String name) {
        b = DataVault.getCoupon(id);
        if(notify != null)
            notify.dataRequestResponse(b);
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

}
