package com.fendedex.library;

import com.sensorsdata.analytics.android.sdk.advert.utils.OaidHelper;

/**
 * The advertising values that LDTracking sends with each event.
 */
public class AdSystemUtils {

    // The device's OAID, "" on a device with no OAID service.
    public String get_OAID() {
        return OaidHelper.getOAID(MyApplication.context);
    }
}
