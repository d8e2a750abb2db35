// Plain stand-in for AMap's RegeocodeAddress (no network): one named place of the table in Places.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    final double latitude, longitude;
    /**
     * Only the name parts are kept; AMap's class also returns roads, POIs and more, which this
     * stub lacks.
     */
    private final String province, city, district, township, neighborhood, formatAddress;

    RegeocodeAddress(double latitude, double longitude, String province, String city, String district,
                     String township, String neighborhood, String formatAddress) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
        this.township = township;
        this.neighborhood = neighborhood;
        this.formatAddress = formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTownship() {
        return township;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
