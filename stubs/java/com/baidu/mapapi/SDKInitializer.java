/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer): no key check and no native
 * libraries; setAgreePrivacy and initialize only record that they were called.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static boolean sAgreePrivacy;
    private static Context sContext;

    public static void setAgreePrivacy(Context context, boolean agree) {
        sAgreePrivacy = agree;
    }

    public static void initialize(Context context) {
        sContext = context;
    }

    public static boolean isAgreePrivacy() {
        return sAgreePrivacy;
    }

    public static boolean isInitialized() {
        return sContext != null;
    }
}
