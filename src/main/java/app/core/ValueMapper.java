/*
 * Contract for operations on untyped values, including comparison, encoding, validation and
 * conversion into maps or result metadata.
 */
package app.core;

import java.util.Map;

interface ValueMapper {
    Object apply(Object obj, Object obj2);

    int compare(int i, Object obj, Object obj2);

    Object encode(Object obj);

    boolean isValid(Object obj);

    Map toDictionary(Object obj);

    Map toMap(Object obj);

    EntryFormat.Metadata toResult(Object obj);

    Object unwrap(Object obj);
}
