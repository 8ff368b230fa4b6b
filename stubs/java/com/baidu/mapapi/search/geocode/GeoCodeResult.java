/*
 * Stand-in for the Baidu search SDK (com.baidu.mapapi.search.geocode.GeoCodeResult): the answer
 * to a forward geocoding request, the place's name and position.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    private LatLng mLocation;
    private String mAddress;

    public GeoCodeResult() {
    }

    public LatLng getLocation() {
        return mLocation;
    }

    public void setLocation(LatLng location) {
        mLocation = location;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }
}
