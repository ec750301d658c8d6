/*
 * Declares an abstract subclass of ResponseBase that adds no members of its own.
 */
package app.core;

public abstract class AbstractResponse extends ResponseBase {
}
