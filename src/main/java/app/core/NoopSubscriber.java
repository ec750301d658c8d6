/*
 * Implements Initializer with a constructor that ignores its config.
 */
package app.core;

final class NoopSubscriber implements Initializer
{
	NoopSubscriber(Config2 config) {}
}
