/*
 * Function-descriptor contract that adds an external flag, substitution yielding another
 * declaration, and narrowed parameter and return types.
 */
package app.core;

import java.util.List;

public interface Declaration extends FunctionDescriptor {
    boolean isExternal();

    Declaration withSubstitution(TypeSubstitutor substitutor);

    ClassDescriptor getVisibility();

    Suppressible getKind();

    @Override
    List getValueParameters();

    @Override
    Target getReturnType();
}
