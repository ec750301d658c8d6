/*
 * Marker interface that extends Listener2 and adds no members of its own.
 */
package app.core;

public interface ExtendedSource extends Listener2 {
}
