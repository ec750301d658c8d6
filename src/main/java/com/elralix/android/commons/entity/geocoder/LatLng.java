/*
 * Holds a serializable latitude and longitude pair with value equality, so points can be compared
 * or used as hash keys.
 */
package com.elralix.android.commons.entity.geocoder;

import java.io.Serializable;

/**
 * A point as the API sends it: {"lat": .., "lng": ..}.
 */
public class LatLng implements Serializable {

    public double lat;

    public double lng;

    public LatLng() {
    }

    public LatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLng)) return false;
        LatLng that = (LatLng) o;
        // Unlike ==, Double.compare treats NaN as equal to itself and 0.0 as different from -0.0,
        // which matches Double.hashCode below.
        return Double.compare(lat, that.lat) == 0 && Double.compare(lng, that.lng) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(lat) * 31 + Double.hashCode(lng);
    }
}
