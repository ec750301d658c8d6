/*
 * Holder of one mutable public long; its constructor passes 1 to the base holder.
 */
package app.core;

public class LongHolder extends ValueHolder {
    public long x;

    public LongHolder() {
        super(1);
    }
}
