/*
 * Declares an empty package-private abstract subclass of StateBase that adds nothing.
 */
package app.core;

abstract class BaseStateHolder extends StateBase {

}
