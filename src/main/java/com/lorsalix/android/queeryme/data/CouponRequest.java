/*
 * Follows the same stored-or-fetch pattern for a coupon: a DataVault hit is returned
 * synchronously, and otherwise DataVault is asked to refresh coupons, with the answer delivered in
 * dataSetChanged.
 */
package com.lorsalix.android.queeryme.data;

import android.content.Context;

public class CouponRequest implements DataVault.DataSetNotifier {
    private boolean loading = false;
    private Coupon coupon = null;
    private int id;
    private DataVault.DataRequestNotifier notify = null;

    public CouponRequest(Context c, int id, DataVault.DataRequestNotifier n) {
        this.id = id;
        notify = n;

        coupon = DataVault.getCoupon(id);

        if(coupon != null) {
            if(notify != null)
                notify.dataRequestResponse(coupon);
            loading = false;
        } else {
            // Refreshes the whole coupon set rather than a single coupon, with this object as the
            // notifier.
            DataVault.refreshCoupons(c, this, true);
            loading = true;
        }
    }

    /**
     * Looks the coupon up again after the refresh; the value passed on may be null if the id is
     * not among the stored coupons.
     */
    @Override
    public void dataSetChanged(String name) {
        coupon = DataVault.getCoupon(id);
        if(notify != null)
            notify.dataRequestResponse(coupon);
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

}
