/*
 * Empty base that makes each callback subclass a CallbackRegistry entry.
 */
package app.core;

abstract class BaseCallback extends CallbackRegistry.Entry {

    protected BaseCallback() {
    }
}
