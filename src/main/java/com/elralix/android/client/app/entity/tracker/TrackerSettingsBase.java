/*
 * Holds an immutable tracker label; TrackerSettings extends it with a group id.
 */
package com.elralix.android.client.app.entity.tracker;

public class TrackerSettingsBase {

    public final String label;

    public TrackerSettingsBase(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return "TrackerSettingsBase{"
            + "label='" + label + '\''
            + '}';
    }
}
