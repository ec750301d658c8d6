/*
 * Defines a single-method callback that receives one value of type T.
 */
package app.core;

public interface OutputCallback<T> {
    void accept(T output);
}
