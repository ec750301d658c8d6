/*
 * Abstract holder whose public constructor takes an unused marker argument.
 */
package app.core;

public abstract class BaseHolder extends HolderBase
        implements HolderContract {
    private BaseHolder() {
    }

    public BaseHolder(ConstructorMarker constructorMarker) {
        this();
    }
}
