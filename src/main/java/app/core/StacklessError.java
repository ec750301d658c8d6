/*
 * Supplies a StacklessError. It returns a new instance when withStackTrace is set, and otherwise
 * one shared instance whose stack trace is emptied once at class load.
 */
package app.core;

public final class StacklessError extends OptionalStackTraceException {
  private StacklessError() { }

  private static final StacklessError sharedInstance = new StacklessError();

  static {
    sharedInstance.setStackTrace(OptionalStackTraceException.EMPTY_STACK_TRACE);
  }

  public static StacklessError getInstance() {
    return OptionalStackTraceException.withStackTrace ? new StacklessError() : sharedInstance;
  }
}
