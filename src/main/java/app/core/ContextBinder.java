/*
 * Implements ApiCallbackBase with a constructor that takes a HostContext and keeps nothing from
 * it.
 */
package app.core;

final class ContextBinder implements ApiCallbackBase {

	ContextBinder(HostContext container) {
	}
}
