/*
 * Describes a rectangle by its north-west and south-east corners, with value equality, hashing and
 * text output built from both corners.
 */
package com.elralix.android.client.app.entity.geocoder

import com.elralix.android.commons.entity.geocoder.LatLng

class LatLngBounds(
        var nw: LatLng = LatLng(),
        var se: LatLng = LatLng()
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact runtime class, so a null or any other type compares unequal.
        if (other?.javaClass != LatLngBounds::class.java) return false
        other as LatLngBounds
        if (nw != other.nw) return false
        if (se != other.se) return false
        return true
    }

    override fun hashCode(): Int {
        var result = nw.hashCode()
        // Combines the two corner hashes with the usual multiplier of 31, so corner order affects
        // the hash, matching equals.
        result = 31 * result + se.hashCode()
        return result
    }

    override fun toString(): String {
        return "LatLngBounds(nw=$nw, se=$se)"
    }

}
