package com.fendedex.library;

import android.app.Application;
import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's Application: Android creates it from the manifest. onCreate fills the static
 * fields that LDTracking and KuaiShouSystemInfo read and starts the Sensors Analytics SDK.
 */
public class MyApplication extends Application {

    public static Context context;
    public static MCSystemUtils mcSystemUtils;
    public static AdSystemUtils adSystemUtils;
    // The custom-event codes that have already been called back.
    public static List<Integer> callBackList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Android creates one Application a process; a host that creates more (Robolectric, one a
        // test) keeps the first start of the SDK, whose threads would otherwise race over one queue.
        boolean sdkStarted = context != null;
        context = this;
        mcSystemUtils = new MCSystemUtils();
        adSystemUtils = new AdSystemUtils();
        if (!sdkStarted) {
            SensorsDataAPI.startWithConfigOptions(this, new SAConfigOptions(getString(R.string.sa_server_url)));
        }
    }

    public static void resetCallBackList(int customEvent) {
        callBackList.remove(Integer.valueOf(customEvent));
    }
}
