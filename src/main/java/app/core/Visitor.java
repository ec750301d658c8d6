/*
 * Callback interface with one method that receives an Element.
 */
package app.core;

public interface Visitor {
    void visit(Element element);
}
