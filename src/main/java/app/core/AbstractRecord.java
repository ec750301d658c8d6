/*
 * Empty abstract base type; it declares no fields, constructors or methods of its own.
 */
package app.core;

public abstract class AbstractRecord {
}
