/*
 * Wraps any two values in a new SensorStateItem.
 */
package app.core;

public abstract class PairsKt {
    public static final SensorStateItem pair(Object item, Object state) {
        return new SensorStateItem(item, state);
    }
}
