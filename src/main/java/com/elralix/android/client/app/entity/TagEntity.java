/*
 * Holds a task tag read from JSON, whose colour becomes an Android colour int on demand.
 */
package com.elralix.android.client.app.entity;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A task tag; color is hex without '#'.
 */
public class TagEntity {

    public int id;
    public String name;
    public String color;

    /**
     * Left out of JSON; null gives gray, and "FF0000" gives opaque red 0xFFFF0000.
     */
    @JsonIgnore
    public int getParsedColor() {
        return color == null ? Color.GRAY : Color.parseColor("#" + color);
    }

    @Override
    public String toString() {
        return name;
    }
}
