/*
 * Contract for objects that report whether they are valid.
 */
package app.core;

public interface Validatable {
    boolean isValid();
}
