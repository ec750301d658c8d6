/*
 * Abstract base holding one immutable int, readable within the package.
 */
package app.core;

abstract class ValueHolder {
    private final int value;

    ValueHolder(int value) {
        this.value = value;
    }

    final int getValue() {
        return this.value;
    }
}
