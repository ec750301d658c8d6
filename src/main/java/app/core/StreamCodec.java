package app.core;

import app.core.Wg;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Declares creating a value, and decoding from or encoding to streams, where each stream step
 * takes a Wg argument.
 */
public interface StreamCodec {
    Object create();
    Object decode(InputStream in, Wg continuation) throws DecodeException;
    Object encode(Object value, OutputStream out, Wg continuation);
}
