package app.core;

public abstract class BytesParser implements ProtoParser {
    @Override
    public final ProtoParser parseFromBytes(byte[] bytes) {
        // Offset 0 and length bytes.length cover the whole array. A null array throws
        // NullPointerException when its length is read.
        return parsePartial(bytes, 0, bytes.length);
    }

    public abstract BytesParser parsePartial(byte[] bytes, int offset, int length);

    public abstract BytesParser parsePartialWithRegistry(byte[] bytes, int offset, int length, ProtoExtensionRegistry registry);

    @Override
    public final ProtoParser parseFromBytesWithRegistry(byte[] bytes, ProtoExtensionRegistry registry) {
        // Works like parseFromBytes, but also passes the extension registry to the partial parse.
        return parsePartialWithRegistry(bytes, 0, bytes.length, registry);
    }
}
