/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatusUpdate): a change to the map
 * status, a new zoom and/or a new centre; what it leaves unset keeps its current value.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    private final Float mZoom;
    private final LatLng mTarget;

    MapStatusUpdate(Float zoom, LatLng target) {
        mZoom = zoom;
        mTarget = target;
    }

    MapStatus applyTo(MapStatus status) {
        return new MapStatus(mTarget != null ? mTarget : status.target,
                mZoom != null ? mZoom : status.zoom, status.rotate);
    }
}
