/*
 * Abstract subclass of BaseHolder that adds no fields or methods.
 */
package app.core;

public abstract class BaseHolder2 extends BaseHolder {

}
