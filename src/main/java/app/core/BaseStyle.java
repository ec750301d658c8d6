/*
 * Abstract base that implements Handled but adds no members of its own.
 */
package app.core;

public abstract class BaseStyle implements Handled {
}
