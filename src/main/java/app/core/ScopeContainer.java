/*
 * Container that exposes its functions, its properties and a classifier scope.
 */
package app.core;

public interface ScopeContainer extends Container {
    FunctionList getFunctions();

    PropertyList getProperties();

    MemberScope getClassifiers();
}
