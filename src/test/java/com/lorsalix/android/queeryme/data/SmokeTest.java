package com.lorsalix.android.queeryme.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lorsalix.android.queeryme.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest
{
    @Test
    public void citiesLoad() throws Exception
    {
        Context c = TestHost.start();
        DataVault.refreshCities(c, null, true, false);
        assertEquals(2, DataVault.getNumCities());
        final int[] n = {0};
        DataVault.refreshCities(c, k -> n[0]++, true, true);
        TestHost.await(() -> n[0] == 1);
    }
}
