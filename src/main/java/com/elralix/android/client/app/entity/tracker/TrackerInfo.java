/*
 * Describes one tracker by its group id, label, avatar file name, clone flag and source info. It
 * is Serializable.
 */
package com.elralix.android.client.app.entity.tracker;

import com.elralix.android.commons.entity.AbstractIdentifiable;

import java.io.Serializable;

public class TrackerInfo extends AbstractIdentifiable implements Serializable {

    public int groupId;

    public String label;

    public String avatarFileName;

    public boolean clone;

    public SourceInfo source;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TrackerInfo that = (TrackerInfo) o;
        // Compares only the id and the exact class, so two trackers with the same id are equal
        // even if their labels or sources differ.
        return this.id == that.id;
    }

    @Override
    public String toString() {
        // Returns just the label, which is null when no label was set.
        return label;
    }
}
