/*
 * Conflict handler that null-checks both descriptors in either callback and passes them on, in the
 * order received, to one abstract dispatch method.
 */
package app.core;

public abstract class DelegatingVisitor extends OverrideConflictHandler {

    @Override
    public void onFirst(MemberDescriptor first, MemberDescriptor second) {

        ParameterChecks.checkNotNullParameter(first, "first");
        ParameterChecks.checkNotNullParameter(second, "second");
        dispatch(first, second);
    }

    @Override
    public void onSecond(MemberDescriptor fromSuper, MemberDescriptor fromCurrent) {
        ParameterChecks.checkNotNullParameter(fromSuper, "fromSuper");
        ParameterChecks.checkNotNullParameter(fromCurrent, "fromCurrent");
        dispatch(fromSuper, fromCurrent);
    }

    /**
     * Subclasses implement only this method, and both callbacks end here.
     */
    protected abstract void dispatch(MemberDescriptor first, MemberDescriptor second);
}
