/*
 * Static guards that throw IllegalArgumentException, NullPointerException or IllegalStateException
 * with the given message when a check fails, and otherwise return the checked value or nothing.
 */
package app.core;

import java.util.Objects;

public abstract class Preconditions2 {
    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * A null value throws NullPointerException with no message.
     */
    public static Object checkObject(Object value) {
        Objects.requireNonNull(value);
        return value;
    }

    public static Object checkNotNull(Object value, String errorMessage) {
        if (value == null) {
            throw new NullPointerException(errorMessage);
        }
        return value;
    }

    public static void checkState(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalStateException(errorMessage);
        }
    }
}
