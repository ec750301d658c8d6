package app.core;

public interface ChainedHandler extends TreeNode {

    /**
     * Reports whether this handler accepts the given throwable; the parent scope is exposed
     * separately.
     */
    boolean handles(Throwable throwable);

    ParentScope getParent();
}
