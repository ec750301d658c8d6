/*
 * Unchecked exception for invalid data, carrying only a message.
 */
package app.core;

public final class InvalidDataException extends RuntimeException {
    public InvalidDataException(String msg) {
        super(msg);
    }
}
