/*
 * Enumerates the geocoder choices that PaasSettings lists in its geocoders field.
 */
package com.elralix.android.client.app.entity.gis;

/**
 * Geocoder type.
 */
public enum GeocoderType {
	google, yandex, progorod, osm;

}
