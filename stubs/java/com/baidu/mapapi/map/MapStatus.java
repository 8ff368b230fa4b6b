/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatus): the map's centre (target),
 * zoom level and rotation, and the visible bound. As nothing is rendered, the bound is computed
 * plainly from target and zoom: half a width of 360 / 2^zoom degrees of longitude each side of
 * the target, and the same distance in latitude (scaled by cos(latitude)), so zooming in by one
 * level halves the bound.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final float rotate;
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom, float rotate) {
        this.target = target;
        this.zoom = zoom;
        this.rotate = rotate;
        double halfLng = 360.0 / Math.pow(2, zoom);
        double halfLat = halfLng * Math.cos(Math.toRadians(target.latitude));
        this.bound = new LatLngBounds(
                new LatLng(target.latitude + halfLat, target.longitude + halfLng),
                new LatLng(target.latitude - halfLat, target.longitude - halfLng));
    }

    @Override
    public String toString() {
        return "target: " + target + ", zoom: " + zoom + ", rotate: " + rotate;
    }
}
