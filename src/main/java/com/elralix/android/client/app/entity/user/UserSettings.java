/*
 * Mutable holder for per-user map and display choices: the geocoder and route provider to use, the
 * translit flag, a locale and a Joda DateTimeZone. All fields are public and may be null, and
 * toString prints them on one line.
 */
package com.elralix.android.client.app.entity.user;

import com.elralix.android.client.app.entity.gis.GeocoderType;
import com.elralix.android.client.app.entity.gis.RouteProviderType;

import java.util.Locale;

import org.joda.time.DateTimeZone;

public class UserSettings {

    public GeocoderType geocoder;
    public Boolean translit;
    public RouteProviderType routeProvider;
    public Locale locale;
    public DateTimeZone timeZone;

    @Override
    public String toString() {
        return "UserSettings{" +
                "geocoder=" + geocoder +
                ", routeProvider=" + routeProvider +
                ", translit=" + translit +
                ", locale=" + locale +
                ", timeZone=" + timeZone +
                '}';
    }
}
