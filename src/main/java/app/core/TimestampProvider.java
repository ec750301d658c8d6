/*
 * Supplies a time value in milliseconds through getTimeMillis.
 */
package app.core;

public interface TimestampProvider {
    long getTimeMillis();
}
