package app.core;

/**
 * Declares no members; subclasses share only this type.
 */
public abstract class AbstractBase {
}
