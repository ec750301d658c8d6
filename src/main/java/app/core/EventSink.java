/*
 * Receives timestamped log messages with a severity; it can be reset and exposes a sink handle.
 */
package app.core;

public interface EventSink {
    void reset();

    void emit(long timeUnixNano, LogLevels.Severity severity, String message);

    SinkHandle getSink();
}
