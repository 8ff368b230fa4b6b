/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Overlay): something added to a BaiduMap,
 * carrying an extra-info Bundle for the app.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
    private Bundle mExtraInfo;

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
    }
}
