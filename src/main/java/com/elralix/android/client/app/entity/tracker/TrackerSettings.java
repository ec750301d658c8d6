/*
 * Holds settings for a tracker: the inherited label plus a nullable group id, both fixed at
 * construction.
 */
package com.elralix.android.client.app.entity.tracker;

public class TrackerSettings extends TrackerSettingsBase {

    public final Integer groupId;

    public TrackerSettings(String label, Integer groupId) {
        super(label);
        this.groupId = groupId;
    }

    @Override
    public String toString() {
        return "TrackerSettings{"
            + "groupId=" + groupId
            + "} " + super.toString();
    }
}
