/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapPoi): a point of interest tapped on
 * the map. The stand-in draws no points of interest, so none is ever passed to a listener.
 */
package com.baidu.mapapi.map;

public final class MapPoi {
    private MapPoi() {
    }
}
