package app.core;

/**
 * Declares a readiness check and a transform that maps one Target to another.
 */
public interface Interceptor {
    boolean isReady();

    Target transform(Target target);
}
