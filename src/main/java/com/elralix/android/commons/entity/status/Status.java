package com.elralix.android.commons.entity.status;

import java.io.Serializable;

/**
 * A tracker status of a listing; color is hex without '#', or null.
 */
public class Status implements Serializable {

    public int id;

    public String label;

    public String color;

    @Override
    public boolean equals(Object o) {
        return o instanceof Status && ((Status) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return label;
    }
}
