// Plain stand-in for AMap's AMapLocationListener (no device location, no network).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
