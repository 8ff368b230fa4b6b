/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.utils.route.RouteParaOption): start and end
 * points and names of a route to hand to the Baidu map app, set by chained calls.
 */
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

public class RouteParaOption {
    private LatLng mStartPoint;
    private LatLng mEndPoint;
    private String mStartName;
    private String mEndName;

    public RouteParaOption() {
    }

    public RouteParaOption startPoint(LatLng startPoint) {
        mStartPoint = startPoint;
        return this;
    }

    public RouteParaOption endPoint(LatLng endPoint) {
        mEndPoint = endPoint;
        return this;
    }

    public RouteParaOption startName(String startName) {
        mStartName = startName;
        return this;
    }

    public RouteParaOption endName(String endName) {
        mEndName = endName;
        return this;
    }

    public LatLng getStartPoint() {
        return mStartPoint;
    }

    public LatLng getEndPoint() {
        return mEndPoint;
    }

    public String getStartName() {
        return mStartName;
    }

    public String getEndName() {
        return mEndName;
    }
}
