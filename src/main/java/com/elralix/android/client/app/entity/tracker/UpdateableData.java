/*
 * Serves as the base for readings that carry the time of their last update and a nullable signal
 * level, which subclasses print after their own fields.
 */
package com.elralix.android.client.app.entity.tracker;

import org.joda.time.DateTime;

public abstract class UpdateableData {

    public DateTime updated;
    public Integer signalLevel;

    @Override
    public String toString() {
        return "UpdateableData{"
            + "updated=" + updated
            + ", signalLevel=" + signalLevel
            + '}';
    }
}
