/*
 * Routes invoke through onError, which passes continuation.y(getOwner()) to the stored
 * continuation's L.
 */
package app.core;

public final class ContinuationCallback extends AbstractResponse {
    public final Ua continuation;

    @Override
    public Object invoke(Object obj) {
        // The cast means a non-Throwable argument throws ClassCastException.
        onError((Throwable) obj);
        return uo0.a;
    }

    public ContinuationCallback(Ua continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onError(Throwable th) {
        this.continuation.L(continuation.y(getOwner()));
    }
}
