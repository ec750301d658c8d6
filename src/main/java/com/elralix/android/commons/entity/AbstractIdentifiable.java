package com.elralix.android.commons.entity;

/**
 * An entity with an integer id, as the server sends it.
 */
public abstract class AbstractIdentifiable {

    public Integer id;

    public AbstractIdentifiable() {
    }

    public AbstractIdentifiable(int id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    @Override
    public String toString() {
        return "id=" + id;
    }
}
