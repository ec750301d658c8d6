/*
 * Declares no members of its own beyond what it inherits from Listener2.
 */
package app.core;

public interface ActionHandler extends Listener2 {

}
