/*
 * Pairs a night-mode flag with an Android Configuration; both fields are final and set only by the
 * constructor.
 */
package app.core;

import android.content.res.Configuration;

public final class ConfigurationChange {
    private final Configuration configuration;
    private final boolean nightMode;

    public ConfigurationChange(boolean nightMode, Configuration configuration) {
        this.nightMode = nightMode;
        this.configuration = configuration;
    }
}
