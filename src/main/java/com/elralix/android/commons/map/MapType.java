package com.elralix.android.commons.map;

/**
 * The kinds of map; the names are those the dealer settings send.
 */
public enum MapType {
    google, mapbox, satellite, hybrid, osmmapnik, terrain, wikimapia
}
