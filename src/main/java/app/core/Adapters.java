/*
 * Wraps Okio sinks and sources in buffered ones. Each call builds a new wrapper, and a null
 * argument fails the Kotlin non-null check before any wrapping happens.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.RealBufferedSink;
import okio.RealBufferedSource;
import okio.Sink;
import okio.Source;

abstract class Adapters {

    public static final BufferedSink adaptFirst(Sink dispatcher) {
        Intrinsics.checkNotNullParameter(dispatcher, "<this>");
        return new RealBufferedSink(dispatcher);
    }

    public static final BufferedSource adaptSecond(Source fence) {
        Intrinsics.checkNotNullParameter(fence, "<this>");
        return new RealBufferedSource(fence);
    }
}
