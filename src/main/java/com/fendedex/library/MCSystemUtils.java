package com.fendedex.library;

import android.content.pm.PackageManager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

/**
 * The user and app values that LDTracking sends with each event.
 */
public class MCSystemUtils {

    // The SDK's own per-install id, or the login id once the app logs one in.
    public String get_who() {
        return SensorsDataAPI.sharedInstance().getDistinctId();
    }

    // This app's versionCode, or 0 when the PackageManager cannot tell it.
    public int get_app_version() {
        try {
            return MyApplication.context.getPackageManager()
                    .getPackageInfo(MyApplication.context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
