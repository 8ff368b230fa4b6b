/*
 * Stand-in for the Baidu search SDK (com.baidu.mapapi.search.geocode.GeoCodeOption): the city and
 * address of a forward geocoding request, set by chained calls.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {
    String mCity;
    String mAddress;

    public GeoCodeOption() {
    }

    public GeoCodeOption city(String city) {
        mCity = city;
        return this;
    }

    public GeoCodeOption address(String address) {
        mAddress = address;
        return this;
    }
}
