/*
 * Interface with a single getter returning a Target.
 */
package app.core;

public interface HasType {

    Target getType();
}
