/*
 * Suppressible source giving a class descriptor plus primary and secondary layout types.
 */
package app.core;

public interface LayoutSource extends Suppressible {
    SimpleType getPrimaryLayout();

    ClassDescriptor getClassDescriptor();

    SimpleType getSecondaryLayout();
}
