/*
 * Three scale levels, each holding a multiplier that ranges from half to one-and-a-half.
 */
package app.core;

public enum ScaleLevel {
    LOW(0.5f),
    NORMAL(1.0f),
    HIGH(1.5f);

    private final float multiplier;

    ScaleLevel(float multiplier) {
        this.multiplier = multiplier;
    }
}
