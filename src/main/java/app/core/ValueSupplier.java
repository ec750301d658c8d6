/*
 * Single-method contract for any object that can provide a ValueSource2.
 */
package app.core;

public interface ValueSupplier {
    ValueSource2 getSource();
}
