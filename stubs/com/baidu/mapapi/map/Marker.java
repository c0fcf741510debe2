// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Marker): an icon at a point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    /**
     * Fixed once added, unlike Baidu's Marker, which setPosition can move.
     */
    final LatLng position;
    final int zIndex;
    final boolean draggable;
    final BitmapDescriptor icon;

    Marker(BaiduMap map, LatLng position, int zIndex, boolean draggable, BitmapDescriptor icon) {
        super(map);
        this.position = position;
        this.zIndex = zIndex;
        this.draggable = draggable;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
