/*
 * Loads coupons.json into the Coupons table in one transaction, writing each coupon with replace
 * so a reload overwrites the stored row. Before each write it reads the existing row's redeemed
 * value and carries it into the new row, so a redemption recorded locally survives a refresh. The
 * success flag decides whether the transaction commits. The "coupons" listener is notified after
 * every attempt.
 */
package com.lorsalix.android.queeryme.json.feeds;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.db.Database;
import com.lorsalix.android.queeryme.json.JSONError;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponReader extends JSONReader
{
    private static String TAG = "CouponReader";

    public CouponReader(Context c, Database db, String folder, DataVault.DataSetNotifier notify)
    {
        super(c, db, folder, notify);
        setFilename("coupons.json");
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public void dataReceived(String url, JSONObject json)
    {
        Log.e(TAG, "Coupon read complete.");

        try
        {
            db.mDb.beginTransaction();

            // A true result skips parsing and leaves success false.
            if (JSONError.handleGenericError(context, json)) {
                success = false;
            }
            else
            {
                JSONArray jsonCoupons = json.getJSONArray("coupons");

                for (int i = 0; i < jsonCoupons.length(); i++)
                {
                    JSONObject jsonCoupon = jsonCoupons.getJSONObject(i);

                    ContentValues cv = new ContentValues();
                    // Only "id" is required; other fields fall back to defaults.
                    if (!jsonCoupon.has("id"))
                    {
                        continue;
                    }

                    int id = jsonCoupon.getInt("id");

                    cv.put("id", id);
                    // The feed's "title" fills the name column and "code" the redemption_code
                    // column; require_login defaults to 0.
                    cv.put("name", jsonCoupon.optString("title"));
                    cv.put("require_login", jsonCoupon.optInt("require_login", 0));
                    cv.put("redemption_code", jsonCoupon.optString("code"));

                    // if the coupon has been redeemed previously, then keep that value

                    int redeemed = 0;

                    // Any error in this lookup is caught locally, leaving redeemed at its starting
                    // 0 instead of aborting the feed; a coupon not yet in the table also keeps 0.
                    try
                    {
                        String queryString = "SELECT * FROM Coupons WHERE id=?";
                        // The id is converted to a string by concatenation to serve as the bind
                        // argument.
                        Cursor c = db.mDb.rawQuery(queryString, new String[] { "" + id });

                        if (c.moveToFirst())
                        {
                            // If coupon 7 is stored with redeemed 1, the new row for coupon 7 is
                            // written with redeemed 1 too.
                            redeemed = c.getInt(c.getColumnIndex("redeemed"));
                        }

                        c.close();
                    }
                    catch (Exception ce) {
                    }

                    cv.put("redeemed", redeemed);

                    // The lookup runs in the same transaction, so a duplicate id later in the feed
                    // sees and keeps the redeemed value written for the earlier entry.
                    db.mDb.replace("Coupons", null, cv);
                }

                success = true;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception reading JSON data:" + e.getMessage());
            success = false;
        }
        finally
        {
            // Commits only when the loop ran to the end; otherwise what was written is rolled back.
            if (success) db.mDb.setTransactionSuccessful();
            db.mDb.endTransaction();

            if (notify != null) {
                // Sent even when the read failed and nothing was committed.
                notify.dataSetChanged("coupons");
            }
        }
    }
}
