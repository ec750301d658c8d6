/*
 * Declares an abstract CollectionBase subtype with no members of its own.
 */
package app.core;

public abstract class EmptyCollections extends CollectionBase {
}
