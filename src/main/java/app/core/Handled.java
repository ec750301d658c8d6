/*
 * Declares a type that exposes its Handle through a single getter.
 */
package app.core;

public interface Handled {
    Handle getHandle();
}
