/*
 * Contract for a stream parser that reads from a StreamSource into a sink set by the caller,
 * reports whether it has finished or holds data, and can be duplicated.
 */
package app.core;

import java.io.IOException;

public interface StreamCodec2 {
    void  setSink(StreamSink sink);
    boolean  parseFrom(StreamSource source) throws IOException;

    void  close();

    boolean  isFinished();

    boolean  hasData();

    StreamCodec2 duplicate();

}
