/*
 * Unchecked exception that passes only a message string to RuntimeException.
 */
package app.core;

public class AppException extends RuntimeException {
    public AppException(String message) {
        super(message);
    }
}
