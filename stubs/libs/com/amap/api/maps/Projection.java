// Plain stand-in for AMap's Projection (no map rendering, no network): target at the view centre, 156543.03*cos(lat)/2^zoom m per pixel.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final CameraPosition camera;
    private final int cx, cy;
    private final double degPerPx, cosLat;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        cx = (width > 0 ? width : 1080) / 2;
        cy = (height > 0 ? height : 1920) / 2;
        // A linear mapping around the target, latitude scaled by cos of its latitude, instead of
        // AMap's Mercator projection.
        degPerPx = 360.0 / (256 * Math.pow(2, camera.zoom));
        cosLat = Math.cos(Math.toRadians(camera.target.latitude));
    }

    public LatLng fromScreenLocation(Point p) {
        return new LatLng(camera.target.latitude - (p.y - cy) * degPerPx * cosLat,
                camera.target.longitude + (p.x - cx) * degPerPx);
    }

    public Point toScreenLocation(LatLng l) {
        return new Point((int) Math.round(cx + (l.longitude - camera.target.longitude) / degPerPx),
                (int) Math.round(cy - (l.latitude - camera.target.latitude) / (degPerPx * cosLat)));
    }

    float metersPerPixel() {
        return (float) (156543.03 * cosLat / Math.pow(2, camera.zoom));
    }
}
