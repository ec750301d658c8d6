/*
 * Contract for objects that expose their entries as a collection.
 */
package app.core;

import java.util.Collection;

public interface EntryProvider {
    Collection entries();
}
