/*
 * Mutable data holder for the signed-in account's profile, balance and display preferences. Fields
 * are public and may be null, since boxed types such as Double and Boolean are used. toString
 * gives a one-line text form, with string fields wrapped in single quotes.
 */
package com.elralix.android.client.app.entity.user;

import app.core.MeasurementSystem;

import com.elralix.android.client.app.entity.gis.GeocoderType;

import java.util.Locale;

public class UserInfo {

    public Integer id;
    public String login;
    public String title;
    public Double balance;
    public Double bonus;
    public Locale locale;
    public Boolean demo;
    public String timeZone;
    public MeasurementSystem measurementSystem;
    public GeocoderType defaultGeocoder;

    @Override
    public String toString() {
        return "UserInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", balance=" + balance +
                ", bonus=" + bonus +
                ", locale=" + locale +
                ", demo=" + demo +
                ", timeZone='" + timeZone + '\'' +
                ", measurementSystem=" + measurementSystem +
                '}';
    }
}
