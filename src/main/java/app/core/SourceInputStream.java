/*
 * Adapts a StreamSource to InputStream. The source is opened with the stored request on the first
 * read or on ensureOpen. Reads pass straight through, and bytesRead totals the bytes delivered.
 * close closes the source only once, and any read after close fails the state check.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class SourceInputStream extends InputStream {
    private boolean closed = false;
    private long bytesRead;
    private boolean opened = false;
    private final StreamSource source;
    private final byte[] singleByte;
    private final SourceSpec request;

    @Override
    public int read() throws IOException {
        // Masking with 0xff turns a byte of -1 into 255, so it cannot be confused with end of
        // stream.
        return read(this.singleByte) != -1 ? this.singleByte[0] & 0xff : -1;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        Checks.checkState(!this.closed);
        this.open();
        int count = this.source.read(buffer, offset, length);
        // End of stream returns -1 without touching bytesRead.
        if (count == -1) {
            return -1;
        }
        this.bytesRead += (long) count;
        return count;
    }

    @Override
    public void close() throws SourceCloser.CloseException, CloseFailedException, CacheSink.SinkException,
            WriteBuffer.FlushException, StreamCache.CacheException {
        // Repeated close calls do nothing, so the source is closed at most once.
        if (!this.closed) {
            this.source.close();
            this.closed = true;
        }
    }

    public SourceInputStream(StreamSource source, SourceSpec request) {
        this.source = source;
        this.request = request;
        this.singleByte = new byte[1];
    }

    // Opens the underlying source lazily, at most once.
    private void open() throws SourceOpenException, SourceAccessException, UnsupportedEncodingException {
        if (!this.opened) {
            this.source.open(this.request);
            this.opened = true;
        }
    }

    /**
     * Opens eagerly, so open exceptions surface here rather than on the first read.
     */
    public void ensureOpen() throws SourceOpenException, SourceAccessException, UnsupportedEncodingException {
        this.open();
    }
}
