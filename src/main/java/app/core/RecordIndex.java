/*
 * Declares lookups between positions, long ids and the item list of each id.
 */
package app.core;

import java.util.List;

public interface RecordIndex {

    int count();

    long idAt(int position);

    List itemsFor(long id);

    int positionOf(long id);
}
