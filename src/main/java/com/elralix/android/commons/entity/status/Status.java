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
    public String toString() {
        return label;
    }
}
