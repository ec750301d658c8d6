/*
 * Gets a key's value and throws NoSuchElementException when the key is absent, yet returns null
 * for a key that is present with a null value.
 */
package app.core;

import java.util.Map;
import java.util.NoSuchElementException;

abstract class MapUtils {

    public static final Object getOrThrow(final Map map, final Object key) {
        Intrinsics.checkNotNullParameter(map, "<this>");
        if (map instanceof MapWrapper) {
            return ((MapWrapper) map).valueFor(key);
        }
        final Object value = map.get(key);
        // containsKey runs only after get returns null, which tells a missing key apart from a
        // stored null.
        if (value == null && !map.containsKey(key)) {
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        }
        return value;
    }
}
