/*
 * Drives the coupon screen through a Host on a 360 by 640 dp screen. It taps the coupon, enters a
 * PIN and confirms, first with a wrong PIN and then with the merchant's. The coupon ImageView's
 * color filter shows the redeemed state: it is absent before redemption, and it is set after
 * redemption together with the redeemed badge.
 */
package com.lorsalix.android.queeryme.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.lorsalix.android.queeryme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CouponsTest
{
    /** The coupon shows; a wrong PIN is refused, the merchant's PIN redeems it, and it is not offered again. */
    @Test
    public void redeemWithTheMerchantsPin() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            host.step("No thanks");
            host.step("Coupon");
            // The same ImageView instance is read after each attempt, so the color filter checks
            // follow that view and not a newly found one.
            ImageView coupon = host.current().findViewById(R.id.coupon);
            // A positive height shows that the image was laid out with a drawable, not merely
            // present in the layout.
            assertTrue(coupon.getDrawable() != null && coupon.getHeight() > 0);

            host.step("@180,100");
            host.step("couponPin=WRONG");
            host.step("OK");
            assertTrue(host.texts().contains("That coupon redemption code is invalid. Please try again."));
            host.step("OK");
            // A refused PIN leaves the coupon unredeemed, so no color filter has been applied.
            assertNull(coupon.getColorFilter());

            host.step("@180,100");
            host.step("couponPin=PRIDECAFE");
            host.step("OK");
            assertTrue(host.texts().contains("The coupon has been redeemed."));
            host.step("OK");
            assertEquals(View.VISIBLE, host.current().findViewById(R.id.couponRedeemed).getVisibility());
            assertNotNull(coupon.getColorFilter());

            host.step("@180,100");
            // Once the coupon is redeemed, tapping it opens no dialog, so it cannot be redeemed a
            // second time.
            assertNull(host.dialog());
        } finally {
            host.stop();
        }
    }
}
