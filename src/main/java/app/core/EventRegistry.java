/*
 * Lets callers register a callback per event type, optionally together with an executor.
 */
package app.core;

import java.util.concurrent.Executor;

public interface EventRegistry {
  <T> void register(Class<T> eventType, EventCallback handler);
  <T> void registerWithExecutor(Class<T> eventType, Executor executor, EventCallback handler);
}
