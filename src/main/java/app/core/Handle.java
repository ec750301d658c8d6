/*
 * Marker interface that adds no members of its own to Interceptor, so implementers need only
 * satisfy Interceptor.
 */
package app.core;

public interface Handle extends Interceptor
{
}
