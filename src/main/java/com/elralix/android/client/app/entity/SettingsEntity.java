package com.elralix.android.client.app.entity;

/**
 * The dealer settings that a set-up page hands over.
 */
public class SettingsEntity {

    public Integer dealer;
    public String domain;
    public String api;
}
