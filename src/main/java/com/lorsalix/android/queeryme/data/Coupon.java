/*
 * Holds one coupon read from a cursor row, converting the integer require_login and redeemed
 * columns into booleans.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class Coupon {
    private final String TAG = "NewsComment";

    private int id;
    private String name;
    private boolean requireLogin;
    private String redemptionCode;
    private boolean redeemed;

    /**
     * The cursor must be on a row with id, name, redemption_code, require_login and redeemed
     * columns.
     */
    public Coupon(Cursor c) {
        id = c.getInt(c.getColumnIndex("id"));
        name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
        redemptionCode = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("redemption_code")));
        // Only the value 1 counts as true; 0, 2 or any other number gives false.
        requireLogin = c.getInt(c.getColumnIndex("require_login")) == 1;
        redeemed = c.getInt(c.getColumnIndex("redeemed")) == 1;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean requiresLogin() {
        return requireLogin;
    }

    public String getRedemptionCode() {
        return redemptionCode;
    }

    public boolean isRedeemed() {
        return  redeemed;
    }

}
