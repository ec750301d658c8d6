package com.elralix.android.client.app.entity.gis;

/**
 * Route provider type.
 */
public enum RouteProviderType {
	/**
	 * Lowercase constants, so renaming one changes its name() and valueOf() string.
	 */
	progorod, google ,osrm
}
