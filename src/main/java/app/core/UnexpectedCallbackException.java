package app.core;

/**
 * Thrown when an exception is thrown by non-Glide code.
 */
@SuppressWarnings("serial")
final class UnexpectedCallbackException extends RuntimeException {
  /**
   * Keeps the original throwable as cause, so its stack trace is preserved.
   */
  UnexpectedCallbackException(Throwable cause) {
    super("Unexpected exception thrown by non-Glide code", cause);
  }
}
