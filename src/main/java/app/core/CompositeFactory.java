/*
 * Factory whose create wraps the given composites in a new CompositeImpl.
 */
package app.core;

public final class CompositeFactory implements Factory {

    @Override
    public Composite create(Composite... composites) {
        return new CompositeImpl(composites);
    }
}
