/*
 * Describes a named, typed payload whose bytes come from applying its encoder to the source data.
 * getBytes encodes again on every call and caches nothing, and instances come from the builder
 * backed by EncodedPayloadImpl.
 */
package app.core;

abstract class EncodedPayload {
    public static Builder builder() {
        return new EncodedPayloadImpl.Builder();
    }

    public abstract Config getType();

    abstract Payload getSource();

    public byte[] getBytes() {
        return (byte[])getEncoder().apply(getSource().getData());
    }

    abstract RetryPolicy2 getEncoder();

    public abstract HttpClient getContentType();

    public abstract String getName();

    public static abstract class Builder {

        abstract Builder setType(Config config);

        abstract Builder setSource(Payload payload);

        abstract Builder setEncoder(RetryPolicy2 encoder);

        public abstract Builder setContentType(HttpClient contentType);

        public abstract Builder setName(String name);

        public abstract EncodedPayload build();
    }
}
