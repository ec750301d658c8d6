/*
 * Adapts map-typed message fields to ValueMapper by casting its untyped arguments to LiteMapField
 * and MapEntryCodec. It creates empty mutable map fields, merges one map into another, freezes
 * maps and sums their encoded size entry by entry.
 */
package app.core;

import java.util.Map;
import java.util.Set;

class MapFieldSchema implements ValueMapper {
    MapFieldSchema() {
    }

    /**
     * Each entry is sized by the codec with the same field number and the sizes are summed; an
     * empty map gives 0.
     */
    private static int computeMapSize(int fieldNumber, Object mapField, Object entryCodec) {
        LiteMapField map = (LiteMapField) mapField;
        MapEntryCodec codec = (MapEntryCodec) entryCodec;
        if (map.isEmpty()) {
            return 0;
        }
        int size = 0;
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            size += codec.computeSize(fieldNumber, entry.getKey(), entry.getValue());
        }
        return size;
    }

    /**
     * An immutable destination is replaced by a mutable copy before merging, so callers must keep
     * the returned map rather than the argument; an empty source returns the destination
     * untouched.
     */
    private static LiteMapField mergeMaps(Object destination, Object source) {
        LiteMapField target = (LiteMapField) destination;
        LiteMapField other = (LiteMapField) source;
        if (other.isEmpty()) {
            return target;
        }
        if (!target.isMutable()) {
            target = target.mutableCopy();
        }
        target.mergeFrom(other);
        return target;
    }

    @Override
    public Object apply(Object destination, Object source) {
        return mergeMaps(destination, source);
    }

    /**
     * Freezes the map in place and returns the same object.
     */
    @Override
    public Object unwrap(Object mapField) {
        LiteMapField map = (LiteMapField) mapField;
        map.makeImmutable();
        return map;
    }

    @Override
    public MapEntryCodec.Metadata toResult(Object entryCodec) {
        MapEntryCodec codec = (MapEntryCodec) entryCodec;
        return codec.getMetadata();
    }

    @Override
    public Map toMap(Object mapField) {
        return (LiteMapField) mapField;
    }

    @Override
    public Object encode(Object defaultEntry) {
        // Ignores its argument and returns a new mutable copy of the empty map field on every
        // call.
        return LiteMapField.emptyMapField().mutableCopy();
    }

    @Override
    public int compare(int fieldNumber, Object mapField, Object entryCodec) {
        return computeMapSize(fieldNumber, mapField, entryCodec);
    }

    @Override
    public boolean isValid(Object mapField) {
        // True only once the map has been made immutable.
        return !((LiteMapField) mapField).isMutable();
    }

    @Override
    public Map toDictionary(Object mapField) {
        return (LiteMapField) mapField;
    }

}
