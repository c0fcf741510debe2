// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView): a plain View without map tiles; it
// keeps its BaiduMap and draws the markers and the user's position around the map's target.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        setBackgroundColor(0xFFE8E4D8);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8E4D8);
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MapStatus status = map.getMapStatus();
        MyLocationData me = map.getLocationData();
        LatLng centre = status.target != null ? status.target
                : me != null ? new LatLng(me.latitude, me.longitude) : null;
        if (centre == null) {
            return;
        }
        // Web-Mercator-like scale: 256 px for the whole world at zoom 0
        double pxPerDegree = 256 * Math.pow(2, status.zoom) / 360;
        float radius = 8 * getResources().getDisplayMetrics().density;
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        Collections.sort(markers, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return a.zIndex - b.zIndex;
            }
        });
        for (Marker marker : markers) {
            // Latitude maps to pixels linearly here, unlike Baidu's Mercator map, which stretches
            // it more the further a point lies from the equator.
            float x = (float) (getWidth() / 2 + (marker.position.longitude - centre.longitude) * pxPerDegree);
            float y = (float) (getHeight() / 2 - (marker.position.latitude - centre.latitude) * pxPerDegree);
            Bitmap icon = marker.icon != null ? marker.icon.getBitmap() : null;
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, radius, paint);
            }
        }
        if (me != null) {
            float x = (float) (getWidth() / 2 + (me.longitude - centre.longitude) * pxPerDegree);
            float y = (float) (getHeight() / 2 - (me.latitude - centre.latitude) * pxPerDegree);
            MyLocationConfiguration config = map.getLocationConfiguration();
            Bitmap icon = config != null && config.customMarker != null ? config.customMarker.getBitmap() : null;
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, null);
            } else {
                paint.setColor(0xFF2D8CF0);
                canvas.drawCircle(x, y, radius, paint);
            }
        }
    }
}
