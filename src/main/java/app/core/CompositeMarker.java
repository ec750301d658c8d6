/*
 * Declares a marker interface that extends Marker and adds no members.
 */
package app.core;

public interface CompositeMarker extends Marker {
}
