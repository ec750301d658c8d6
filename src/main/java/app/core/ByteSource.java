/*
 * Closeable byte source that reads up to byteCount bytes into an okio Buffer and exposes its
 * Timeout.
 */
package app.core;

import okio.Buffer;
import okio.Timeout;

import java.io.Closeable;
import java.io.IOException;

public interface ByteSource extends Closeable {
    @Override
    void close() throws IOException;

    long read(Buffer buffer, long byteCount);

    Timeout timeout();
}
