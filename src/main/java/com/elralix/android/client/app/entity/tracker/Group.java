/*
 * Describes a tracker group by id, title and a packed color int. The color arrives as a hex string
 * through setColor, which converts it and stores the int.
 */
package com.elralix.android.client.app.entity.tracker;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class Group {

    public int id;
    public String title;
    public Integer colorInt;

    public Group() {
    }

    /**
     * The int color argument is autoboxed into the nullable Integer field.
     */
    public Group(int id, String title, int colorInt) {
        this.id = id;
        this.title = title;
        this.colorInt = colorInt;
    }

    /**
     * Group color is set via {@link #setColor(String)}, therefore
     * this property is excluded from parsing.
     */
    @JsonIgnore
    public Integer getColorInt() {
        return colorInt;
    }

    public void setColor(String color) {
        // Prepends '#' so that a bare hex string such as "FF0000" can be parsed; Color.parseColor
        // throws IllegalArgumentException on an unknown format.
        colorInt = Color.parseColor("#" + color);
    }

    @Override
    public String toString() {
        return "Group{"
            + "id=" + id
            + ", title='" + title + '\''
            + ", colorInt='" + colorInt + '\''
            + '}';
    }
}
