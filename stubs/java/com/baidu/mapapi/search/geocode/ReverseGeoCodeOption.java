/*
 * Stand-in for the Baidu search SDK (com.baidu.mapapi.search.geocode.ReverseGeoCodeOption): the
 * position of a reverse geocoding request.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    LatLng mLocation;

    public ReverseGeoCodeOption() {
    }

    public ReverseGeoCodeOption location(LatLng location) {
        mLocation = location;
        return this;
    }
}
