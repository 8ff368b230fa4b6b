/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.utils.OpenClientUtil): there is no Baidu map
 * app and nowhere to download it from, so getLatestBaiduMapApp only counts the requests.
 */
package com.baidu.mapapi.utils;

import android.content.Context;

public class OpenClientUtil {
    private static int sLatestAppRequests;

    private OpenClientUtil() {
    }

    public static void getLatestBaiduMapApp(Context context) {
        sLatestAppRequests++;
    }

    public static int getLatestAppRequestCount() {
        return sLatestAppRequests;
    }
}
