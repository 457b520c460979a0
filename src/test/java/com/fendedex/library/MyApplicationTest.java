/*
 * Checks that starting the Robolectric application runs MyApplication.onCreate. That call should
 * fill the static context and helper fields and start the SDK with the sa_server_url string. It
 * also checks that resetCallBackList removes a code from the static list.
 */
package com.fendedex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startFillsStaticsAndStartsSdk() {
        Object app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertSame(app, MyApplication.context);
        assertNotNull(MyApplication.mcSystemUtils);
        assertNotNull(MyApplication.adSystemUtils);
        assertEquals(MyApplication.context.getString(R.string.sa_server_url),
                SensorsDataAPI.sharedInstance().getServerUrl());
        // The test build's versionCode is expected to be 1.
        assertEquals(1, MyApplication.mcSystemUtils.get_app_version());
        assertEquals(SensorsDataAPI.sharedInstance().getDistinctId(), MyApplication.mcSystemUtils.get_who());
    }

    @Test
    public void resetCallBackListRemovesTheCode() {
        // Wrapped in a new ArrayList because the list from Arrays.asList is fixed-size and would
        // reject remove.
        MyApplication.callBackList = new ArrayList<>(Arrays.asList(3, 5, 8));
        // 5 is removed as a value, not as an index: [3, 5, 8] becomes [3, 8].
        LDTracking.resetCallBackList(5);
        assertEquals(Arrays.asList(3, 8), MyApplication.callBackList);
        // Removing 9, which is not in the list, leaves it unchanged and throws nothing.
        LDTracking.resetCallBackList(9);
        assertEquals(Arrays.asList(3, 8), MyApplication.callBackList);
    }
}
