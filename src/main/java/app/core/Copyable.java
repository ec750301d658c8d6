/*
 * Declares one operation through which an object returns a copy of itself.
 */
package app.core;

public interface Copyable {

    Copyable copy();
}
