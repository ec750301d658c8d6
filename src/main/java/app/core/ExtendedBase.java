/*
 * Declares a package-private abstract subclass of Base with no members.
 */
package app.core;

abstract class ExtendedBase extends Base {
}
