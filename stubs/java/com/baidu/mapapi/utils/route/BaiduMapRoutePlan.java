/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.utils.route.BaiduMapRoutePlan): route planning
 * is handed to the Baidu map app, which is never installed here, so it always throws.
 */
package com.baidu.mapapi.utils.route;

import android.content.Context;

public class BaiduMapRoutePlan {
    private BaiduMapRoutePlan() {
    }

    public static void openBaiduMapDrivingRoute(RouteParaOption para, Context context) throws Exception {
        throw new Exception("Baidu map app is not installed");
    }
}
