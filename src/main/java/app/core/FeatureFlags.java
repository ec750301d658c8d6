/*
 * Holds a single flag check that always reports the feature as disabled.
 */
package app.core;

public abstract class FeatureFlags {

    public static boolean isEnabled() {
        return false;
    }
}
