/*
 * Wraps a Resource so its release can be held back while the wrapper is locked. obtain() takes an
 * instance from a shared pool and attaches the delegate in the locked state; get, getCount and
 * getResourceClass simply forward to it. release() records the request and acts at once only if
 * the wrapper is unlocked. unlock() clears the lock and carries out any pending release. A real
 * release frees the delegate, drops the reference and returns the wrapper to the pool for reuse.
 */
package app.core;

final class PooledWrapper implements Resource, ObjectPools.Poolable {
    private static final InstancePool POOL;

    private Resource delegate;
    private boolean locked;
    private boolean pendingRelease;
    private final RecycleVerifier verifier;

    PooledWrapper() {
        this.verifier = RecycleVerifier.create();
    }

    private void attach(final Resource delegate) {
        this.pendingRelease = false;
        // Starting locked means a release() issued before unlock() is deferred rather than freeing
        // the delegate early.
        this.locked = true;
        this.delegate = delegate;
    }

    static PooledWrapper obtain(final Resource resource) {
        // The pooled instance is non-null-checked before attach overwrites whatever state it kept
        // from its previous use.
        final PooledWrapper pooledWrapper = NullChecks.checkNotNull((PooledWrapper) PooledWrapper.POOL.acquire());
        pooledWrapper.attach(resource);
        return pooledWrapper;
    }

    private void recycle() {
        // Clearing delegate before pooling ensures the idle wrapper does not keep the old resource
        // reachable.
        this.delegate = null;
        PooledWrapper.POOL.release((Object)this);
    }

    // While locked, the release is deferred until unlock() is called.
    @Override
    public synchronized void release() {
        this.verifier.throwIfRecycled();
        this.pendingRelease = true;
        if (!this.locked) {
            // The delegate is freed only once both pendingRelease is set and locked is false,
            // whichever call arrives last.
            this.delegate.release();
            this.recycle();
        }
    }

    @Override
    public int getCount() {
        return this.delegate.getCount();
    }

    @Override
    public Class getResourceClass() {
        return this.delegate.getResourceClass();
    }

    synchronized void unlock() {
        this.verifier.throwIfRecycled();
        if (this.locked) {
            this.locked = false;
            if (this.pendingRelease) {
                // Calling the synchronized release() from this synchronized method works because
                // Java monitors are reentrant.
                this.release();
            }
            return;
        }
        // A second unlock() on the same wrapper fails here.
        throw new IllegalStateException("Already unlocked");
    }

    @Override
    public Object get() {
        return this.delegate.get();
    }

    @Override
    public RecycleVerifier getVerifier() {
        return this.verifier;
    }

    static {
        POOL = ObjectPools.create(20, new ObjectPools.Factory<PooledWrapper>() {
            @Override
            public PooledWrapper create() {
                return new PooledWrapper();
            }
        });
    }
}
