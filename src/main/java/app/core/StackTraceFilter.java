package app.core;

/**
 * Maps a stack trace to a filtered array of elements.
 */
public interface StackTraceFilter {

    StackTraceElement[] filter(StackTraceElement[] stackTrace);
}
