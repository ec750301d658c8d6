/*
 * Contract for an identifiable attribute with an owner, a target type and a required flag;
 * withParent returns an Attribute bound to a given parent.
 */
package app.core;

public interface Attribute extends Identifiable {
    Owner getOwner();

    Target getType();

    boolean isRequired();

    Attribute withParent(Parent parent);
}
