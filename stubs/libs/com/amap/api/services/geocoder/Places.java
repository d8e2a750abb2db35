// Table of named places for the AMap reverse geocoder stand-in (no network): the nearest one names a point.
package com.amap.api.services.geocoder;

public final class Places {
    private static final RegeocodeAddress[] PLACES = {
            new RegeocodeAddress(39.9150, 116.4040, "北京市", "北京市", "东城区", "东华门街道", "王府井", "北京市东城区东华门街道王府井大街"),
            new RegeocodeAddress(39.9250, 116.3970, "北京市", "北京市", "东城区", "景山街道", "景山", "北京市东城区景山街道景山前街"),
            new RegeocodeAddress(39.9370, 116.4030, "北京市", "北京市", "东城区", "交道口街道", "南锣鼓巷", "北京市东城区交道口街道南锣鼓巷"),
            new RegeocodeAddress(39.9080, 116.4300, "北京市", "北京市", "东城区", "建国门街道", "建国门", "北京市东城区建国门街道建国门内大街"),
            new RegeocodeAddress(39.8990, 116.3980, "北京市", "北京市", "东城区", "前门街道", "前门", "北京市东城区前门街道前门大街"),
            new RegeocodeAddress(39.9070, 116.3740, "北京市", "北京市", "西城区", "西长安街街道", "西单", "北京市西城区西长安街街道西单北大街"),
            new RegeocodeAddress(39.9090, 116.4600, "北京市", "北京市", "朝阳区", "建外街道", "国贸", "北京市朝阳区建外街道建国门外大街"),
    };

    /**
     * Any point, even one far outside Beijing, is named after one of these seven places, where
     * AMap would name its real location.
     */
    public static RegeocodeAddress nearest(double lat, double lng) {
        RegeocodeAddress best = PLACES[0];
        for (RegeocodeAddress place : PLACES) {
            if (distance(lat, lng, place) < distance(lat, lng, best)) {
                best = place;
            }
        }
        return best;
    }

    // Great-circle distance in metres.
    static double distance(double lat, double lng, RegeocodeAddress place) {
        double dLat = Math.toRadians(place.latitude - lat), dLng = Math.toRadians(place.longitude - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(place.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
