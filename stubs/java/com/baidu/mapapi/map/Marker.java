/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Marker): a marker overlay with a
 * position, an icon and a z-index. Nothing is drawn; the values are kept.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final LatLng mPosition;
    private BitmapDescriptor mIcon;
    private final int mZIndex;

    Marker(LatLng position, BitmapDescriptor icon, int zIndex) {
        mPosition = position;
        mIcon = icon;
        mZIndex = zIndex;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public int getZIndex() {
        return mZIndex;
    }
}
