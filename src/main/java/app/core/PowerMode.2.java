package app.core;

/**
 * Ordinals follow declaration order, so reordering constants changes ordinal() and compareTo
 * results.
 */
public enum PowerMode {
    LOW_POWER,
    HIGH_SPEED
}
