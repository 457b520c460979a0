// Stand-in for the outside library's BaseCommonUtil, which can't be had here: only the flag this project reads.
package com.xlhd.basecommon.utils;

public class BaseCommonUtil {

    // Set by the app in development builds; LogInterceptor logs only while it is true.
    public static boolean isDev;
}
