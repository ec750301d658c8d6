package com.elralix.android.commons.entity;

/**
 * An entity with a long id, as the server sends it.
 */
public abstract class AbstractIdentifiableLong {

    public long id;

    @Override
    public String toString() {
        return "id=" + id;
    }
}
