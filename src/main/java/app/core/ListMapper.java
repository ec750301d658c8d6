/*
 * Maps a collection through a TrackerFilter into a new ArrayList sized to the input, via
 * CollectionUtils.mapTo.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ListMapper {

    public static List mapToList(Collection items, TrackerFilter filter) {
        final List list = new ArrayList(items.size());
        return (List) CollectionUtils.mapTo(items, filter, list);
    }
}
