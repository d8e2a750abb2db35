// Plain stand-in for AMap's GeocodeResult (no network): forward geocoding is never asked for here.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
