/*
 * Process-wide cache of message schemas keyed by class. schemaFor returns a cached schema or
 * creates one through the default schema source. If two threads miss at the same time, both may
 * create a schema. putIfAbsent keeps the first one stored, and both callers return that same
 * instance.
 */
package app.core;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

final class SchemaRegistry {
    private static final SchemaRegistry instance = new SchemaRegistry();
    private final ConcurrentMap messageSchemas = new ConcurrentHashMap();
    private final SchemaSource schema = new DefaultSchemaSource();

    private SchemaRegistry() {
    }

    public static SchemaRegistry getInstance() {
        return instance;
    }

    public final MessageSchema schemaFor(Class messageType) {
        ProtoChecks.checkNotNull(messageType, "messageType");
        MessageSchema cached = (MessageSchema) this.messageSchemas.get(messageType);
        if (cached != null) {
            return cached;
        }
        MessageSchema created = this.schema.createSchema(messageType);
        ProtoChecks.checkNotNull(messageType, "messageType");
        ProtoChecks.checkNotNull(created, "schema");
        MessageSchema previous = (MessageSchema) this.messageSchemas.putIfAbsent(messageType, created);
        return previous != null ? previous : created;
    }
}
