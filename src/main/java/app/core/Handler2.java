/*
 * Handles a decode failure together with a continuation reference and returns a result.
 */
package app.core;

public interface Handler2 {
    Object process(DecodeException decodeException, ContinuationRef continuation);
}
