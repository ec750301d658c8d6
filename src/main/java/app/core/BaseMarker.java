/*
 * Declares an empty abstract base class that has no members and no behavior.
 */
package app.core;

public abstract class BaseMarker {
}
