package app.core;

/**
 * Each method returns a new buffered wrapper around its argument on every call.
 */
abstract class Adapters {

    public static final BufferedDataSink adaptFirst(DataSink dispatcher) {
        ParameterChecks.checkNotNullParameter(dispatcher, "<this>");
        return new RealBufferedDataSink(dispatcher);
    }

    public static final BufferedByteSource adaptSecond(ByteSource fence) {
        ParameterChecks.checkNotNullParameter(fence, "<this>");
        return new RealBufferedByteSource(fence);
    }
}
