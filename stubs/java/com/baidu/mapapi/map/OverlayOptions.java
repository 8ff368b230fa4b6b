/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.OverlayOptions): describes an overlay;
 * BaiduMap.addOverlay creates the overlay from it.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
