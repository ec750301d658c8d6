/*
 * Single-method interface whose release() takes no arguments and returns nothing.
 */
package app.core;

public interface Releasable {
    void release();
}
