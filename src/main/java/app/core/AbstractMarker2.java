/*
 * Declares an empty abstract class with no members, fields or methods.
 */
package app.core;

public abstract class AbstractMarker2 {
}
